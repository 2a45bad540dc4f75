/*
 * Resolves every image URL of a chapter in one pass. execute() reads the server number from the
 * chapter URL's s parameter and loads a site script holding the ServerList array. It then fetches
 * the chapter page and splits its PicListUrl variable on '|' into relative paths. Each path is
 * prefixed with the chosen server, and its extension is recorded, so the getters only index arrays
 * that execute() already filled. Getters take 1-based indexes and must be called after execute().
 */
package com.draratia.comic.parser.image;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.util.NetUtils;
import com.draratia.comic.util.RegExpUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserFor99Comic implements ComicImageParser{
	private String mBookUrl;
	private int mSiteId;
	/**
	 * Absolute image URLs in page order; null until execute() runs, and empty when the page list
	 * was not found.
	 */
	private String[] mImageUrl;
	private ArrayList<String> mPageExtName = new ArrayList<String>();

	public ParserFor99Comic(int siteId, String bookUrl) {
		mSiteId = siteId;
		mBookUrl = bookUrl;
	}

	@Override
	public boolean execute() {
		boolean parsingSuccess = true;
		String requestURL = mBookUrl;
		// Resets state so that a repeated execute() does not append extensions from an earlier
		// run.
		mImageUrl = null;
		mPageExtName.clear();
		// Defaults to 1 when the URL has no s=N; for example, '...296352.html?s=3' gives 3 and
		// selects serverList[2].
		int serverNumber = getServerNumber(requestURL, "s");
		String[] serverList;
		// The two listed sites read their server script from /x/i.js, and every other site reads
		// it from /w/i.js.
		switch (mSiteId) {
		case ComicManager.SID_99COMIC:
			serverList = getServerList(ComicManager.data[mSiteId].siteUrl
					+ "/x/i.js", "ServerList");
			break;
		case ComicManager.SID_99770:
			serverList = getServerList(ComicManager.data[mSiteId].siteUrl
					+ "/x/i.js", "ServerList");
			break;
		default:
			serverList = getServerList(ComicManager.data[mSiteId].siteUrl
					+ "/w/i.js", "ServerList");
		}
		mImageUrl = getPageUrlBySplit(requestURL, "PicListUrl", "\\|");
		if (null == mImageUrl) {
			mImageUrl = new String[0];
			parsingSuccess = false;
		}
		for (int i = 0; i < mImageUrl.length; i++) {
			mImageUrl[i] = serverList[serverNumber - 1] + mImageUrl[i];
			mPageExtName.add(mImageUrl[i].substring(mImageUrl[i].lastIndexOf(".")));
		}
		return parsingSuccess;
	}

	/*
	 * Get page urls using custom splitting pattern
	 */
	private static String[] getPageUrlBySplit(String url, String varName,
			String splitChar) {
		String[] pageUrl = null;
		String xml = NetUtils.performHttpGetRequest(url);
		// Group 1 is greedy, so it runs to the last quote on the same line, since '.' does not
		// cross newlines. The result is then split with splitChar as a regex, which is why the
		// pipe is escaped.
		Pattern p = Pattern.compile("var\\s+" + varName + "\\s*=\\s*[\"'](.*)[\"']");
		Matcher m = p.matcher(xml);
		if (m.find()) {
			String pageList = m.group(1);
			pageUrl = pageList.split(splitChar);
		}
		return pageUrl;
	}

	/*
	 * Get server names, some drama sites have more than one server name. For
	 * images in different pages of one chapter are on the same servers, so we
	 * can parse the server address when we get the first image address.
	 */
	private static String[] getServerList(String url, String varName) {
		// There are 15 fixed slots, and slots past the last match stay null. Matches are stored in
		// the order they appear in the script, not by the bracketed number.
		String[] serverList = new String[15];
		String xml = RegExpUtil.stripComments(NetUtils.performHttpGetRequest(url));
		Pattern p = Pattern.compile(varName + "\\[[0-9]+\\]=\"(.*?)\";");
		Matcher m = p.matcher(xml);
		for (int i = 0; (m.find()) && (i < 15); i++)
			serverList[i] = m.group(1);
		return serverList;
	}

	/*
	 * Parse server variance, in case there are multiple servers on 99dm:
	 * 1. http://www.99dm.com/one-piece/296352.html?s=3 s=3
	 * 2. http://www.99dm.com/one-piece/296352.html s=1(default)
	 */
	private static int getServerNumber(String url, String serverVar) {
		Pattern p = Pattern.compile(serverVar + "=([0-9]+)");
		Matcher m = p.matcher(url);
		boolean find = m.find();
		int serverNumber = 1;
		if (find) {
			String serverString = m.group(1);
			serverNumber = Integer.parseInt(serverString);
		}
		return serverNumber;
	}

	@Override
	public String getRefererUrl(int imageIndex) {
		// The referer is the chapter URL followed by '*v=' and the 1-based index.
		return mBookUrl + "*v=" + imageIndex;
	}

	@Override
	public String getImageUrl(int imageIndex) {
		// imageIndex is 1-based, valid from 1 to getPageCount().
		return mImageUrl[imageIndex - 1];
	}

	@Override
	public int getPageCount() {
		// Returns 0 before execute() has run.
		return (mImageUrl != null) ? mImageUrl.length : 0;
	}

	@Override
	public String getImageExtName(int imageIndex) {
		return mPageExtName.get(imageIndex - 1);
	}
}
