/*
 * Opens screens that no other screen here starts by sending them explicit intents, as the system
 * would. It checks the expandable home, the tabbed site screen and the import of legacy
 * favourites. next names the class of the activity started last. child turns a group and child
 * into a flat list position, then clicks it or picks from its context menu. startTab reads a tab's
 * content intent and starts that activity. SiteServer supplies the site pages the tabs load.
 */
package com.draratia.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.deprecated.ComicTabActivity;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.preference.AppStatePreferences;
import com.draratia.comic.preference.FavoriteManager;
import com.draratia.comic.ui.activity.ComicTabsPager;
import com.draratia.comic.ui.activity.ExpandableMainActivity;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.phone.ComicIndexActivity;
import com.draratia.comic.ui.phone.ComicListActivity;
import com.draratia.comic.ui.phone.ComicListByIndexActivity;
import com.draratia.comic.ui.phone.WebVolumeListActivity2;
import com.draratia.comic.ui.widget.Workspace;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import stubs.sites.SiteServer;

/** Screens nothing starts, opened as the system would, and the legacy favourites import. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	/**
	 * Comic root made fresh before each test.
	 */
	private File mComic;

	@Before
	public void setUp() throws Exception {
		mComic = TestApp.freshProcess();
	}

	private static String next(Activity from) {
		// Robolectric removes the intent it returns, so each call yields the next start.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Clicks a child row, or long-presses it and picks the first item of its context menu. */
	private static void child(ExpandableListView list, int group, int child, boolean menu) throws Exception {
		// Converts a group and child pair into the list's flat position, counting group rows and
		// expanded children.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		if (menu) {
			// getChildAt only counts views on screen, so the first visible position is subtracted;
			// showContextMenu returns true when a menu opened.
			assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).showContextMenu());
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			// Lets background work started by the menu item run.
			TestApp.settle(0);
		} else {
			list.performItemClick(null, position, 0);
		}
	}

	@Test
	public void expandableHomeListsSitesFavouritesAndShelf() throws Exception {
		LocalShelfTest.volume(new File(mComic, "海賊王"), "Vol 01", "1.png");
		// The parent of the 死神 volume is the comic folder the shelf should hand on.
		File shelf = LocalShelfTest.volume(new File(mComic, "死神"), "Vol 01", "1.png").getParentFile();
		FavoriteManager.getInstance().add(ComicManager.SID_KUKU, "http://comic.kukudm.com/comiclist/31/index.htm", "火影忍者");
		FavoriteManager.getInstance().commit();
		// Stored before start, so the home opens with group 0 collapsed.
		AppStatePreferences.getInstance().setMainListExpanded(0, false);
		ExpandableMainActivity home = TestApp.start(ExpandableMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExpandableMainActivity.class));
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.expandable_list);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Group 0 holds five sites, group 1 the one favourite, group 2 the two shelf comics.
		assertEquals(5, groups.getChildrenCount(0));
		assertEquals(1, groups.getChildrenCount(1));
		assertEquals(2, groups.getChildrenCount(2));
		// Child 4 of the sites group, the fifth site, reads DM5動漫屋.
		assertEquals("DM5動漫屋", ((TwoLineListItem) groups.getChildView(0, 4, false, null, list)).getText1().getText().toString());

		child(list, 1, 0, false);
		assertEquals(WebVolumeListActivity2.class.getName(), next(home));
		child(list, 2, 1, false);
		// Child 1 of the shelf group is 死神, and its row passes that folder as comicDir.
		assertEquals(shelf.getPath(), shadowOf(home).getNextStartedActivity().getStringExtra("comicDir"));
		// The first context menu item removes the favourite.
		child(list, 1, 0, true);
		assertEquals(0, FavoriteManager.getInstance().getCount());
		// On the shelf, the first context menu item deletes the folder; the wait covers both the
		// file removal and the group shrinking to one child.
		child(list, 2, 1, true);
		HomeTest.waitFor(() -> !shelf.exists() && groups.getChildrenCount(2) == 1);
		// Group 0 was stored as collapsed, so it is expanded before its child can be reached.
		list.expandGroup(0);
		child(list, 0, 4, false);
		assertEquals(ComicTabsPager.class.getName(), next(home));
	}

	/** The tab host starts a tab's content from its intent, as done here. */
	private static Activity startTab(ComicTabActivity tabs, String tag, int title) throws Exception {
		// The tag names the tab; the indicator's text view must show the given string.
		ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag));
		assertEquals(tabs.getString(title), ((TextView) tab.getIndicatorAsView().findViewById(R.id.text)).getText().toString());
		Intent content = tab.getContentAsIntent();
		// Starts the activity class named in the tab's content intent, passing that intent.
		return TestApp.start(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
	}

	@Test
	public void comicTabActivityShowsListAndIndexTabs() throws Exception {
		SiteServer.start();
		ComicTabActivity tabs = TestApp.start(ComicTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ComicTabActivity.class).putExtra("siteId", ComicManager.SID_KUKU));

		// The tag string is used exactly as the tab host registers it.
		ComicListActivity list = (ComicListActivity) startTab(tabs, "UpdatedThisWeak", R.string.updated);
		ListView comics = (ListView) list.findViewById(R.id.mListView1);
		HomeTest.waitFor(() -> comics.getAdapter().getCount() == 2);
		View row = comics.getAdapter().getView(1, null, comics);
		// Row 1 opens the volume list of comiclist/33.
		comics.performItemClick(row, 1, 0);
		Intent volumes = shadowOf(list).getNextStartedActivity();
		assertEquals(WebVolumeListActivity2.class.getName(), volumes.getComponent().getClassName());
		assertTrue(volumes.getStringExtra("bookListURL").endsWith("/comiclist/33/index.htm"));
		// Ticking the row's check box adds that comic to the favourites.
		row.findViewById(R.id.listItemCheckBox).performClick();
		assertTrue(FavoriteManager.getInstance().contains(volumes.getStringExtra("bookListURL")));

		ComicIndexActivity index = (ComicIndexActivity) startTab(tabs, "Index", R.string.index);
		ListView letters = (ListView) index.findViewById(R.id.mListView1);
		HomeTest.waitFor(() -> letters.getAdapter().getCount() == 26);
		letters.performItemClick(letters.getAdapter().getView(7, null, letters), 7, 0);
		Intent letter = shadowOf(index).getNextStartedActivity();
		assertEquals(ComicListByIndexActivity.class.getName(), letter.getComponent().getClassName());
		// The letter row at position 7 passes the value at index 7 of kuku_az_value as urlId.
		assertEquals(index.getResources().getIntArray(R.array.kuku_az_value)[7], letter.getIntExtra("urlId", -1));
	}

	/** Favourites kept by the first version are taken over once, and only once. */
	@Test
	public void legacyFavouritesAreImportedOnce() throws Exception {
		// Legacy favourites are stored as favoriteCount plus mfName, mfUrl and mfSiteId keys
		// suffixed with each index.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("favoriteCount", 2)
				.putString("mfName0", "海賊王").putString("mfUrl0", "http://dm.99manga.com/comic/1/").putInt("mfSiteId0", 0)
				.putString("mfName1", "死神").putString("mfUrl1", "http://www.99comic.com/comic/11/").putInt("mfSiteId1", 1)
				.commit();
		WorkspaceMainActivity home = HomeTest.startHome().get();
		ListView favorites = (ListView) ((Workspace) home.findViewById(R.id.workspace)).getScreenAt(0);
		// Both are imported in their stored order, so 死神 is row 1.
		assertEquals(2, favorites.getAdapter().getCount());
		assertEquals("死神", ((TwoLineListItem) favorites.getAdapter().getView(1, null, favorites)).getText1().getText().toString());
		// The legacy keys are removed once the favourites are imported.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(home).contains("mfName0"));
		assertTrue(FavoriteManager.getInstance().contains("http://www.99comic.com/comic/11/"));

		// After another fresh start, the count is still two and the first URL is unchanged, so the
		// favourites were not imported a second time.
		TestApp.freshProcess();
		assertEquals(2, FavoriteManager.getInstance().getCount());
		assertEquals("http://dm.99manga.com/comic/1/", FavoriteManager.getInstance().getUrl(0));
	}
}
