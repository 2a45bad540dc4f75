package com.draratia.comic.ui;

import static com.draratia.comic.ui.Online.catalogue;
import static com.draratia.comic.ui.Online.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.ui.activity.ComicTabsPager;
import com.draratia.comic.ui.phone.ComicListByIndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.sites.SiteServer;

/** KuKu's index tab, a letter, and its comics loaded page after page. */
@RunWith(RobolectricTestRunner.class)
public class IndexBrowsingTest {

	@Before
	public void setUp() throws Exception {
		TestApp.freshProcess();
	}

	@Test
	public void letterListsItsComicsUntilAnEmptyPage() throws Exception {
		ComicTabsPager kuku = Online.openSite(Online.home().get(), 3).get();
		ListView letters = (ListView) Online.tab(kuku, 3).findViewById(R.id.list);
		assertEquals(26, titles(letters).size());
		assertEquals("H", titles(letters).get(7));

		letters.performItemClick(null, 7, 7);
		ActivityController<ComicListByIndexActivity> byIndex = Robolectric.buildActivity(ComicListByIndexActivity.class,
				shadowOf(kuku).getNextStartedActivity()).setup();
		final ListView list = Online.loaded((ListView) byIndex.get().findViewById(R.id.mListView1));
		// The last row is the progress row; it goes once a page comes back empty.
		Online.until(() -> Online.row(list, list.getAdapter().getCount() - 1).getVisibility() == View.GONE);
		// Five H comics, two a page: pages 1 to 3, then the empty page 4 ends the loading.
		assertEquals(catalogue(SiteServer.HOST_KUKU, "H"), titles(list));

		// Loaded again (as Retry does), then turned while page 2 loads: the same five, once each.
		// The main thread runs one message at a time, so the turn comes as soon as page 1 shows.
		byIndex.get().refresh();
		for (int i = 0; i < 2000 && list.getAdapter().getCount() == 0; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		final ListView turned = (ListView) byIndex.recreate().get().findViewById(R.id.mListView1);
		Online.until(() -> Online.row(turned, turned.getAdapter().getCount() - 1).getVisibility() == View.GONE);
		assertEquals(catalogue(SiteServer.HOST_KUKU, "H"), titles(turned));
	}
}
