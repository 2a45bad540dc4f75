/*
 * Builds a tabbed screen for the comic site picked by the "siteId" extra: one tab per list tab of
 * that site, hosting ComicListActivity, followed by one tab per index tab, hosting
 * ComicIndexActivity, each given siteId and its position as tabId. On Honeycomb tablets the action
 * bar shows the site name, an up button and tab navigation. The options menu offers search, which
 * opens the system search scoped to the site's search tab URL, or shows dialog 0 when the site has
 * search disabled; onCreateDialog builds that dialog.
 */
package com.draratia.comic.deprecated;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.ui.item.ComicTabItem;
import com.draratia.comic.ui.phone.ComicIndexActivity;
import com.draratia.comic.ui.phone.ComicListActivity;

import java.util.ArrayList;

@Deprecated
public class ComicTabActivity extends TabActivity {
	
	/**
	 * Index into ComicManager.data, set once in onCreate from the launching intent and used by
	 * every later lookup, including search.
	 */
	private int mSiteId;
	public ArrayList<String> comicNameAll = new ArrayList<String>();
	public ArrayList<String> comicURLAll = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_tab);
        
        // extract the extras sent with the intent
        Bundle extras = getIntent().getExtras();
        
        // assign site id
        mSiteId = extras.getInt("siteId");
        
        // Action bar setup runs only when ComicBricks reports a Honeycomb tablet and getActionBar
        // actually returns a bar.
        if (ComicBricks.isHoneycombTablet()) {
	        ActionBar actionBar = getActionBar(); 
	        
	        if (actionBar != null) {
		        actionBar.setTitle(ComicManager.data[mSiteId].siteName);
		        actionBar.setDisplayHomeAsUpEnabled(true);
	        
		        // Specify that tabs should be displayed in the action bar. 
		        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        }
        }
        
        // Get TabHost Refference
        TabHost tabHost = getTabHost();

        // Tab for All
        for (int i = 0; i < ComicManager.data[mSiteId].tabCount; ++i) {
        	Intent intent = new Intent();// Intent to be carry by the Tabspect as Content
        	intent.setClass(this, ComicListActivity.class);
        	
        	// put extras into intent
        	Bundle bundle = new Bundle();
        	bundle.putInt("siteId", mSiteId);
        	bundle.putInt("tabId", i);
        	intent.putExtras(bundle);
        	
        	// The tag comes from tabSpec[i] and the label from tabIndicator[i], so both arrays
        	// need at least tabCount entries.
        	TabHost.TabSpec spec = tabHost.newTabSpec(ComicManager.data[mSiteId].tabSpec[i]);
        	
        	ComicTabItem item = new ComicTabItem(this);
        	item.setTitle(ComicManager.data[mSiteId].tabIndicator[i]);
        	
        	spec.setIndicator(item);
        	spec.setContent(intent);
        	tabHost.addTab(spec);
        }
        
        // Index tabs number their tabId from 0 again, so a list tab and an index tab can share the
        // same tabId and differ only in the activity class they host.
        for (int i = 0; i < ComicManager.data[mSiteId].indexTabCount; ++i) {
        	Intent intent = new Intent();// Intent to be carry by the Tabspect as Content
        	intent.setClass(this, ComicIndexActivity.class);
        	
        	// put extras into intent
        	Bundle bundle = new Bundle();
        	bundle.putInt("siteId", mSiteId);
        	bundle.putInt("tabId", i);
        	intent.putExtras(bundle);
        	
        	TabHost.TabSpec spec = tabHost.newTabSpec(ComicManager.data[mSiteId].indexTabSpec[i]);
        	
        	ComicTabItem item = new ComicTabItem(this);
        	item.setTitle(ComicManager.data[mSiteId].indexTabIndicator[i]);
        	
        	spec.setIndicator(item);
        	spec.setContent(intent);
        	tabHost.addTab(spec);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true, so home and search report the item as handled even when
		// onSearchRequested returns false.
		boolean rt = true;
		
		switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
			case android.R.id.home:
                // Closing this activity also closes every tab activity it hosts.
                finish();
                break;
                
			case R.id.menu_search:
				onSearchRequested();
				break;
				
			default:
				rt = super.onOptionsItemSelected(item);
				break;
		}
		
		return rt;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_comic_menu, menu);
        
        return true;
    }
	
	@Override
    public boolean onSearchRequested() {
		boolean rt = false;
        
    	if (ComicManager.data[mSiteId].isSearchEnabled) {
	    	final Bundle appData = new Bundle();
	    	appData.putBoolean("haveSubFilter", false);
	    	// indexOfSearchTab selects which entry of tabUrl the search runs against; no sub
	    	// filter is offered.
	    	appData.putString("comicListURL", ComicManager.data[mSiteId].tabUrl[ComicManager.data[mSiteId].indexOfSearchTab]);
	    	appData.putInt("siteId", mSiteId);
	
	    	// Null initial query, no preselection and a local (not global) search, carrying
	    	// appData to the searchable activity.
	    	startSearch(null, false, appData, false);
	    	rt = true;
    	} else {
    		// Returns false in this branch, since no search was started.
    		showDialog(0);
    	}
    	
    	return rt;
    }
	
	/**
	 * Only id 0 yields a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    
	    switch(id) {
	        case 0:
	        	AlertDialog.Builder builder0 = new AlertDialog.Builder(this);
	        	builder0.setMessage(R.string.search_not_support)
	        	.setCancelable(true)
	        	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        		// The listener is empty; an AlertDialog button dismisses the dialog on its own
	        		// when clicked.
	        		public void onClick(DialogInterface dialog, int id) {

	        	}
	        	});
        	dialog = builder0.create();
	        break;
	        
	        default:
	        break;
	    }
	 	
	    return dialog;
	}
}
