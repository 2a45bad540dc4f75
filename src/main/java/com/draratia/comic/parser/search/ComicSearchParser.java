/*
 * Base for per-site comic searches: one returns matching comics, the other the search URL.
 */
package com.draratia.comic.parser.search;

import com.draratia.comic.parser.ComicWebParser;

public abstract class ComicSearchParser {
	public abstract ComicWebParser.ComicListDataObject search(String searchKey);
	public abstract String getSearchUrl();
}
