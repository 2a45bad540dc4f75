/*
 * Turns a fetched HTML page into parallel lists of comic names, link urls and favorite flags, and
 * filters such lists by a search key. The public methods take per-site and per-tab regular
 * expressions from ComicManager.data and, where needed, fetch the page through NetUtils. They all
 * end in one private parser, which first cuts the page down with an optional section regexp and
 * then scans it with the comic regexp.
 */
package com.draratia.comic.parser;

import com.draratia.comic.lang.ZhTranslate;
import com.draratia.comic.preference.FavoriteManager;
import com.draratia.comic.util.LogUtils;
import com.draratia.comic.util.NetUtils;
import com.draratia.comic.util.RegExpUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComicWebParser {
	private static String TAG = "ComicWebParser";

	/**
	 * The three lists are parallel, since index i in each describes the same comic, so every add
	 * must append to all three.
	 */
	static public class ComicListDataObject {
		public ArrayList<String> comicNameArray = new ArrayList<String>();
		public ArrayList<String> comicUrlArray = new ArrayList<String>();
		public ArrayList<Boolean> isFavorite = new ArrayList<Boolean>();
	}

	/**
	 * Keeps the entries whose name contains either the key or its ZhTranslate-converted form,
	 * ignoring case, so the key "ab" keeps "xABy". A null input gives an empty object, not null.
	 */
	public static ComicListDataObject filterComicListDataObject(
			String searchKey, ComicListDataObject dataObject) {
		ComicListDataObject resultData;

		if (dataObject == null) {
			resultData = new ComicListDataObject();
		} else {
			// first do search key translation
			ZhTranslate translate = new ZhTranslate();
			String secondKey = translate.convertString(searchKey,
					ZhTranslate.UTF8, ZhTranslate.UTF8S);

			resultData = new ComicListDataObject();
			int count = dataObject.comicNameArray.size();

			// as long as one matches (case ignored), this is a qualified
			// item
			Pattern originPattern = Pattern.compile("(?i)" + Pattern.quote(searchKey));
			Pattern translatedPattern = Pattern.compile("(?i)" + Pattern.quote(secondKey));
			for (int i = 0; i < count; i++) {
				String name = dataObject.comicNameArray.get(i);
				Matcher m = originPattern.matcher(name);
				Matcher m2 = translatedPattern.matcher(name);
				if (m.find() || m2.find()) {
					resultData.comicNameArray.add(name);
					resultData.comicUrlArray.add(dataObject.comicUrlArray
							.get(i));
					resultData.isFavorite.add(dataObject.isFavorite.get(i));
				}
			}
		}

		return resultData;
	}

	public static ComicListDataObject getComicListData(int siteId, int tabId) {
		String comicListURL = ComicManager.data[siteId].tabUrl[tabId];
		String subRegExp = ComicManager.data[siteId].tabRegexp[tabId];
		String coimcRegexp = ComicManager.data[siteId].comicRegexp;

		return getComicListData(comicListURL, subRegExp, coimcRegexp);
	}

	private static ComicListDataObject getComicListData(String comicListURL,
			String subRegExp, String coimcRegexp) {
		LogUtils.v(TAG, "Parsing contents from " + comicListURL);

		// The domain is used only to turn the relative links on the page into full keys for the
		// favorite check.
		String serverUrl = NetUtils.getDomainURL(comicListURL);
		String data = NetUtils.performHttpGetRequest(comicListURL);

		return parseComicListData(data, subRegExp, coimcRegexp, serverUrl);
	}

	public static ComicListDataObject getComicListDataByIndex(
			String comicListUrl, int siteId, int tabId) {
		String subRegExp = ComicManager.data[siteId].indexTabSubRegexp[tabId];
		String coimcRegexp = ComicManager.data[siteId].indexComicRegexp[tabId];

		return getComicListData(comicListUrl, subRegExp, coimcRegexp);
	}

	/**
	 * Works on page text that is already fetched, and the favorite-key prefix is the site's
	 * configured url.
	 */
	public static ComicListDataObject parseComicListData(String data,
			String subRegExp, int siteId) {
		String coimcRegexp = ComicManager.data[siteId].comicRegexp;
		String serverUrl = ComicManager.data[siteId].siteUrl;

		return parseComicListData(data, subRegExp, coimcRegexp, serverUrl);
	}

	private static ComicListDataObject parseComicListData(String data,
			String subRegExp, String coimcRegexp, String serverUrl) {
		Pattern p;
		Matcher m;
		FavoriteManager favorite = FavoriteManager.getInstance();
		ComicListDataObject dataObject = new ComicListDataObject();

		// narrow the page down to the section matched by the sub regexp
		if (subRegExp != null) {
			p = Pattern.compile(subRegExp);
			m = p.matcher(data);
			// Only the first section match is kept; when there is none, the page becomes empty and
			// the result is null.
			if (m.find()) {
				data = m.group(0);
			} else {
				data = "";
			}
		}

		p = Pattern.compile(coimcRegexp);
		m = p.matcher(data);

		// The comic regexp must define at least four groups: group 4 gives the name with HTML tags
		// stripped, and group 2 gives the link. Matches whose stripped name is empty are skipped.
		boolean empty = true;
		while (m.find()) {
			String name = RegExpUtil.stripHTMLTag(m.group(4));
			if (!name.equals("")) {
				dataObject.comicNameArray.add(name);
				dataObject.comicUrlArray.add(m.group(2));
				boolean star = favorite.contains(serverUrl + m.group(2));
				dataObject.isFavorite.add(star);
				empty = false;
			}
		}

		// When no usable match is found, the result is null rather than an empty object, so
		// callers must check for null.
		if (empty) {
			dataObject = null;
		}

		return dataObject;
	}

}
