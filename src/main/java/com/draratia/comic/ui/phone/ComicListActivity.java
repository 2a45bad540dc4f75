/*
 * Shows one tab of a comic site as an endless list of comics, each row with a favorite checkbox.
 * initialize takes the site and tab ids from the intent and reads the tab's list URL, filter and
 * search-bar settings from ComicManager. getDataObject loads a ComicListDataObject of parallel
 * name, URL and favorite lists. Favorites change in memory through FavoriteManager as rows are
 * toggled or long-pressed, and are committed in onPause. Tapping a row opens the comic's volume
 * list, with an absolute URL built from the list URL's domain plus the comic's relative URL.
 */
package com.draratia.comic.ui.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.ComicWebParser;
import com.draratia.comic.parser.ComicWebParser.ComicListDataObject;
import com.draratia.comic.preference.FavoriteManager;
import com.draratia.comic.ui.BaseEndlessListActivity;
import com.draratia.comic.ui.item.ComicListItem;
import com.draratia.comic.util.NetUtils;

//---------------------------------------------------------------------------//
//
//                     Comic List Activity (For Phone)
//
//---------------------------------------------------------------------------//
public class ComicListActivity extends BaseEndlessListActivity {

    /**
     * Subclasses read and overwrite these fields after calling super.initialize.
     */
    protected int mSiteId;
    protected String mComicListURL;
    protected String mHtmlFilterRegExp;
    /**
     * When this is true, initialize also loads mHtmlFilterRegExp from the tab's regexp table.
     */
    protected boolean mIsHtmlFilter = false;
    protected int mTabId;
    private FavoriteManager mFavoriteManager;


    @Override
    protected void initialize() {

        // The soft keyboard stays hidden at start, even when the search bar is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle bundle = this.getIntent().getExtras();
        mSiteId = bundle.getInt("siteId");
        mTabId = bundle.getInt("tabId");
        mComicListURL = ComicManager.data[mSiteId].tabUrl[mTabId];
        mIsHtmlFilter = ComicManager.data[mSiteId].tabSubFilter[mTabId];
        // SEARCH_BAR_ENABLED is the base-class flag that also gates filterList below.
        SEARCH_BAR_ENABLED = ComicManager.data[mSiteId].tabSearchBarEnable[mTabId];

        if (mIsHtmlFilter) {
            mHtmlFilterRegExp = ComicManager.data[mSiteId].tabRegexp[mTabId];
        }

        mFavoriteManager = FavoriteManager.getInstance();

        SET_ANIMATION = true;
    }

    /**
     * The in-memory flag and the stored favorite are updated together, so the checkbox and
     * FavoriteManager agree. The stored URL is the domain of mComicListURL plus the comic's
     * relative URL, the same string RemoveFromFavorite removes by.
     */
    private void AddToFavorite(ComicListDataObject data, int position) {
        data.isFavorite.set(position, true);
        String url = NetUtils.getDomainURL(mComicListURL) + data.comicUrlArray.get(position);
        mFavoriteManager.add(mSiteId, url, data.comicNameArray.get(position));
    }

    /**
     * Removal is keyed only by the rebuilt absolute URL, so it must match exactly what
     * AddToFavorite stored.
     */
    private void RemoveFromFavorite(ComicListDataObject data, int position) {
        data.isFavorite.set(position, false);
        String url = NetUtils.getDomainURL(mComicListURL) + data.comicUrlArray.get(position);
        mFavoriteManager.remove(url);
    }

    @Override
    protected Object filterList(String query, Object dataObject) {
        // With the search bar off, the query is ignored and the same object is returned.
        if (SEARCH_BAR_ENABLED) {
            ComicListDataObject data = (ComicListDataObject)dataObject;
            return ComicWebParser.filterComicListDataObject(query, data);
        }
        return dataObject;
    }

    @Override
    protected int getItemCount(Object dataObject) {
        // The name list sets the row count; the URL and favorite lists are indexed by the same
        // position.
        ComicListDataObject data = (ComicListDataObject)dataObject;
        return data.comicNameArray.size();
    }

    @Override
    protected View getItemView(Object dataObject, final int position, View convertView,
            ViewGroup parent) {
        final ComicListDataObject data = (ComicListDataObject)dataObject;
        ComicListItem item = null;
        if (convertView != null) {
            item = (ComicListItem)convertView;
            // The old listener is cleared before setChecked. Otherwise, rebinding a recycled row
            // would fire the previous row's listener, which captured another position, and add or
            // remove the wrong favorite.
            item.setOnCheckedChangeListener(null);
        }else {
            item = new ComicListItem(this);
        }
        item.setTitle(data.comicNameArray.get(position));
        item.setChecked(data.isFavorite.get(position));
        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The adapter's current data object is fetched when the click happens rather than
                // using the captured one, so the position indexes whatever list is on screen then.
                ComicListDataObject data = (ComicListDataObject)getAdapterDataObject();
                if (isChecked) {
                    AddToFavorite(data, position);
                }else {
                    RemoveFromFavorite(data, position);
                }
            }
        });
        return item;
    }

    @Override
    protected void onListItemClicked(int position, Object dataObject) {
        ComicListDataObject data = (ComicListDataObject)dataObject;
        Intent intent = new Intent();
        intent.setClass(ComicListActivity.this, WebVolumeListActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("bookListURL",
                NetUtils.getDomainURL(mComicListURL) + data.comicUrlArray.get(position));
        bundle.putString("comicName", data.comicNameArray.get(position));
        bundle.putInt("siteId", mSiteId);
        intent.putExtras(bundle);

        startActivity(intent);

    }

    @Override
    protected boolean onListItemLongClicked(final int position, Object dataObject) {
        final ComicListDataObject data = (ComicListDataObject)dataObject;
        final CharSequence[] items = new CharSequence[1];
        items[0] = getText(R.string.addtomyfavorite);

        new AlertDialog.Builder(ComicListActivity.this)
                .setTitle(R.string.operations)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT)
                                .show();
                        AddToFavorite(data, position);
                        notifyDataSetChanged();
                    }
                }).show();

        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        mFavoriteManager.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is fetched again with this activity as context; initialize used the
        // no-argument getInstance.
        mFavoriteManager = FavoriteManager.getInstance(this);
    }

    @Override
    protected Object getDataObject() {
        // Loads the list for the site and tab ids set in initialize.
        return ComicWebParser.getComicListData(mSiteId, mTabId);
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
        return true;

    }

    @Override
    public boolean onSearchRequested() {
        if (ComicManager.data[mSiteId].isSearchEnabled) {
            // ComicBricks builds the search app-data bundle for this site; ComicListSearchActivity
            // reads siteId from it.
            Bundle appData = ComicBricks.getSearchBundle(mSiteId);
            startSearch(null, false, appData, false);
            return true;
        } else {
            showDialog(0); // Search not support
            return false;
        }
    }

    /**
     * Dialog id 0 is the only one handled; other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch (id) {
            case 0: // Search Not Support
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.search_not_support)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                dialog = builder.create();
                break;
            default:
                break;
        }
        return  dialog;
    }

}
