/*
 * Resolves the image URLs of a comic chapter's pages for the site chosen by siteId. execute must
 * run first. It downloads the chapter page and some site script files, then fills pageURL and
 * pageExtName. For two sites it also sizes imageUrl for later lookups. The getters then index
 * these with 1-based page numbers. For the 99 sites pageURL already holds full image URLs built
 * from a server prefix; for KuKu and Manga Fox it holds per-page HTML URLs, and each image is
 * fetched and cached on first request.
 */
package com.draratia.comic.parser.image;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.util.NetUtils;
import com.draratia.comic.util.RegExpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebParser_deprecated implements ComicImageParser {

	/**
	 * Default KuKu image server read from js0.js; used when a page names a server that serverMap
	 * lacks.
	 */
	private String serverUrl;
	/**
	 * KuKu server variable names mapped to their URLs, gathered from several script files plus the
	 * default under the key "server".
	 */
	private HashMap<String, String> serverMap;
	/**
	 * Slot i is page i+1; holds full image URLs for the 99 sites and page HTML URLs for KuKu and
	 * Manga Fox.
	 */
	private String[] pageURL;
	/**
	 * Per-page cache of resolved image URLs, same length as pageURL; a slot stays null until
	 * getImageUrl fills it.
	 */
	private String[] imageUrl;
	/**
	 * One extension per page in page order, normally with its leading dot, e.g. ".jpg".
	 */
	private ArrayList<String> pageExtName = new ArrayList<String>();
	
	public int siteId;
	public String bookURL;

	public WebParser_deprecated(int site, String url) {
		siteId = site;
		bookURL = url;
	}
	// Populates the page URL array for the current site.
	@Override
	public boolean execute() {
		int i;
		int serverNumber;
		boolean parsingSuccessful = true;

		String requestURL = bookURL;
		pageURL = null;
		// Cleared so a repeated execute does not append after the previous run's extensions.
		pageExtName.clear();

		
		switch (siteId) {
		case ComicManager.SID_99MANGA:
			serverNumber = getServerNumber(requestURL, "s");
			
			// Server prefixes from the site script, kept in the order they appear, at most 15.
			String[] serverList = getServerList(ComicManager.data[siteId].siteUrl + "/w/i.js", "ServerList");

			// The page list is one quoted PicListUrl string split on '|', and each part is a path
			// appended to a server prefix.
			pageURL = getPageUrlBySplit(requestURL, "PicListUrl", "\\|");
			if (pageURL == null) {
				// An empty array makes getPageCount report 0 instead of the 1 it reports while
				// pageURL is null.
				pageURL = new String[0];
				onParsingError();
				parsingSuccessful = false;
				break;
			}
			
			for (i = 0; i < pageURL.length; i++) {
				// The s= number in the book URL is 1-based, so s=3 picks serverList[2]; a missing
				// s gives 1, the first server.
				pageURL[i] = serverList[serverNumber - 1] + pageURL[i];
				// Extension from the last dot, e.g. ".../007.png" gives ".png".
				pageExtName.add(pageURL[i].substring(pageURL[i].lastIndexOf(".")));
			}
			break;
			
		case ComicManager.SID_99COMIC:
			serverNumber = getServerNumber(requestURL, "s");
			
			serverList = getServerList(ComicManager.data[siteId].siteUrl + "/x/i.js", "ServerList");

			pageURL = getPageUrlBySplit(requestURL, "PicListUrl", "\\|");
			if (pageURL == null) {
				pageURL = new String[0];
				onParsingError();
				parsingSuccessful = false;
				break;
			}
			
			for (i = 0; i < pageURL.length; i++) {
				pageURL[i] = serverList[serverNumber - 1] + pageURL[i];
				pageExtName.add(pageURL[i].substring(pageURL[i].lastIndexOf(".")));
			}
			break;
			
		case ComicManager.SID_99770:
			serverNumber = getServerNumber(requestURL, "s");
			
			serverList = getServerList(ComicManager.data[siteId].siteUrl + "/x/i.js", "ServerList");

			pageURL = getPageUrlBySplit(requestURL, "PicListUrl", "\\|");
			if (pageURL == null) {
				pageURL = new String[0];
				onParsingError();
				parsingSuccessful = false;
				break;
			}
			for (i = 0; i < pageURL.length; i++) {
				pageURL[i] = serverList[serverNumber - 1] + pageURL[i];
				pageExtName.add(pageURL[i].substring(pageURL[i].lastIndexOf(".")));
			}
			break;	
		case ComicManager.SID_KUKU:
			// Page count from the first capture of the pattern on the chapter HTML, or -1 when it
			// is absent.
			int count = getImageCountOfKuKu(bookURL, "共([0-9]+)页");
			if (count <= 0) {
				onParsingError();
				parsingSuccessful = false;
				break;
			}

			pageURL = new String[count];
			imageUrl = new String[count];
			String subUrl = bookURL.substring(0, bookURL.lastIndexOf(".htm") - 1);

			for (int j = 1; j <= count; j++) {
				pageURL[j - 1] = subUrl + j + ".htm";
				// Placeholder until getImageUrl reads the real extension from the page.
				pageExtName.add(".jpg");
			}
			// Get server urls.
			serverMap = new HashMap<String, String>();
			
			serverUrl = getServer(ComicManager.data[siteId].siteUrl + "/js2/js0.js", "server");
			// Later files overwrite keys already put by earlier ones.
			getOtherServers(ComicManager.data[siteId].siteUrl + "/js2/js1.js", serverMap);
			getOtherServers(ComicManager.data[siteId].siteUrl + "/js2/js4.js", serverMap);
			getOtherServers(ComicManager.data[siteId].siteUrl + "/js2/js5.js", serverMap);
			
			// Put last so the js0.js default wins over any "server" key read from the other files.
			serverMap.put("server", serverUrl);

			// pageURL is already filled here, yet a missing default server still reports failure.
			if (serverUrl == null) {
				onParsingError();
				parsingSuccessful = false;
			}
			break;
		case ComicManager.SID_MANGA_FOX:
			count = getImageCountOfKuKu(bookURL, "[0-9]+</option>\\s*</select>\\s*of\\s([0-9]+)\\s*</div>");
			
			if (count <= 0) {
				onParsingError();
				parsingSuccessful = false;
				break;
			}
			
			subUrl = bookURL
					.substring(0, bookURL.lastIndexOf(".htm") - 1);

			pageURL = new String[count];
			imageUrl = new String[count];

			for (int j = 1; j <= count; j++) {
				pageURL[j - 1] = subUrl + j + ".html";
				pageExtName.add(".jpg");
			}

			break;
		}
		return parsingSuccessful;
	}

	@Override
	public String getImageUrl(int pageNumber) {
		String imgUrl = null;
		switch (siteId) {
		case ComicManager.SID_99MANGA:
		case ComicManager.SID_99COMIC:
		case ComicManager.SID_99770:
			// execute already built the full URL for these sites, so no fetch happens here.
			imgUrl = pageURL[pageNumber - 1];
			break;
		case ComicManager.SID_KUKU:
			// Each page's HTML is fetched at most once; later calls reuse the cached URL.
			if (imageUrl[pageNumber - 1] == null) {
				// result[0] is the image path and result[1] the server variable name, which is
				// null when the page did not match.
				String[] result = getImageSubUrlOfKuKu(pageURL[pageNumber - 1]);
				String suburl = result[0];
				String servername = result[1];

				// An unknown or null name misses the map, so the default server is used.
				String serverurl = serverMap.get(servername);
				if (serverurl == null)
					serverurl = serverUrl;
				
				imageUrl[pageNumber - 1] = serverurl + suburl;
				
				int exIndex = suburl.lastIndexOf(".");
				if (exIndex < 0) pageExtName.set(pageNumber - 1, "jpg");
				else pageExtName.set(pageNumber - 1, suburl.substring(exIndex));
			}
			imgUrl = imageUrl[pageNumber - 1];
			break;
		case ComicManager.SID_MANGA_FOX:
			if (imageUrl[pageNumber - 1] == null) {
				// Yields "" when the page has no img tag with id="image", leaving the ".jpg"
				// placeholder in place.
				imageUrl[pageNumber - 1] = getImageUrlOfMangaFox(pageURL[pageNumber - 1]);
				if (imageUrl[pageNumber - 1].lastIndexOf(".") >= 0)
					pageExtName.set(pageNumber - 1, imageUrl[pageNumber - 1].substring(imageUrl[pageNumber - 1].lastIndexOf(".")));
			}
			imgUrl = imageUrl[pageNumber - 1];
			break;			
				
		}
		return imgUrl;
	}
	@Override
	public String getRefererUrl(int pageNumber) {
		String refererUrl = null;
		switch (siteId) {
			case ComicManager.SID_99MANGA:
			case ComicManager.SID_99COMIC:
			case ComicManager.SID_99770:
				// Page 3 gives bookURL + "*v=3".
				refererUrl = bookURL + "*v=" + pageNumber;
				break;
			case ComicManager.SID_KUKU:
				refererUrl = pageURL[pageNumber - 1];
				break;
			case ComicManager.SID_MANGA_FOX:
				refererUrl = pageURL[pageNumber - 1];
				break;				
		}
		return refererUrl;
	}
	@Override
	public int getPageCount() {
		// Before execute pageURL is null, so 1 is reported.
		return pageURL == null? 1 : pageURL.length;
	}
	@Override
	public String getImageExtName(int pageNumber) {
		// ArrayList.get throws for a pageNumber outside 1..size.
		return pageExtName.get(pageNumber - 1);
	}
	
	public void onParsingError() {
		// TODO Handle parsing error.
	}

	private static void getOtherServers(String url, HashMap<String, String> map) {
		// Matches each name = "value"; or name = 'value'; assignment; the class [\"|'] also
		// accepts '|'.
		Pattern p = Pattern.compile("([0-9a-zA-Z_]+?)\\s*=\\s*[\"|'](.*?)[\"|'];");
		// Comments are stripped first so commented-out assignments are not picked up.
		String xml = RegExpUtil.stripComments(NetUtils.performHttpGetRequest(url));

		Matcher m = p.matcher(xml);

		while (m.find()) {
			// A name assigned twice keeps its last value.
			map.put(m.group(1), m.group(2));
		}
	}

	private static String getServer(String url, String varName) {
		String server = null;
		
		// varName is placed in the pattern as is, so it must not carry regex metacharacters; only
		// the first assignment is read.
		Pattern p = Pattern.compile(varName + "\\s*=\\s*[\"|'](.*?)[\"|'];");
		String xml = RegExpUtil.stripComments(NetUtils.performHttpGetRequest(url));
		Matcher m = p.matcher(xml);

		if (m.find())
			server = m.group(1);

		return server;
	}

	private static int getImageCountOfKuKu(String url, String pattern) {
		Pattern p = Pattern.compile(pattern);

		String xml = NetUtils.performHttpGetRequest(url);

		Matcher m = p.matcher(xml);

		if (m.find()) {
			// A count too large for int makes parseInt throw NumberFormatException.
			return Integer.parseInt(m.group(1));
		} else {
			return -1;
		}

	}
	
	private static String getImageUrlOfMangaFox(String pageUrl) {
		String url = "";
		String xml = NetUtils.performHttpGetRequest(pageUrl);
		String imgTags = "sdf";
		// Lazily matches each img tag through its first "/>", across line breaks, and keeps the
		// first one carrying id="image".
		Pattern p = Pattern.compile("(?i)<img(.|\\s)*?/>");
		Pattern p2 = Pattern.compile("(?i)id=\"image\"");
		Matcher m = p.matcher(xml);
		while (m.find()) {
			Matcher m2 = p2.matcher(m.group(0));
			if (m2.find()) {
				imgTags = m.group(0);
				break;
			}
		}
		// When no tag matched, imgTags keeps its starting text, which has no src, so "" is
		// returned.
		m = Pattern.compile("(?i)\\s*src\\s*=\\s*\"(.*?)\"").matcher(imgTags);
		if (m.find())
			url = m.group(1);
		
		return url;
	}
	
	private static String[] getImageSubUrlOfKuKu(String pageUrl) {
		String[] suburl = new String[2];
		suburl[0] = "";

		// Matches src='"+NAME+"PATH': group 1 is the server variable name, group 2 the path.
		Pattern p = Pattern.compile("(?i)src='\"\\+(.*?)\\+\"(.*?)'");
		String xml = NetUtils.performHttpGetRequest(pageUrl);
		Matcher m = p.matcher(xml);
		
		if (m.find()) {
			suburl[0] = m.group(2);
			suburl[1] = m.group(1);
		}

		return suburl;
	}

	private static String[] getServerList(String url, String varName) {
		String[] serverList = new String[15];
		String xml = RegExpUtil.stripComments(NetUtils.performHttpGetRequest(url));
		
		// Entries are stored in order of appearance, ignoring the bracket index; slots past the
		// last match stay null.
		Pattern p = Pattern.compile(varName + "\\[[0-9]+\\]=\"(.*?)\";");
		Matcher m = p.matcher(xml);
		for (int i = 0; m.find() && i < 15; i++)
			serverList[i] = m.group(1);

		return serverList;
	}

	private static int getServerNumber(String url, String serverVar) {
		// E.g. "...?s=3" gives 3; with no match the first server, 1, is used.
		Pattern p = Pattern.compile(serverVar + "=([0-9]+)");
		Matcher m = p.matcher(url);
		if (m.find())
			return Integer.parseInt(m.group(1));
		return 1;
	}

	private static String[] getPageUrlBySplit(String url, String varName, String splitChar) {
		String[] pageUrl = null;
		String xml = NetUtils.performHttpGetRequest(url);
		// Without DOTALL the greedy capture runs to the last quote on the same line.
		Pattern p = Pattern.compile("var\\s+" + varName + "\\s*=\\s*[\"'](.*)[\"']");
		Matcher m = p.matcher(xml);
		if (m.find()) {
			// split takes a regex, which is why callers pass an escaped "\\|".
			pageUrl = m.group(1).split(splitChar);		
		}
		return pageUrl;
	}
}
