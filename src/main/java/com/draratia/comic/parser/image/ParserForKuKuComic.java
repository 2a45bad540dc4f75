/*
 * Builds a chapter's page URLs up front and resolves each image URL on its first request.
 * execute() reads the page count from the '共N页' text of the chapter page and derives every page
 * URL from the chapter URL. It also collects server base URLs from four site scripts into a
 * name-to-URL map. getImageUrl() then fetches the page, extracts the server variable name and
 * relative image path from its img src expression, and joins the mapped server with that path,
 * caching both the URL and the extension. Indexes are 1-based, and execute() must run first.
 */
package com.draratia.comic.parser.image;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.util.NetUtils;
import com.draratia.comic.util.RegExpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserForKuKuComic implements ComicImageParser{
	public String mBookUrl;
	private String[] mPageUrl;
	private String[] mImageUrl;
	private String mServerUrl;
	/**
	 * Maps script variable names to base URLs, filled from js1, js4 and js5, plus the main
	 * 'server' entry from js0.
	 */
	private HashMap<String, String> mServerMap;
	/**
	 * One entry per page, null until getImageUrl() resolves that page.
	 */
	private ArrayList<String> mPageExtName = new ArrayList<String>();
	private static final int siteId = ComicManager.SID_KUKU;
	private static final String DEFAULT_IMG_EXT_NAME = ".jpg";

	public ParserForKuKuComic(String bookUrl) {
		mBookUrl = bookUrl;
	}

	@Override
	public boolean execute() {
		boolean parsingSuccess = true;
		int imageCount = parseImageCountOfKuKu(mBookUrl, "共([0-9]+)页");
		if (imageCount > 0) {
			mPageUrl = new String[imageCount];
			mImageUrl = new String[imageCount];
			// Drops '.htm' and the one character before it; for example, '.../12/1.htm' gives
			// '.../12/', so page 3 becomes '.../12/3.htm'.
			String subUrl = mBookUrl.substring(0, mBookUrl.lastIndexOf(".htm") - 1);
			for (int index = 1; index <= imageCount; index++) {
				mPageUrl[index - 1] = subUrl + index + ".htm";
				mPageExtName.add(null);
			}
			mServerMap = new HashMap<String, String>();
			mServerUrl = getServer(ComicManager.data[siteId].siteUrl + "/js2/js0.js", "server");
			// Later scripts overwrite earlier keys of the same name.
			getOtherServers(ComicManager.data[siteId].siteUrl + "/js2/js1.js", mServerMap);
			getOtherServers(ComicManager.data[siteId].siteUrl + "/js2/js4.js", mServerMap);
			getOtherServers(ComicManager.data[siteId].siteUrl + "/js2/js5.js", mServerMap);
			// Put last so the js0 value wins over any 'server' key from the other scripts.
			mServerMap.put("server", mServerUrl);
			// Parsing fails without a main server, because it is the fallback for server names
			// missing from the map.
			if (mServerUrl == null) {
				parsingSuccess = false;
			}
		} else {
			parsingSuccess = false;
		}
		return parsingSuccess;
	}

	@Override
	public String getImageUrl(int imageIndex) {
		if (mImageUrl[imageIndex - 1] == null) {
			// Get the image subUrl and which server owns this image
			String[] result = getImageSubUrlOfKuKu(mPageUrl[imageIndex - 1]);
			String suburl = result[0];
			String servername = result[1];
			String serverurl = mServerMap.get(servername);
			if (null == serverurl) {
				// If not found server, just use default server
				serverurl = mServerUrl;
			}
			// Fill image url
			mImageUrl[imageIndex - 1] = serverurl + suburl;

			// Fill ext name
			int exIndex = suburl.lastIndexOf(".");
			if (exIndex < 0) {
				// Use default ext name 
				mPageExtName.set(imageIndex - 1, DEFAULT_IMG_EXT_NAME);
			} else {
				mPageExtName.set(imageIndex - 1, suburl.substring(exIndex));
			}
		}
		return mImageUrl[imageIndex - 1];
	}

	@Override
	public String getImageExtName(int imageIndex) {
		return mPageExtName.get(imageIndex - 1);
	}

	@Override
	public String getRefererUrl(int imageIndex) {
		return mPageUrl[imageIndex - 1];
	}

	@Override
	public int getPageCount() {
		// Reports 1 before a successful execute().
		return (mPageUrl != null) ? mPageUrl.length : 1;
	}


	//--------------------------KuKu parsing funcs -------------------------//
	private static String[] getImageSubUrlOfKuKu(String pageUrl) {
		// Returns the image sub url and the name of the server variable
		String[] suburl = new String[2];
		suburl[0] = "";
		// Matches src='"+name+"path', capturing the server variable name in group 1 and the
		// relative path in group 2. With no match, the path is empty and the name null, so
		// getImageUrl() falls back to the main server.
		Pattern p = Pattern.compile("(?i)src='\"\\+(.*?)\\+\"(.*?)'");
		String xml = NetUtils.performHttpGetRequest(pageUrl);
		Matcher m = p.matcher(xml);
		if (m.find()) {
			suburl[0] = m.group(2);
			suburl[1] = m.group(1);
		}
		return suburl;
	}

	private static void getOtherServers(String url, HashMap<String, String> map){
		// Stores every simple name = quoted value; assignment in the script, one map entry per
		// match.
		Pattern p = Pattern.compile("([0-9a-zA-Z_]+?)\\s*=\\s*[\"|'](.*?)[\"|'];");
		String xml = RegExpUtil.stripComments(NetUtils.performHttpGetRequest(url));
		Matcher m = p.matcher(xml);
		while (m.find()) {
			map.put(m.group(1), m.group(2));
		}
	}

	private static String getServer(String url, String varName){
		String server = null;
		// Get the main server url
		Pattern p = Pattern.compile(varName + "\\s*=\\s*[\"|'](.*?)[\"|'];");
		String xml = RegExpUtil.stripComments(NetUtils.performHttpGetRequest(url));
		Matcher m = p.matcher(xml);
		if (m.find()) {
			server = m.group(1);
		}
		return server;

	}

	private static int parseImageCountOfKuKu(String url, String pattern){
		// Stays -1 when the count text is absent, which execute() treats as failure.
		int count = -1;
		Pattern p = Pattern.compile(pattern);
		String xml = NetUtils.performHttpGetRequest(url);
		Matcher m = p.matcher(xml);
		if (m.find()) {
			count = Integer.parseInt(m.group(1));
		}
		return count;
	}
}
