package com.draratia.comic.ui;

import static com.draratia.comic.ui.Online.catalogue;
import static com.draratia.comic.ui.Online.titles;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.ui.activity.ComicTabsPager;
import com.draratia.comic.ui.phone.ComicListByIndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.sites.SiteServer;

/** Job 4: KuKu's index tab, a letter, and its comics loaded page after page. */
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
		ComicListByIndexActivity byIndex = Online.next(kuku, R.id.mListView1);
		final ListView list = (ListView) byIndex.findViewById(R.id.mListView1);
		// The last row is the progress row; it goes once a page comes back empty.
		Online.until(() -> Online.row(list, list.getAdapter().getCount() - 1).getVisibility() == View.GONE);
		// Five H comics, two a page: pages 1 to 3, then the empty page 4 ends the loading.
		assertEquals(catalogue(SiteServer.HOST_KUKU, "H"), titles(list));
	}
}
