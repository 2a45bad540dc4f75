/*
 * Shows the comics under one index entry, page by page, reusing ComicListActivity's rows and
 * favorite handling. The site's index URL format is filled with the entry's urlId and a page
 * number. The first page comes from getDataObject, and getOtherObject fetches later pages, which
 * addObject appends to the loaded lists. EXPANDABLE turns on the base class's load-more behaviour.
 */
package com.draratia.comic.ui.phone;

import android.os.Bundle;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.ComicWebParser;
import com.draratia.comic.parser.ComicWebParser.ComicListDataObject;

//---------------------------------------------------------------------------//
//
//                     Comic List by Index Class (For Phone)
//
//---------------------------------------------------------------------------//
public class ComicListByIndexActivity extends ComicListActivity {
    private int tabId;
    private int urlId;

    @Override
    protected void initialize() {
        // super.initialize runs first because it sets mSiteId, which the lookups below need; the
        // base tab URL it sets is then replaced.
        super.initialize();
        Bundle bundle = getIntent().getExtras();
        tabId = bundle.getInt("tabId");
        urlId = bundle.getInt("urlId");
        SEARCH_BAR_ENABLED = ComicManager.data[mSiteId].indexTabSearchBarEnable[tabId];

        String url = ComicManager.data[mSiteId].indexURL[tabId];
        // The format takes urlId then a page number; page 1 is the first page, and this URL is
        // also the base for favorite and detail links.
        mComicListURL = String.format(url, urlId, 1);
        EXPANDABLE = true;
        AD_VISIBLE = true;
        SET_ANIMATION = true;
    }

    /**
     * All three lists are appended together so the name, URL and favorite flag at each position
     * stay aligned.
     */
    @Override
    protected Object addObject(Object dataObject, Object newObject) {
        ComicListDataObject data = (ComicListDataObject) dataObject;
        ComicListDataObject newData = (ComicListDataObject) newObject;

        data.comicNameArray.addAll(newData.comicNameArray);
        data.comicUrlArray.addAll(newData.comicUrlArray);
        data.isFavorite.addAll(newData.isFavorite);

        return dataObject;
    }

    @Override
    protected Object getDataObject() {
        String urlFormat = ComicManager.data[mSiteId].indexURL[tabId];
        String url = String.format(urlFormat, urlId, 1);
        return ComicWebParser.getComicListDataByIndex(url, mSiteId, tabId);

    }

    /**
     * expandLoadingCount is passed straight in as the page number, so a count of 2 fetches the
     * entry's second page.
     */
    @Override
    protected Object getOtherObject(int expandLoadingCount) {
        String urlFormat = ComicManager.data[mSiteId].indexURL[tabId];
        String url = String.format(urlFormat, urlId, expandLoadingCount);
        return ComicWebParser.getComicListDataByIndex(url, mSiteId, tabId);
    }


}
