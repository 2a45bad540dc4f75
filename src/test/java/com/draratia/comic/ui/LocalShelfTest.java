/*
 * Builds comic folders of PNG pages under the folder TestApp.freshProcess returns, then checks the
 * shelf, the volume list and the local gallery against them. volume encodes each page's name in
 * its width, so shownWidth reveals which page the gallery shows. gallery, row, longPress and text
 * reach into the views the way taps and dialogs would. HomeTest.startHome opens the home, and
 * HomeTest.waitFor covers loading and deleting that happen off the main thread.
 */
package com.draratia.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.preference.AppStatePreferences;
import com.draratia.comic.preference.GalleryStatePreferences;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.phone.ComicLocalGalleryActivity;
import com.draratia.comic.ui.phone.VolumeListActivity2;
import com.draratia.comic.ui.widget.ImageGallery;
import com.draratia.comic.ui.widget.Workspace;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The local shelf, its volumes and the local gallery. */
@RunWith(RobolectricTestRunner.class)
public class LocalShelfTest {
	/**
	 * Root under which each test makes its comic folders; it is replaced before every test.
	 */
	private File mComic;

	@Before
	public void setUp() throws Exception {
		mComic = TestApp.freshProcess();
	}

	/** A volume folder whose pictures are 10 pixels wide per number in their names (a.png: 5). */
	static File volume(File comic, String name, String... pages) throws Exception {
		File dir = new File(comic, name);
		dir.mkdirs();
		for (String page : pages) {
			// A name starting with "a" counts as 0; any other name is parsed up to its first dot,
			// so "03.png" gives 3 and "10.png" gives 10.
			int number = page.startsWith("a") ? 0 : Integer.parseInt(page.substring(0, page.indexOf('.')));
			FileOutputStream out = new FileOutputStream(new File(dir, page));
			// Width is number × 10 + 5, so 1.png is 15 wide, 10.png is 105 and a.png is 5; the
			// extra 5 keeps a width above zero for number 0.
			Bitmap.createBitmap(number * 10 + 5, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return dir;
	}

	static ImageGallery gallery(Activity viewer) {
		ViewGroup content = (ViewGroup) viewer.findViewById(android.R.id.content);
		// The gallery is the last view added to the activity's content frame.
		return (ImageGallery) content.getChildAt(content.getChildCount() - 1);
	}

	/** Width of the picture the gallery shows. */
	static int shownWidth(ImageGallery gallery) {
		// Screen 1 of the gallery's workspace holds the current page; -1 while it has no drawable,
		// so waitFor keeps waiting.
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) gallery.getWorkspace().getScreenAt(1)).getDrawable();
		return shown == null ? -1 : shown.getBitmap().getWidth();
	}

	static View row(ListView list, int position) {
		// Builds a fresh row from the adapter, so it works whether or not the list has been laid
		// out.
		return list.getAdapter().getView(position, null, list);
	}

	static void longPress(ListView list, int position, int item) {
		// Calls the long-click listener directly, then picks the item at that index in the dialog
		// the press opened.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static String text(ListView volumes, int position, int id) {
		return ((TextView) row(volumes, position).findViewById(id)).getText().toString();
	}

	private static Intent intent(Class<?> screen, String key, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
	}

	@Test
	public void shelfOpensVolumesAndTheGalleryWithItsTools() throws Exception {
		File comic = new File(mComic, "海賊王");
		// Pages are written out of order on purpose: 1, 2, 10 should show widths 15, 25, 105.
		volume(comic, "Vol 01", "2.png", "10.png", "1.png");
		volume(comic, "Vol 02", "1.png");
		// A folder with no volumes is not listed, so the shelf has a single row.
		new File(mComic, "notes").mkdirs();
		// The gallery state of a volume is keyed by its folder path with a trailing slash.
		String key = comic.getPath() + "/Vol 01/";

		WorkspaceMainActivity home = HomeTest.startHome().get();
		ListView shelf = (ListView) ((Workspace) home.findViewById(R.id.workspace)).getScreenAt(1);
		assertEquals(1, shelf.getAdapter().getCount());
		assertEquals("海賊王", ((TwoLineListItem) row(shelf, 0)).getText1().getText().toString());
		shelf.performItemClick(row(shelf, 0), 0, 0);
		ActivityController<VolumeListActivity2> volumeList = Robolectric.buildActivity(VolumeListActivity2.class,
				shadowOf(home).getNextStartedActivity()).setup();
		VolumeListActivity2 list = volumeList.get();
		ListView volumes = (ListView) list.findViewById(R.id.mListView1);
		// Two volumes give three rows; the higher volume comes first, so Vol 01 sits at row 1.
		HomeTest.waitFor(() -> volumes.getAdapter().getCount() == 3);
		assertEquals("Vol 01", text(volumes, 1, R.id.listItemTitle));

		volumes.performItemClick(row(volumes, 1), 1, 0);
		ActivityController<ComicLocalGalleryActivity> viewer = Robolectric.buildActivity(ComicLocalGalleryActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		ImageGallery gallery = gallery(viewer.get());
		HomeTest.waitFor(() -> shownWidth(gallery) == 15);
		shadowOf(viewer.get()).clickMenuItem(R.id.menu_page);
		// Item 2 of the page dialog is page 3, i.e. 10.png, 105 wide.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		HomeTest.waitFor(() -> shownWidth(gallery) == 105);
		boolean direction = gallery.getReadingDirection();
		shadowOf(viewer.get()).clickMenuItem(R.id.menu_read_direction);
		assertEquals(!direction, gallery.getReadingDirection());
		shadowOf(viewer.get()).clickMenuItem(R.id.menu_scale);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(viewer.get()).clickMenuItem(R.id.menu_orientation_lock);
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, viewer.get().getRequestedOrientation());
		assertTrue(AppStatePreferences.getInstance().isOrientationLocked());
		// The state checked below is read after the viewer is destroyed: page 3, the flipped
		// direction, and scale type 1 from item 1 of the scale dialog.
		viewer.pause().stop().destroy();

		ImageGallery.GalleryState saved = new ImageGallery.GalleryState(list, key);
		assertEquals(3, saved.getPage());
		assertEquals(!direction, saved.getReadDirection());
		assertEquals(1, GalleryStatePreferences.getInstance(list).getInitScaleType(key));
		volumeList.pause().resume();
		// Resuming the list refreshes the row's last read page.
		assertEquals(list.getText(R.string.last_read_page) + ": 3", text(volumes, 1, R.id.listItemPageTxt));
		// Item 1 of the volume's long-press menu sets its saved page back to 1.
		longPress(volumes, 1, 1);
		assertEquals(1, new ImageGallery.GalleryState(list, key).getPage());

		longPress(shelf, 0, 0);
		// Item 0 on the shelf deletes the whole comic folder; once it is gone, row 0 is no longer
		// a comic row.
		HomeTest.waitFor(() -> !(row(shelf, 0) instanceof TwoLineListItem));
		assertFalse(comic.exists());
	}

	/** Pages go by the number in their names, those without a number last. */
	@Test
	public void pagesOfALocalVolumeGoInFileNumberOrder() throws Exception {
		// Sorted by number: 1, 2, 03, 10, then a.png without a number; that gives widths 15, 25,
		// 35, 105, 5.
		File dir = volume(mComic, "Vol 01", "10.png", "2.png", "a.png", "1.png", "03.png");
		ImageGallery gallery = gallery(TestApp.start(ComicLocalGalleryActivity.class,
				intent(ComicLocalGalleryActivity.class, "bookDir", dir.getPath() + "/")));
		int[] widths = { 15, 25, 35, 105, 5 };
		for (int page = 1; page <= widths.length; page++) {
			// jumpPage counts from 1, like the page loop.
			gallery.jumpPage(page);
			int width = widths[page - 1];
			HomeTest.waitFor(() -> shownWidth(gallery) == width);
		}
	}

	/** After a change of reading direction, a tap shows the page it turns to. */
	@Test
	public void aTapAfterTheReadingDirectionChangesShowsThePageReached() throws Exception {
		File dir = volume(mComic, "Vol 01", "1.png", "2.png", "3.png");
		Activity viewer = TestApp.start(ComicLocalGalleryActivity.class,
				intent(ComicLocalGalleryActivity.class, "bookDir", dir.getPath() + "/"));
		ImageGallery gallery = gallery(viewer);
		// Right to left: page 3 waits on the left of page 2; left to right, the left is page 1.
		gallery.jumpPage(2);
		// Switches from the right-to-left default to left to right before the tap.
		shadowOf(viewer).clickMenuItem(R.id.menu_read_direction);
		// A tap near the left edge, without a swipe, goes back one page: from 2 to 1, which is 15
		// wide.
		ReadOnlineTest.touch(gallery, 30, 30);
		assertEquals(1, gallery.getCurrentPage());
		HomeTest.waitFor(() -> shownWidth(gallery) == 15);
	}

	/** A folder without pictures shows no gallery, also once the device is turned. */
	@Test
	public void aFolderWithoutPicturesOutlivesATurnOfTheDevice() throws Exception {
		File dir = volume(mComic, "Vol 01");
		ActivityController<ComicLocalGalleryActivity> viewer = Robolectric.buildActivity(ComicLocalGalleryActivity.class,
				intent(ComicLocalGalleryActivity.class, "bookDir", dir.getPath() + "/")).setup();
		// The empty folder is reported by a toast.
		assertEquals("No image in this directory", ShadowToast.getTextOfLatestToast());
		// Recreating stands in for turning the device; the content frame must stay empty.
		viewer.recreate();
		assertEquals(0, ((ViewGroup) viewer.get().findViewById(android.R.id.content)).getChildCount());
	}

	/** Long press deletes one volume, the buttons delete the checked ones; the others stay. */
	@Test
	public void deletingVolumesRemovesOnlyTheirFolders() throws Exception {
		File comic = new File(mComic, "火影忍者");
		File one = volume(comic, "Vol 01", "1.png");
		File two = volume(comic, "Vol 02", "1.png");
		File three = volume(comic, "Vol 03", "1.png");
		// Three volumes give four rows, the highest volume first.
		VolumeListActivity2 list = TestApp.start(VolumeListActivity2.class, intent(VolumeListActivity2.class, "comicDir", comic.getPath()));
		ListView volumes = (ListView) list.findViewById(R.id.mListView1);
		HomeTest.waitFor(() -> volumes.getAdapter().getCount() == 4);
		assertEquals("Vol 03", text(volumes, 0, R.id.listItemTitle));

		// Item 0 of the long-press menu on row 0 deletes Vol 03 only.
		longPress(volumes, 0, 0);
		HomeTest.waitFor(() -> volumes.getAdapter().getCount() == 3);
		assertFalse(three.exists());
		assertTrue(two.exists() && one.exists());

		((CheckBox) row(volumes, 1).findViewById(R.id.listItemCheckBox)).setChecked(true);
		ViewGroup content = (ViewGroup) list.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(2).performClick();
		HomeTest.waitFor(() -> volumes.getAdapter().getCount() == 2);
		assertFalse(one.exists());
		assertEquals("Vol 02", text(volumes, 0, R.id.listItemTitle));

		// A comic folder no longer on the card opens an empty list.
		VolumeListActivity2 gone = TestApp.start(VolumeListActivity2.class, intent(VolumeListActivity2.class, "comicDir", new File(mComic, "死神").getPath()));
		ListView none = (ListView) gone.findViewById(R.id.mListView1);
		// The missing folder leaves only the extra row.
		HomeTest.waitFor(() -> none.getAdapter().getCount() == 1);
	}
}
