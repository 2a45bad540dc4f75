package com.draratia.comic.ui;

import static com.draratia.comic.ui.Online.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.ui.activity.ComicTabsPager;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.phone.ComicListSearchActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The search menu, ComicListSearchActivity's results, "nothing found", KuKu's refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.SearchDialog.class)
public class SearchTest {
	/** The system's search dialog: it keeps the app data the activity hands to startSearch. */
	@Implements(SearchManager.class)
	public static class SearchDialog {
		static Bundle sAppData;

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
				Bundle appSearchData, boolean globalSearch) {
			sAppData = appSearchData;
		}
	}

	private WorkspaceMainActivity mHome;

	@Before
	public void setUp() throws Exception {
		TestApp.freshProcess();
		SearchDialog.sAppData = null;
		mHome = Online.home().get();
	}

	/** Picks the search menu of a site's pager and submits the key in the search dialog. */
	private ActivityController<ComicListSearchActivity> search(int site, String key) throws Exception {
		shadowOf(Online.openSite(mHome, site).get()).clickMenuItem(R.id.menu_search);
		return Robolectric.buildActivity(ComicListSearchActivity.class, searchIntent(key)).setup();
	}

	/** The intent the search dialog sends to the app's searchable activity on submitting a key. */
	private Intent searchIntent(String key) throws Exception {
		String searchable = mHome.getPackageManager().getApplicationInfo(mHome.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
		return new Intent(Intent.ACTION_SEARCH).setClassName(mHome, mHome.getPackageName() + searchable)
				.putExtra(SearchManager.QUERY, key).putExtra(SearchManager.APP_DATA, SearchDialog.sAppData);
	}

	@Test
	public void searchMenuListsWhatTheSiteFinds() throws Exception {
		// 久久漫畫 filters its "All" list (FilterSearchParser); DM5 asks its search page.
		ListView found = (ListView) search(0, "火影").get().findViewById(R.id.mListView1);
		assertEquals(Arrays.asList("火影忍者"), titles(Online.loaded(found)));
		ActivityController<ComicListSearchActivity> results = search(4, "海贼");
		ListView dm5 = (ListView) results.get().findViewById(R.id.mListView1);
		assertEquals(Arrays.asList("海賊王"), titles(Online.loaded(dm5)));
		// A search from the results screen comes back to it (single top) with the new results.
		shadowOf(results.get()).clickMenuItem(R.id.menu_search);
		results.newIntent(searchIntent("花样"));
		Online.until(() -> titles(dm5).equals(Arrays.asList("花样男子")));

		SearchDialog.sAppData = null;
		ComicTabsPager kuku = Online.openSite(mHome, 3).get();
		shadowOf(kuku).clickMenuItem(R.id.menu_search);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(kuku.getString(R.string.search_not_support), shadowOf(dialog).getMessage().toString());
		assertNull(SearchDialog.sAppData);
	}

	@Test
	public void noMatchShowsNothingFound() throws Exception {
		for (int site : new int[] { 0, 4 }) {
			final View box = search(site, "不存在").get().findViewById(R.id.boxInternetError);
			Online.until(() -> box.getVisibility() == View.VISIBLE);
			assertEquals(mHome.getString(R.string.nothingfound), ((TextView) box.findViewById(R.id.textTitle)).getText().toString());
		}
	}
}
