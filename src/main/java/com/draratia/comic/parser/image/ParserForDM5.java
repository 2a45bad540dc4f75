/*
 * Resolves chapter image URLs lazily. execute() downloads the chapter page, reads the DM5_CID and
 * DM5_IMAGE_COUNT script variables and the dm5_key input, sizes the URL and extension arrays, and
 * fetches a first batch. Each batch comes from the showimagefun.ashx endpoint and yields a
 * comma-separated list of URLs starting at the requested page. When a key is present, that list
 * comes from evaluating the reply with JavascriptEngine. getImageUrl() requests a new batch
 * starting at any page whose entry is still null, so the arrays fill as pages are viewed. All
 * getters use 1-based indexes.
 */
package com.draratia.comic.parser.image;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.ComicSite;
import com.draratia.comic.parser.vol.VolumeListLoaderForDm5;
import com.draratia.comic.util.JavascriptEngine;
import com.draratia.comic.util.LogUtils;
import com.draratia.comic.util.NetUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicHeader;

public class ParserForDM5 implements ComicImageParser {
	public String mBookUrl;
	private String mHtml;
	/**
	 * Page count taken from DM5_IMAGE_COUNT; it sizes both arrays and bounds every index check.
	 */
	private int mImageCount;
	private int mCid;
	private String[] mImageUrl;
	private String mDm5Key;
	private String[] mPageExtName; // we need to know the exact ext name now
	private static final ComicSite SITE = ComicManager.data[ComicManager.SID_DM5];
	private static final String AJAX_GETIMAGE_FILENAME = "showimagefun.ashx";
	private static final String JSVAR_CID = "DM5_CID";
	private static final String JSVAR_IMAGE_COUNT = "DM5_IMAGE_COUNT";
	private static final String AJAX_GETIMAGE_CID = "cid";
	private static final String AJAX_GETIMAGE_PAGE = "page";
	private static final String AJAX_GETIMAGE_LANGUAGE = "language";
	private static final String AJAX_GETIMAGE_KEY = "key";
	private static final String HTML_ID_DM5_KEY = "dm5_key";
	private static final String DEFAULT_IMG_EXT_NAME = ".png";

	public ParserForDM5(String bookUrl) {
		mBookUrl = bookUrl;
		LogUtils.v("DM5: " + bookUrl);
		// Adds a trailing slash so the endpoint file name can be appended directly; for example,
		// '.../m123' becomes '.../m123/'.
		if ((mBookUrl != null)
				&& (mBookUrl.charAt(mBookUrl.length() - 1) != '/')) {
			mBookUrl = mBookUrl + '/';
		}
	}

	@Override
	public boolean execute() {
		if (mBookUrl != null) {
			Matcher matcher;
			String html = NetUtils.performHttpGetRequest(mBookUrl,
					SITE.charset, VolumeListLoaderForDm5.HEADER1);
			// Kept for the JavascriptEngine fallback, which loads the page to read dm5_key from
			// its DOM.
			mHtml = html;

			// Parse cid
			Pattern pattern = Pattern.compile("(?si).*?var\\s+"
					+ JSVAR_CID + "\\s*=\\s*([0-9]+)\\s*;");
			matcher = pattern.matcher(html);
			if (matcher.find()) {
				mCid = Integer.parseInt(matcher.group(1));
			} else {
				return false;
			}

			// Parse image count
			pattern = Pattern.compile("(?si).*?var\\s+" + JSVAR_IMAGE_COUNT
					+ "\\s*=\\s*([0-9]+)\\s*;");
			matcher = pattern.matcher(html);
			if (matcher.find()) {
				mImageCount = Integer.parseInt(matcher.group(1));
				LogUtils.v("DM5: cid=" + mCid + "image_count=" + mImageCount);
				// Entries stay null until a batch fills them, and getImageUrl() treats null as not
				// yet fetched.
				mImageUrl = new String[mImageCount];
				mPageExtName = new String[mImageCount];
			} else {
				return false;
			}

			pattern = Pattern.compile("(?si)id=\"dm5_key\"\\s*value=\"(.*?)\"");
			matcher = pattern.matcher(html);
			if (matcher.find()) {
				mDm5Key = matcher.group(1);
				// An empty value means the key is set by page script, so the page is loaded into
				// JavascriptEngine and the input's value is read from there.
				if (mDm5Key.equals("")) {
					JavascriptEngine engine = JavascriptEngine.getInstance();
					if (engine == null) {
						return false;
					}
					engine.loadData(mBookUrl, mHtml);
					mDm5Key = engine.getElementAttributeById(HTML_ID_DM5_KEY,
							"value");
				}
				LogUtils.v("DM5", "GotKey " + mDm5Key);
			} else {
				return false;
			}

			// Its result does not change the return value; pages left null are requested again by
			// getImageUrl().
			requestImageUrls(1);
			return true;
		}
		return false;
	}

	private boolean requestImageUrls(int imageIndex) {
		boolean requestResult = false;
		BasicHeader header = new BasicHeader("Referer", mBookUrl);
		// For example, cid 123, page 4 and key k give
		// '<mBookUrl>showimagefun.ashx?cid=123&page=4&language=1&key=k'.
		String requestString = mBookUrl + AJAX_GETIMAGE_FILENAME + "?"
				+ AJAX_GETIMAGE_CID + "=" + mCid + "&" + AJAX_GETIMAGE_PAGE
				+ "=" + imageIndex + "&" + AJAX_GETIMAGE_LANGUAGE + "=" + 1
				+ "&" + AJAX_GETIMAGE_KEY + "=" + mDm5Key;
		String imagefunction = NetUtils.performHttpGetRequest(requestString,
				header);
		LogUtils.v("NM5: Image function: " + imagefunction);
		String evaluationResult = "";
		// With a key, the reply is script that is evaluated for its variable d. Without a key, the
		// reply itself is used as the URL list.
		if (!mDm5Key.equals("")) {
			JavascriptEngine engine = JavascriptEngine.getInstance();
			if (engine == null) {
				return false;
			}
			evaluationResult = engine.eval(imagefunction, "d");
		} else {
			evaluationResult = imagefunction;
		}
		if (!evaluationResult.equals("")) {
			// Element i of the list belongs to page imageIndex + i. For example, requesting page 3
			// with two URLs fills indexes 2 and 3, which are pages 3 and 4. URLs past mImageCount
			// are dropped.
			String[] urlArray = evaluationResult.split(",");
			int i = 0;
			for (String url : urlArray) {
				int index = i + imageIndex - 1;
				if (index >= mImageCount) {
					break; // Avoid index out of range
				}
				mImageUrl[index] = url;

				int extIndex = mImageUrl[index].lastIndexOf(".");
				// A URL without a dot leaves the extension null, so getImageExtName() falls back
				// to .png.
				if (extIndex >= 0) {
					mPageExtName[index] = mImageUrl[index].substring(extIndex);
				} else {
					LogUtils.e("NM5: Parse ext name Failed: " + mImageUrl[index]);
				}

				i++;
				LogUtils.d("NM5", "image url " + index + ":" + mImageUrl[index]
						+ ", " + mPageExtName[index]);
				// Set to true once at least one URL has been stored.
				requestResult = true;
			}
		} else {
			LogUtils.e("NM5: Request image urls Failed: " + requestString);
			requestResult = false;
		}
		return requestResult;
	}

	@Override
	public String getImageUrl(int imageIndex) {
		// Out-of-range indexes yield an empty string. This also covers the state before execute(),
		// when mImageCount is 0 and the arrays are null.
		if ((imageIndex <= 0) || (imageIndex > mImageCount)) {
			return "";
		}
		int index = imageIndex - 1;
		if (mImageUrl[index] != null) {
			return mImageUrl[index];
		} else if (requestImageUrls(imageIndex)) {
			return mImageUrl[index];
		} else {
			LogUtils.e("DM5: Getting image url error: page=" + imageIndex);
		}
		return "";
	}

	@Override
	public String getImageExtName(int imageIndex) {
		int index = imageIndex - 1;
		if ((index < 0) || (index >= mImageCount) || (mPageExtName[index] == null))
			return DEFAULT_IMG_EXT_NAME;
		return mPageExtName[index];
	}

	@Override
	public String getRefererUrl(int imageIndex) {
		// Every page uses the same referer: the chapter URL with its trailing slash.
		return mBookUrl;
	}

	@Override
	public int getPageCount() {
		return mImageCount;
	}
}
