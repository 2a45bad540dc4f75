/*
 * Fetches an XML document from a fixed update URL, finds the first element named comicbricks, and
 * copies the text of its versionName, versionCode, updateLog, apkUrl and message children into
 * fields. One lazily created instance holds these values, so checkUpdate must return true before
 * the getters give anything but null, or -1 for the version code.
 */
package com.draratia.comic;

import com.draratia.comic.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComicBricksApi {
	
	private static final String URL_SERVER = "https://update-server.example/";
	private static final String API_UPDATE = "update-comic.xml";
	
	private static final String TAG_ROOT = "comicbricks";
	
	private String mUpdateLog;
	private String mApkUrl;
	
	private String mVersionName;
	private String mVersionCode;
	private String mUpdateMessage;
	
	
	private static ComicBricksApi sInstance;
	
	public static ComicBricksApi getInstance()
	{
		if (sInstance == null) {
			sInstance = new ComicBricksApi();
		}
		return sInstance;
	}
	
	private ComicBricksApi()
	{}
	
	public boolean checkUpdate() {
		boolean result = false;
		
		String api = URL_SERVER + API_UPDATE;
		Document response = XmlUtils.getDocument(api);
		NodeList root = getRootNodeList(response);
		// Null when the fetch gave no document or it has no comicbricks element; the fields then
		// keep their earlier values and false is returned.
		if (root != null) {
			mVersionName = XmlUtils.getNodeValueByName(root, "versionName");
			mVersionCode = XmlUtils.getNodeValueByName(root, "versionCode");
			mUpdateLog = XmlUtils.getNodeValueByName(root, "updateLog");
			mApkUrl = XmlUtils.getNodeValueByName(root, "apkUrl");
			mUpdateMessage = XmlUtils.getNodeValueByName(root, "message");
			result = true;
		}
		
		return result;
	}
	
	public String getVersionName() {
		return mVersionName;
	}
	
	public int getVersionCode() {
		int number = -1;
		try {
			// A version code of "42" gives 42. A null or non-numeric value makes parseInt throw
			// NumberFormatException, so -1 is returned.
			number = Integer.parseInt(mVersionCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return number;
	}
	
	public String getUpdateLog() {
		return mUpdateLog;
	}
	
	public String getUpdateMessage() {
		return mUpdateMessage;
	}
	
	public String getApkUrl() {
		return mApkUrl;
	}
	
	private static Node getRootNode(Document doc)
	{
		Node node = null;
		if (doc != null) {
			// item(0) returns null when no element has this tag, so the caller receives null
			// instead of an exception.
			node = doc.getElementsByTagName(TAG_ROOT).item(0);
		}
		return node;
	}
	
	private static NodeList getRootNodeList(Document doc)
	{
		NodeList list = null;
		Node root = getRootNode(doc);
		if (root != null) {
			list = root.getChildNodes();
		}
		return list;
	}
}
