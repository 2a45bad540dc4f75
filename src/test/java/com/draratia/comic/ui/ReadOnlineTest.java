package com.draratia.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.net.DownloadManager;
import com.draratia.comic.net.Downloader;
import com.draratia.comic.ui.phone.ComicWebGalleryActivity;
import com.draratia.comic.ui.phone.WebVolumeListActivity2;
import com.draratia.comic.ui.widget.GalleryImageView;
import com.draratia.comic.ui.widget.ImageGallery;
import com.draratia.comic.util.RegExpUtil;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubs.sites.SiteServer;

/** A volume tapped in the volume list is read online in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ReadOnlineTest {
	private static final String CACHE = "Android/data/com.draratia.comic/files/cache/";

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
		TestApp.freshProcess();
	}

	/** Lets background work run until the condition holds (at most 30 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500 && !condition.call(); i++)
			TestApp.settle(20);
		assertTrue(condition.call());
	}

	public static ListView rows(Activity activity) {
		return (ListView) activity.findViewById(R.id.mListView1);
	}

	/** Opens a comic's volume list with the extras a comic list row gives, once its rows are in. */
	public static WebVolumeListActivity2 volumeList(String url, String name, int siteId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebVolumeListActivity2.class)
				.putExtra("bookListURL", url).putExtra("comicName", name).putExtra("siteId", siteId);
		final WebVolumeListActivity2 list = TestApp.start(WebVolumeListActivity2.class, intent);
		until(() -> rows(list).getAdapter().getCount() > 0);
		return list;
	}

	/** Taps a row of a list and shows the activity it starts. */
	public static Activity tapRow(Activity activity, int row) throws Exception {
		ListView list = rows(activity);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return TestApp.next(activity);
	}

	/** The gallery a viewer shows, once its current page shows a picture. */
	public static ImageGallery gallery(Activity viewer) throws Exception {
		final ViewGroup content = (ViewGroup) viewer.findViewById(android.R.id.content);
		until(() -> content.getChildAt(content.getChildCount() - 1) instanceof ImageGallery
				&& page((ImageGallery) content.getChildAt(content.getChildCount() - 1)).getDrawable() != null);
		return (ImageGallery) content.getChildAt(content.getChildCount() - 1);
	}

	static GalleryImageView page(ImageGallery gallery) {
		return (GalleryImageView) gallery.getWorkspace().getScreenAt(1);
	}

	public static String title(ImageGallery gallery) {
		return ((TextView) gallery.findViewById(R.id.mTitleBar)).getText().toString();
	}

	/** Moves a finger across the gallery from x to toX at mid height, then lets it settle. */
	static void touch(ImageGallery gallery, float x, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = gallery.getHeight() / 2f;
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits until the pages are in the volume's cache folder. */
	private static void assertPagesOnDisk(String volumeDir, String... names) throws Exception {
		for (String name : names) {
			final File page = new File(Environment.getExternalStorageDirectory(), CACHE + volumeDir + "/" + name);
			until(() -> page.length() > 0);
		}
	}

	@Test
	public void readsAVolumeOfEachSiteFamilyToItsPagesAndShowsPageOne() throws Exception {
		// The sites' server scripts are read without their comment lines, also several in a row.
		assertEquals("var a=1;\nvar b=2;\n", RegExpUtil.stripComments("var a=1;\n// old server\n// var b=0;\nvar b=2;\n"));
		Activity viewer = tapRow(volumeList("http://www.99comic.com/comic/12/", "銀魂", 1), 1);
		assertEquals("第2卷: Page 1", title(gallery(viewer)));
		assertPagesOnDisk("銀魂/第2卷", "001.jpg", "002.jpg", "003.jpg");

		viewer = tapRow(volumeList("http://comic.kukudm.com/comiclist/32/index.htm", "海贼王", 3), 0);
		assertEquals("海贼王 第1卷: Page 1", title(gallery(viewer)));
		assertPagesOnDisk("海贼王/海贼王 第1卷", "001.jpg", "002.jpg", "003.jpg");

		viewer = tapRow(volumeList("http://www.dm5.com/manhua-haizeiwang/", "海賊王", 5), 2);
		assertEquals("第3话: Page 1", title(gallery(viewer)));
		assertPagesOnDisk("海賊王/第3话", "001.png", "002.png", "003.png");
	}

	@Test
	public void pagesTurnByTheReadingDirectionAndThePageReachedIsSaved() throws Exception {
		WebVolumeListActivity2 list = volumeList("http://dm.99manga.com/comic/1/", "海賊王", 0);
		Activity viewer = tapRow(list, 0);
		ImageGallery gallery = gallery(viewer);
		// Right to left by default: a swipe to the right brings the next page in from the left.
		touch(gallery, 50, 300);
		assertEquals(2, gallery.getCurrentPage());
		// Left to right, a tap on the left side goes back.
		shadowOf(viewer).clickMenuItem(R.id.menu_read_direction);
		touch(gallery, 30, 30);
		assertEquals(1, gallery.getCurrentPage());

		shadowOf(viewer).clickMenuItem(R.id.menu_page);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("第1卷: Page 3", title(gallery));
		assertEquals(2, ((SeekBar) gallery.findViewById(R.id.mSeekBar1)).getProgress());
		// The page title shows below the action bar, not under it.
		int[] titleAt = new int[2];
		gallery.findViewById(R.id.mTitleBar).getLocationInWindow(titleAt);
		assertEquals(viewer.getActionBar().getHeight(), titleAt[1]);

		ShadowInstrumentation.getInstrumentation().callActivityOnPause(viewer);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
		View row = rows(list).getAdapter().getView(0, null, rows(list));
		assertEquals("Last read page: 3", ((TextView) row.findViewById(R.id.listItemPageTxt)).getText().toString());
	}

	/**
	 * A volume that loads while its viewer is in the background shows once the viewer is back; a
	 * volume the site no longer has closes its viewer with the error.
	 */
	@Test
	public void theViewerAnswersTheEndOfLoadingAlsoAfterAPause() throws Exception {
		WebVolumeListActivity2 list = volumeList("http://dm.99manga.com/comic/1/", "海賊王", 0);
		rows(list).performItemClick(rows(list).getAdapter().getView(0, null, rows(list)), 0, 0);
		ActivityController<ComicWebGalleryActivity> viewer = Robolectric.buildActivity(ComicWebGalleryActivity.class,
				shadowOf(list).getNextStartedActivity()).create().start().resume().pause();
		final Downloader downloader = DownloadManager.getDownloader();
		// The volume is parsed and its first pages are fetched while the viewer is away.
		assertPagesOnDisk("海賊王/第1卷", "001.jpg", "002.jpg", "003.jpg");
		until(() -> downloader.isStopped());
		viewer.resume();
		assertEquals("第1卷: Page 1", title(gallery(viewer.get())));

		Downloader gone = new Downloader("http://dm.99manga.com/manga/1/199.htm?s=1", downloader.getDownloadPath().replace("第1卷", "第99卷"), 0);
		DownloadManager.getInstance().startNewDownloadActivity(list, gone);
		final ActivityController<ComicWebGalleryActivity> failed = Robolectric.buildActivity(ComicWebGalleryActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		until(() -> failed.get().isFinishing());
		assertEquals(list.getString(R.string.internet_error_occured), ShadowToast.getTextOfLatestToast());
		// Android then ends the finished viewer, which lets go of its volume.
		failed.pause().stop().destroy();
	}
}
