/*
 * Checks favourites in a site's comic list and on the home screen's first workspace screen. A
 * comic is added by ticking its row's checkbox or through the long-click menu, and removed by
 * unticking it. The list is listed as "name site" rows and survives TestApp.freshProcess. The
 * second test shows that a comic starred in one list of a site is starred in other lists of the
 * same site too.
 */
package com.draratia.comic.ui;

import static com.draratia.comic.ui.Online.row;
import static com.draratia.comic.ui.Online.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.SearchManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TwoLineListItem;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.ui.activity.ComicTabsPager;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.phone.ComicListByIndexActivity;
import com.draratia.comic.ui.phone.ComicListSearchActivity;
import com.draratia.comic.ui.phone.WebVolumeListActivity2;
import com.draratia.comic.ui.widget.Workspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourites added and removed in a comic list, listed, opened and deleted on the home. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Before
	public void setUp() throws Exception {
		TestApp.freshProcess();
	}

	/**
	 * Clicks the checkbox of a row built through Online.row.
	 */
	private static void tick(ListView list, int position) {
		row(list, position).findViewById(R.id.listItemCheckBox).performClick();
	}

	private static boolean starred(ListView list, int position) {
		return ((CheckBox) row(list, position).findViewById(R.id.listItemCheckBox)).isChecked();
	}

	/** The favourites screen's rows as "name site". */
	private static List<String> favorites(WorkspaceMainActivity home) {
		// Screen 0 of the Workspace is the favourites list, and each of its rows is a
		// TwoLineListItem.
		ListView screen = (ListView) ((Workspace) home.findViewById(R.id.workspace)).getScreenAt(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < screen.getAdapter().getCount(); i++) {
			TwoLineListItem item = (TwoLineListItem) row(screen, i);
			rows.add(item.getText1().getText() + " " + item.getText2().getText());
		}
		return rows;
	}

	@Test
	public void addRemoveListOpenAndDelete() throws Exception {
		ActivityController<WorkspaceMainActivity> home = Online.home();
		ActivityController<ComicTabsPager> pager = Online.openSite(home.get(), 0);
		// The home is paused while the site's pager is in front, then resumed after the pager is
		// destroyed.
		home.pause();
		ListView hot = (ListView) Online.tab(pager.get(), 0).findViewById(R.id.list);
		assertEquals(Arrays.asList("海賊王", "火影忍者"), titles(hot));
		tick(hot, 0);
		// The first item of the long-click menu on row 1 stars 火影忍者.
		hot.getOnItemLongClickListener().onItemLongClick(hot, row(hot, 1), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(starred(hot, 0) && starred(hot, 1));
		// Unticking removes a favourite and ticking adds it at the end: each stays listed once.
		tick(hot, 0);
		tick(hot, 0);
		tick(hot, 1);
		tick(hot, 1);
		pager.pause().stop().destroy();
		home.resume();
		assertEquals(Arrays.asList("海賊王 久久漫畫", "火影忍者 久久漫畫"), favorites(home.get()));

		// They were stored: a new process lists them too.
		TestApp.freshProcess();
		WorkspaceMainActivity again = Online.home().get();
		assertEquals(Arrays.asList("海賊王 久久漫畫", "火影忍者 久久漫畫"), favorites(again));
		ListView screen = (ListView) ((Workspace) again.findViewById(R.id.workspace)).getScreenAt(0);
		// Opening favourite row 1 shows 火影忍者's volume list.
		screen.performItemClick(null, 1, 1);
		WebVolumeListActivity2 volumes = Online.next(again, R.id.mListView1);
		assertEquals(Arrays.asList("第1卷", "第2卷"), titles((ListView) volumes.findViewById(R.id.mListView1)));

		// The first long-click menu item on row 0 deletes 海賊王. A new process still lists only
		// 火影忍者.
		screen.getOnItemLongClickListener().onItemLongClick(screen, row(screen, 0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Arrays.asList("火影忍者 久久漫畫"), favorites(again));
		TestApp.freshProcess();
		assertEquals(Arrays.asList("火影忍者 久久漫畫"), favorites(Online.home().get()));
	}

	@Test
	public void favoriteKeyIsTheListDomainPlusTheComicPath() throws Exception {
		// Ticked in KuKu's hot tab (comictype/3_1.htm), starred in the H index (comictype/18_1.htm).
		WorkspaceMainActivity home = Online.home().get();
		ComicTabsPager kuku = Online.openSite(home, 3).get();
		// Row 0 of KuKu's hot tab is ticked. Item 7 of tab 3 then opens an index list whose first
		// row is the same comic, already starred.
		tick((ListView) Online.tab(kuku, 0).findViewById(R.id.list), 0);
		((ListView) Online.tab(kuku, 3).findViewById(R.id.list)).performItemClick(null, 7, 7);
		ListView index = (ListView) Online.next(kuku, R.id.mListView1).findViewById(R.id.mListView1);
		assertEquals("火影忍者", titles(index).get(0));
		assertTrue(starred(index, 0));

		// Ticked in DM5's adventure tab, starred among the site's search results (site URL's domain).
		ComicTabsPager dm5 = Online.openSite(home, 4).get();
		tick((ListView) Online.tab(dm5, 1).findViewById(R.id.list), 0);
		// A search for 火影 on DM5 is built with that site's search bundle. Online.loaded waits for
		// the results, whose single row shows the star set in the adventure tab.
		Intent search = new Intent(Intent.ACTION_SEARCH, null, home, ComicListSearchActivity.class)
				.putExtra(SearchManager.QUERY, "火影").putExtra(SearchManager.APP_DATA, ComicBricks.getSearchBundle(ComicManager.SID_DM5));
		ListView found = (ListView) Robolectric.buildActivity(ComicListSearchActivity.class, search).setup().get().findViewById(R.id.mListView1);
		assertEquals(Arrays.asList("火影忍者"), titles(Online.loaded(found)));
		assertTrue(starred(found, 0));
	}
}
