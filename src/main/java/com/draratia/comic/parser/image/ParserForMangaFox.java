/*
 * Builds page URLs in execute() from the chapter URL and the page total shown after the page
 * selector. Each page's image URL is then scraped on its first request. getImageUrl() downloads
 * the page, picks the first img tag containing id="image", and caches its src and extension.
 * Extensions default to .jpg until a page is resolved. Indexes are 1-based.
 */
package com.draratia.comic.parser.image;

import com.draratia.comic.util.NetUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserForMangaFox implements ComicImageParser{
	public String mBookUrl;
	private String[] mPageUrl;
	private String[] mImageUrl;
	private ArrayList<String> mImageExtName = new ArrayList<String>();

	public ParserForMangaFox(String bookUrl) {
		mBookUrl = bookUrl;
	}

	@Override
	public boolean execute() {
		// Captures the total N from markup such as '...</option></select> of N</div>'.
		int imageCount = parseImageCount(mBookUrl, "[0-9]+</option>\\s*</select>\\s*of\\s([0-9]+)\\s*</div>");
		if (imageCount > 0) {
			// Drops '.htm' plus the character before it, then appends each page number and
			// '.html'; for example, '.../1.html' gives '.../2.html' for page 2.
			String subUrl = mBookUrl.substring(0, mBookUrl.lastIndexOf(".htm") - 1);
			mPageUrl = new String[imageCount];
			mImageUrl = new String[imageCount];
			for (int index = 1; index <= imageCount; index++) {
				mPageUrl[index - 1] = subUrl + index + ".html";

				mImageExtName.add(".jpg");
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getImageUrl(int imageIndex) {
		// Returns empty before a successful execute().
		if (mImageUrl == null) {
			return "";
		}
		if (mImageUrl[imageIndex - 1] == null) {
			mImageUrl[imageIndex - 1] = getImageUrlOfMangaFox(mPageUrl[imageIndex - 1]);
			// The extension is updated only when the URL contains a dot; otherwise the .jpg
			// default stays.
			if (mImageUrl[imageIndex - 1].lastIndexOf(".") >= 0)
				mImageExtName.set(imageIndex - 1, mImageUrl[imageIndex - 1].substring(mImageUrl[imageIndex - 1].lastIndexOf(".")));
		}

		return mImageUrl[imageIndex - 1];
	}

	@Override
	public String getImageExtName(int imageIndex) {
		return mImageExtName != null ? mImageExtName.get(imageIndex - 1) : ".jpg";
	}

	@Override
	public String getRefererUrl(int imageIndex) {
		return mPageUrl != null ? mPageUrl[imageIndex - 1] : "";
	}

	@Override
	public int getPageCount() {
		// Reports 1 before a successful execute().
		return (mPageUrl != null) ? mPageUrl.length : 1;
	}


	//--------------------------MangaFox parsing funcs -------------------------//
	private static String getImageUrlOfMangaFox(String pageUrl){
		String url = "";
		String xml = NetUtils.performHttpGetRequest(pageUrl);
		String imgTags = "sdf";
		// Scans img tags non-greedily across lines and keeps the first one whose text contains
		// id="image". When none matches, no src is found and an empty string is returned.
		Pattern p = Pattern.compile("(?i)<img(.|\\s)*?/>");
		Pattern p2 = Pattern.compile("(?i)id=\"image\"");
		Matcher m = p.matcher(xml);
		Matcher m2;
		while (m.find()) {
			m2 = p2.matcher(m.group(0));
			if (m2.find()) {
				imgTags = m.group(0);
				break;
			}
		}
		m = Pattern.compile("(?i)\\s*src\\s*=\\s*\"(.*?)\"").matcher(imgTags);
		if (m.find()) {
			url = m.group(1);
		}
		return url;
	}

	private static int parseImageCount(String url, String pattern){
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
