/*
 * Searches a site by loading the comic list of its configured search tab and filtering that list
 * by the key locally, without sending the key to the site.
 */
package com.draratia.comic.parser.search;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.ComicWebParser;

public class FilterSearchParser extends ComicSearchParser {
	private int mSiteId;
	private int mTabId;
	public FilterSearchParser(int siteId) {
		mSiteId = siteId;
		// The tab index is fixed at construction, from the site's indexOfSearchTab.
		mTabId = ComicManager.data[mSiteId].indexOfSearchTab;
	}
	@Override	
	public ComicWebParser.ComicListDataObject search(String searchKey) {
		ComicWebParser.ComicListDataObject dataObject = ComicWebParser.getComicListData(mSiteId, mTabId);
		dataObject = ComicWebParser.filterComicListDataObject(searchKey,	dataObject);
		// No match yields null rather than an empty list object.
		if (dataObject.comicNameArray.size() <= 0)
			dataObject = null;
		return dataObject;
	}
	@Override
	public String getSearchUrl() {
		return ComicManager.data[mSiteId].tabUrl[mTabId];
	}

}
