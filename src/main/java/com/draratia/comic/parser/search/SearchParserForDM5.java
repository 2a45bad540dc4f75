/*
 * Searches DM5 by requesting its search page with the key and parsing the comic list found between
 * the two search markers.
 */
package com.draratia.comic.parser.search;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.ComicWebParser;
import com.draratia.comic.util.NetUtils;

import java.net.URLEncoder;

public class SearchParserForDM5 extends ComicSearchParser {
	private static final int SID = ComicManager.SID_DM5;
	private static final String SEARCH_URL = "http://www.dm5.com/search?title=";
	/**
	 * Case-insensitive, and the dot matches line breaks so the section may span many lines.
	 */
	private static final String REGEX_FILTER = "(?si)search_nrl(.*?)search_nrr";
	@Override
	public ComicWebParser.ComicListDataObject search(String key) {
		// URLEncoder.encode(String) uses the platform default encoding for the key.
		String requestUrl = SEARCH_URL + URLEncoder.encode(key);
		return ComicWebParser.parseComicListData(NetUtils.performHttpGetRequest(requestUrl), REGEX_FILTER, SID);
	}
	@Override
	public String getSearchUrl() {
		return SEARCH_URL;
	}
}
