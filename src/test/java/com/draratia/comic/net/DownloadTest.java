/*
 * Tests downloading at two levels. Volumes picked in WebVolumeListActivity2 are queued in
 * DownloadManager, a scheduler on the main looper asks for DownloadService starts, and the tests
 * hand those intents to one service built by hand, since Robolectric only records service starts.
 * Other tests drive Downloader and ImageUrlDownloadTask directly to check page order, per-page
 * failure limits and cancellation. Each test starts SiteServer and a fresh process, so no task or
 * manager state carries over from an earlier test.
 */
package com.draratia.comic.net;

import static com.draratia.comic.ui.ReadOnlineTest.rows;
import static com.draratia.comic.ui.ReadOnlineTest.until;
import static com.draratia.comic.ui.ReadOnlineTest.volumeList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.draratia.comic.DownloadService;
import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.ui.phone.WebVolumeListActivity2;
import com.draratia.comic.ui.widget.ButtonsMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.sites.SiteServer;

/** Volumes downloaded in the background by DownloadService, and the Downloader's rules. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The comic folder freshProcess made on the mounted card; pages() reads downloaded volumes
	 * under it.
	 */
	private File mComic;

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
		mComic = TestApp.freshProcess();
	}

	/** Runs the 2 s scheduler and returns the service starts it asked for. */
	public static List<Intent> scheduledStarts() {
		// Advances the main looper's clock by 3 s, enough for one run of the 2 s scheduler, then
		// drains every recorded start until none is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> starts = new ArrayList<Intent>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;)
			starts.add(intent);
		return starts;
	}

	/** Runs the service for the three tasks the scheduler starts, then for those it starts next. */
	private static void runScheduledTasks() throws Exception {
		List<Intent> starts = scheduledStarts();
		// Three starts show that no more than three tasks run at once.
		assertEquals(3, starts.size());
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, starts.get(0)).create();
		for (int i = 0; i < starts.size(); i++)
			service.withIntent(starts.get(i)).startCommand(0, i + 1);
		final List<Intent> more = new ArrayList<Intent>();
		// addAll is true once a scheduler run asked for anything, so the poll stops at the first
		// further start.
		until(() -> more.addAll(scheduledStarts()) || !more.isEmpty());
		for (int i = 0; i < more.size(); i++)
			service.withIntent(more.get(i)).startCommand(0, 4 + i);
	}

	@Test
	public void downloadsSelectedVolumesAtMostThreeAtATime() throws Exception {
		WebVolumeListActivity2 list = volumeList("http://dm.99manga.com/comic/1/", "海賊王", 0);
		ListView rows = rows(list);
		((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.listItemCheckBox)).setChecked(true);
		ViewGroup content = (ViewGroup) list.findViewById(android.R.id.content);
		// The ButtonsMenu is the content view's last child and appears once a row is checked.
		ButtonsMenu menu = (ButtonsMenu) content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick(); // select all
		menu.getChildAt(2).performClick(); // download
		list = volumeList("http://dm.99manga.com/comic/2/", "火影忍者", 0);
		rows = rows(list);
		// Long-clicking row 1 opens a dialog whose first item downloads just that volume.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // download

		// A finished task frees its place for the fourth.
		runScheduledTasks();

		for (final Downloader task : DownloadManager.getInstance().getTaskList())
			until(() -> task.getState() == Downloader.STAT_COMPLETE);
		assertEquals(Arrays.asList("001.jpg", "002.jpg", "003.jpg", "004.jpg"), pages("海賊王/第3卷"));
		assertEquals(Arrays.asList("001.jpg", "002.jpg", "003.jpg"), pages("火影忍者/第2卷"));
		final NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> {
			int done = 0;
			for (Notification n : shadowOf(nm).getAllNotifications())
				done += String.valueOf(n.tickerText).startsWith("Download complete : 第") ? 1 : 0;
			// Four completion notices, one per downloaded volume, counted by their ticker prefix.
			return done == 4;
		});
	}

	@Test
	public void aTaskWhosePagesKeepFailingFreesItsPlace() throws Exception {
		File blocked = new File(mComic, "blocked");
		// blocked is a plain file, so no folder can be made under it and every page of the first
		// three tasks fails.
		blocked.createNewFile();
		DownloadManager manager = DownloadManager.getInstance();
		for (int volume = 1; volume <= 3; volume++)
			manager.addDownloadTask(new Downloader("http://dm.99manga.com/manga/1/10" + volume + ".htm?s=1", blocked + "/v" + volume + "/", 0));
		final Downloader next = new Downloader("http://dm.99manga.com/manga/2/201.htm?s=1", mComic + "/w/", 0);
		manager.addDownloadTask(next);
		runScheduledTasks();
		until(() -> next.getState() == Downloader.STAT_COMPLETE);
		assertEquals(Arrays.asList("001.jpg", "002.jpg", "003.jpg"), pages("w"));
	}

	@Test
	public void aPageTaskKeepsTheQueryOfItsAddressAndStopsWhenCancelled() throws Exception {
		File page = new File(mComic, "001.jpg");
		// The ?v=2&s=1 query is part of the address fetched, and the page lands in a non-empty
		// file.
		assertTrue(new ImageUrlDownloadTask("http://dm.99manga.com/pic/1/101/1.jpg?v=2&s=1", page, "http://dm.99manga.com/").download(false));
		assertTrue(page.length() > 0);

		// A loopback server on a free port with a backlog of one lets the test hold back the reply
		// until the task is cancelled.
		ServerSocket site = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final File cancelled = new File(mComic, "002.jpg");
		final ImageUrlDownloadTask task = new ImageUrlDownloadTask("http://127.0.0.1:" + site.getLocalPort() + "/2.jpg", cancelled, "http://127.0.0.1/");
		FutureTask<Boolean> download = new FutureTask<Boolean>(() -> task.download(false));
		new Thread(download).start();
		Socket request = site.accept();
		// Reads request lines up to the blank line that ends the HTTP headers, so the task is
		// already waiting on the reply.
		for (BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream())); !in.readLine().isEmpty();)
			;
		task.cancel(); // while the page is being fetched
		// A three-byte body matching Content-Length, sent only after the cancel.
		request.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 3\r\n\r\njpg".getBytes("US-ASCII"));
		request.close();
		site.close();
		// get() waits for the download thread; the cancelled task returns false and leaves no
		// file.
		assertFalse(download.get());
		assertFalse(cancelled.exists());
	}

	private List<String> pages(String volume) {
		// Dot-files are left out; the zero-padded names sort into page order.
		String[] names = new File(mComic, volume).list((dir, name) -> !name.startsWith("."));
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/** Collects what a Downloader reports: completed pages with their progress, failed pages. */
	private static class Recorder extends Downloader.DownloadEventHandler {
		final List<String> completed = new ArrayList<String>();
		final List<Integer> failed = new ArrayList<Integer>();

		public void onInitializationFinish(Downloader downloader, boolean success) {
		}

		public void onPageComplete(Downloader downloader, int page, int progress) {
			// Each completed page is kept as "page:progress", e.g. "3:25".
			completed.add(page + ":" + progress);
		}

		public void onPageError(Downloader downloader, int page) {
			failed.add(page);
		}
	}

	@Test
	public void aRequestedPageIsFetchedFirstIntoItsNumberedFile() throws Exception {
		final Downloader downloader = new Downloader("http://dm.99manga.com/manga/1/101.htm?s=1", mComic + "/v/", 0);
		final Recorder recorder = new Recorder();
		downloader.setObserveHandler(recorder);
		// Four pages here: getFileName pads 4 to "004.jpg", and progress rises by 25 per finished
		// page.
		assertTrue(downloader.initDownload(1));
		assertEquals("004.jpg", downloader.getFileName(4));
		downloader.requestPage(3);
		// Waits for five reports: after 3:25 for the requested page, pages 1, 2 and 4 take
		// progress to 50, 75 and 100.
		until(() -> downloader.getState() == Downloader.STAT_COMPLETE && recorder.completed.size() == 5);
		// Page 3 stays queued behind the others as well; its second turn finds it done.
		assertEquals(Arrays.asList("3:25", "1:50", "2:75", "3:75", "4:100"), recorder.completed);
		assertTrue(new File(mComic, "v/003.jpg").length() > 0);
	}

	@Test
	public void aPageThatKeepsFailingIsReportedAfterItsErrorLimit() throws Exception {
		File blocked = new File(mComic, "blocked");
		blocked.createNewFile();
		final Downloader downloader = new Downloader("http://dm.99manga.com/manga/1/101.htm?s=1", blocked + "/v/", 0);
		final Recorder recorder = new Recorder();
		downloader.setObserveHandler(recorder);
		assertTrue(downloader.initDownload(1, 1));
		downloader.startDownload();
		until(() -> !recorder.failed.isEmpty() && downloader.getState() == Downloader.STAT_READY);
		assertEquals(Arrays.asList(1), recorder.failed);
		Field tasks = Downloader.class.getDeclaredField("mDownloadTask");
		tasks.setAccessible(true);
		// mDownloadTask is private, so it is read by reflection: the first page's task was tried
		// six times before the failure was reported, and with no page done the progress stays 0.
		assertEquals(6, ((ImageUrlDownloadTask[]) tasks.get(downloader))[0].getFailCount());
		assertEquals(0, downloader.getProgress());
	}
}
