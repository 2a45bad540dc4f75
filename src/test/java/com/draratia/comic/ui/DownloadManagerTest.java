/*
 * Queues two volume downloads from a comic's volume list, then drives DownloadManagerActivity
 * through its row buttons. DownloadService is run by hand: the test creates it and delivers the
 * start intents that DownloadTest.scheduledStarts reports. Row state is read as the text "state
 * progress" from freshly built row views. The run ends by checking that a destroyed manager stops
 * redrawing its list.
 */
package com.draratia.comic.ui;

import static com.draratia.comic.ui.ReadOnlineTest.gallery;
import static com.draratia.comic.ui.ReadOnlineTest.rows;
import static com.draratia.comic.ui.ReadOnlineTest.tapRow;
import static com.draratia.comic.ui.ReadOnlineTest.title;
import static com.draratia.comic.ui.ReadOnlineTest.until;
import static com.draratia.comic.ui.ReadOnlineTest.volumeList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.DownloadService;
import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.net.DownloadTest;
import com.draratia.comic.ui.phone.DownloadManagerActivity;
import com.draratia.comic.ui.phone.WebVolumeListActivity2;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.sites.SiteServer;

/** The download manager lists the tasks; stop, resume, cancel and clear them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
		TestApp.freshProcess();
	}

	/**
	 * Builds a new row view from the adapter on each call, so the text it shows matches the
	 * adapter's data at that moment.
	 */
	private static View row(DownloadManagerActivity manager, int position) {
		ListView list = rows(manager);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Row text as "state progress", for example "Waiting 0%".
	 */
	private static String state(View row) {
		return ((TextView) row.findViewById(R.id.textState)).getText() + " "
				+ ((TextView) row.findViewById(R.id.textProgress)).getText();
	}

	@Test
	public void tasksAreStoppedResumedCancelledClearedAndOpenTheirViewer() throws Exception {
		WebVolumeListActivity2 list = volumeList("http://dm.99manga.com/comic/2/", "火影忍者", 0);
		// Long-clicking row 0 and picking item 0 queues volume 1. Row 1 with item 1 reads volume 2
		// and also queues it.
		for (int position = 0; position < 2; position++) {
			rows(list).getOnItemLongClickListener().onItemLongClick(rows(list), null, position, position);
			// download, then read and download
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		}
		// setup() takes the activity through create, start and resume. The controller is kept so
		// it can be destroyed at the end.
		ActivityController<DownloadManagerActivity> shown = Robolectric.buildActivity(DownloadManagerActivity.class,
				ComicBricks.getDownloadManagerActivityIntent()).setup();
		final DownloadManagerActivity manager = shown.get();
		until(() -> rows(manager).getAdapter().getCount() == 2);
		assertEquals("Waiting 0%", state(row(manager, 0)));
		assertEquals("Waiting 0%", state(row(manager, 1)));

		// buttonState on a waiting task stops it.
		row(manager, 0).findViewById(R.id.buttonState).performClick();
		assertEquals("Stopped 0%", state(row(manager, 0)));
		// Cancelling removes the task's row, leaving one.
		row(manager, 1).findViewById(R.id.buttonCancel).performClick();
		assertEquals(1, rows(manager).getAdapter().getCount());
		// The service started for the read volume finds nothing left to fetch.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		for (Intent start : DownloadTest.scheduledStarts())
			service.withIntent(start).startCommand(0, 1);
		TestApp.settle(100);
		assertEquals("Stopped 0%", state(row(manager, 0)));

		// Resuming schedules exactly one start. Delivering it with start id 2 runs the download to
		// "Complete 100%".
		row(manager, 0).findViewById(R.id.buttonState).performClick(); // resume
		List<Intent> starts = DownloadTest.scheduledStarts();
		assertEquals(1, starts.size());
		service.withIntent(starts.get(0)).startCommand(0, 2);
		until(() -> state(row(manager, 0)).equals("Complete 100%"));

		// Tapping the completed row opens its viewer at "第1卷: Page 1".
		assertEquals("第1卷: Page 1", title(gallery(tapRow(manager, 0))));

		View done = row(manager, 0);
		// On a completed task, the cancel button reads "Clear" and removes the row.
		assertEquals("Clear", ((TextView) done.findViewById(R.id.buttonCancel)).getText().toString());
		done.findViewById(R.id.buttonCancel).performClick();
		assertEquals(0, rows(manager).getAdapter().getCount());

		// A stopped task downloaded from its viewer stays one row.
		rows(list).getOnItemLongClickListener().onItemLongClick(rows(list), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until(() -> rows(manager).getAdapter().getCount() == 1);
		row(manager, 0).findViewById(R.id.buttonState).performClick();
		Activity viewer = tapRow(manager, 0);
		gallery(viewer);
		shadowOf(viewer).clickMenuItem(R.id.menu_download);
		assertEquals(1, rows(manager).getAdapter().getCount());

		// A closed list is redrawn no more.
		final int[] redraws = {0};
		// The observer counts onChanged calls made after the activity is destroyed. Two idle
		// seconds on the main looper must bring none.
		rows(manager).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				redraws[0]++;
			}
		});
		shown.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, redraws[0]);
	}
}
