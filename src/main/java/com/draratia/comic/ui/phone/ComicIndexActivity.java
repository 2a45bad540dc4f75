/*
 * Lists the entries of an index tab for one site and opens the matching comic list when an entry
 * is picked. The site and tab ids arrive as intent extras. They select a string array of labels
 * and a parallel int array of URL ids in ComicManager's site data, and the endless-list base class
 * draws one row per label. Search starts the system search with the site's search-tab URL when the
 * site supports it; otherwise it shows dialog 0.
 */
package com.draratia.comic.ui.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.ui.BaseEndlessListActivity;

//---------------------------------------------------------------------------//
//
//                     Comic Index Class
//
//---------------------------------------------------------------------------//
public class ComicIndexActivity extends BaseEndlessListActivity {
    /**
     * siteId indexes ComicManager.data; tabId indexes that site's index-tab arrays.
     */
    private int siteId, tabId;
    private ArrayAdapter<String> mAdapter;
    /**
     * Row labels. getItemCount and getItemView read from here, not from the data object.
     */
    private String[] mStringArray;
    
    @Override
    protected Object getDataObject() {
        // Returns a fresh empty object, because this list's rows come entirely from mStringArray
        // and nothing is loaded through it.
        return new Object();
    }

    @Override
    protected void onListItemClicked(int position, Object dataObject) {
        // The value array runs parallel to the label array, so position n's label maps to
        // itemValue[n], the urlId that ComicListByIndexActivity puts into the index URL.
        int[] itemValue = getResources().getIntArray(ComicManager.data[siteId].indexTabItemValue[tabId]);

        Intent intent = new Intent();
        intent.setClass(ComicIndexActivity.this, ComicListByIndexActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", tabId);
        bundle.putInt("siteId", siteId);
        bundle.putInt("urlId", itemValue[position]);
        intent.putExtras(bundle);
        startActivity(intent);
        
    }

    /**
     * Needs siteId and tabId extras; both are read before the label array is looked up.
     */
    @Override
    protected void initialize() {
        Bundle bundle = this.getIntent().getExtras();
        siteId = bundle.getInt("siteId");
        tabId = bundle.getInt("tabId");
        mStringArray = getResources().getStringArray(ComicManager.data[siteId].indexTabItem[tabId]);
    }

    /**
     * Builds its own adapter over the same resource array as mStringArray.
     */
    protected ListAdapter getListAdapter(Object dataObject) {
        String[] itemList = getResources()
                .getStringArray(ComicManager.data[siteId].indexTabItem[tabId]);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itemList);
        return mAdapter;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch (id) {
            // Dialog id 0 is the only one handled; any other id returns null.
            case 0: // Search Not Support
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.search_not_support)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            // The empty click handler lets the OK button simply close the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public boolean onSearchRequested() {
        // The extras bundle goes to the search activity as app data; haveSubFilter false and the
        // search tab's URL tell it which list to search.
        if (ComicManager.data[siteId].isSearchEnabled) {
            Bundle appData = new Bundle();
            appData.putBoolean("haveSubFilter", false);
            appData.putString("comicListURL",
                    ComicManager.data[siteId].tabUrl[ComicManager.data[siteId].indexOfSearchTab]);
            appData.putInt("siteId", siteId);
            startSearch(null, false, appData, false);
            return true;
        } else {
            // Returning false tells the framework that no search was started.
            showDialog(0); // Search not support
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_comic_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                onSearchRequested();
                break;
            default:
                break;
        }
        // Every item is reported as handled, including unknown ones.
        return true;
    }

    @Override
    protected int getItemCount(Object dataObject) {
        // Gives zero rows when initialize has not filled the labels.
        return mStringArray != null ? mStringArray.length : 0;
    }

    @Override
    protected View getItemView(Object dataObject, int position, View convertView,
            ViewGroup parent) {
        // Each call inflates a new TextView instead of reusing convertView.
        TextView tv = (TextView)LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, null, false);
        tv.setText(mStringArray[position]);
        return tv;
    }


}
