/*
 * Runs a site search and shows the results with ComicListActivity's rows. The site id comes from
 * the search app-data bundle when the intent is ACTION_SEARCH, or from plain extras otherwise.
 * That id picks the site's ComicSearchParser, which supplies the base URL and the results. A new
 * search intent replaces the current one and reloads the list.
 */
package com.draratia.comic.ui.phone;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.draratia.comic.R;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.search.ComicSearchParser;

//---------------------------------------------------------------------------//
//
//                     Comic List Search Class
//
//---------------------------------------------------------------------------//
/**
 * Search Activity for ComicListActivity
 * */
public class ComicListSearchActivity extends ComicListActivity {

    private String mSearchKey;
    private ComicSearchParser mComicSearchParser;

    @Override
    protected void initialize() {
        // super.initialize still reads the tab settings; the flags below then disable the search
        // bar and load-more for results.
        super.initialize();
        SEARCH_BAR_ENABLED = false;
        EXPANDABLE = false;
        AD_VISIBLE = true;
        SET_ANIMATION = true;

        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onConnectionError() {
        super.onConnectionError();
        // When loading fails, the retry box is titled as nothing found, which is also what an
        // empty search shows.
        setRetryCancelBoxTitle(R.string.nothingfound);

    }

    private void handleIntent(Intent intent) {
        // Extras come from getIntent(), so onNewIntent must call setIntent first or the old extras
        // would be read.
        Bundle appData = this.getIntent().getExtras();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // startSearch places the caller's bundle under APP_DATA, which is where siteId travels
            // for real searches.
            appData = intent.getBundleExtra(SearchManager.APP_DATA);
        }
        mSiteId = appData.getInt("siteId");
        mComicSearchParser = ComicManager.getSearchParser(mSiteId);
        mComicListURL = mComicSearchParser.getSearchUrl();
        mSearchKey = intent.getStringExtra(SearchManager.QUERY);
    }

    @Override
    protected Object getDataObject() {
        return mComicSearchParser.search(mSearchKey);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must run before handleIntent, which reads extras through getIntent(); refresh
        // then reloads with the new query.
        setIntent(intent);
        handleIntent(intent);
        refresh();
    }


}
