/*
 * Shows one comic site as a pager of tabs. The site index arrives as the "siteId" intent extra,
 * and ComicManager.data[siteId] supplies the title, the list tabs and the index tabs. Each tab
 * gets a bundle holding siteId and a tabId that restarts at 0 for the index tabs, so each fragment
 * type counts its own tabs. The search menu item goes through onSearchRequested, which either
 * starts a system search carrying the site's search list URL or shows dialog 0.
 */
package com.draratia.comic.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.draratia.comic.R;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.ui.ActionBarFragmentTabsPager;
import com.draratia.comic.ui.fragment.ComicIndexFragment;
import com.draratia.comic.ui.fragment.ComicListFragment;
import com.draratia.comic.ui.item.ComicTabItem;

import java.util.ArrayList;

public class ComicTabsPager extends ActionBarFragmentTabsPager {
	public ArrayList<String> comicNameAll = new ArrayList<String>();;
	public ArrayList<String> comicURLAll = new ArrayList<String>();;

	private int mSiteId;

	@Override
	protected void onCreateTabs(TabHost tabHost, TabsPagerAdapter tabsAdapter) {
		// The intent must carry extras; Bundle.getInt returns 0 when "siteId" is absent, which
		// then selects site 0.
		mSiteId = getIntent().getExtras().getInt("siteId");

		int i;
		setTitle(ComicManager.data[mSiteId].siteName);

		// List tabs come first, each backed by a ComicListFragment with tabId 0 to tabCount-1.
		for (i = 0; i < ComicManager.data[mSiteId].tabCount; i++) {
			Bundle b = new Bundle();
			b.putInt("siteId", mSiteId);
			b.putInt("tabId", i);
			TabHost.TabSpec spec = tabHost
					.newTabSpec(ComicManager.data[mSiteId].tabSpec[i]);
			ComicTabItem item = new ComicTabItem(this);
			item.setTitle(ComicManager.data[mSiteId].tabIndicator[i]);
			spec.setIndicator(item);
			tabsAdapter.addTab(spec, ComicListFragment.class, b);
		}
		// Index tabs follow the list tabs in the pager, but their tabId starts again at 0 and
		// indexes the indexTab arrays.
		for (i = 0; i < ComicManager.data[mSiteId].indexTabCount; i++) {
			Bundle b = new Bundle();
			b.putInt("siteId", mSiteId);
			b.putInt("tabId", i);
			TabHost.TabSpec spec = tabHost
					.newTabSpec(ComicManager.data[mSiteId].indexTabSpec[i]);
			ComicTabItem item = new ComicTabItem(this);
			item.setTitle(ComicManager.data[mSiteId].indexTabIndicator[i]);
			spec.setIndicator(item);
			tabsAdapter.addTab(spec, ComicIndexFragment.class, b);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true, so home and search report the item as handled whatever
        // onSearchRequested returns.
        boolean handled = true;
        switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
            break;
        case R.id.menu_search:
        	onSearchRequested();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_comic_menu, menu);
		return true;
	}

	@Override
	public boolean onSearchRequested() {
		boolean launched = false;
		if (ComicManager.data[mSiteId].isSearchEnabled) {
			Bundle appData = new Bundle();
			appData.putBoolean("haveSubFilter", false);
			appData
					.putString("comicListURL",
							ComicManager.data[mSiteId].tabUrl[ComicManager.data[mSiteId].indexOfSearchTab]);
			appData.putInt("siteId", mSiteId);
			// Starts with no initial query, no preselected text and no global search; appData
			// reaches the search activity.
			startSearch(null, false, appData, false);
			launched = true;
		} else {
			// Returns false after telling the user that this site has no search.
			showDialog(0);
			launched = false;
		}
		return launched;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: // The site does not support search.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.search_not_support).setCancelable(true)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								// The button only dismisses the dialog.
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			dialog = builder.create();
		}

		return dialog;
	}
}
