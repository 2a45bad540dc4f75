/*
 * Keeps the user's favorite comics in memory as three parallel lists (name, URL, site ID) plus a
 * URL-to-index map, backed by the "Favorite" preference file. The constructor loads indexed
 * entries and may append entries from FavoriteManager_deprecated. add and remove change only
 * memory, and commit rewrites the whole file from the lists. The same list can be written to a
 * simple XML form for a cache copy or an export, and importXmlFile replaces the list from such a
 * file.
 */
package com.draratia.comic.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.deprecated.FavoriteManager_deprecated;
import com.draratia.comic.util.FileUtils;
import com.draratia.comic.util.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 本类负责维护收藏夹。<br>
 */
public class FavoriteManager {
    private static final String TAG = "ComicBricks";

    /**
     * Name of the preference file. Favorite i is stored under ID+i, Name+i and Url+i, and Count
     * holds how many there are, e.g. the second entry uses ID1, Name1 and Url1.
     */
    private static final String PREF_NAME = "Favorite";
    private static final String PREF_COUNT = "Count";
    private static final String PREF_COMIC_NAME = "Name";
    private static final String PREF_COMIC_URL = "Url";
    private static final String PREF_COMIC_ID = "ID";

    /**
     * Flag read at construction; while it is false, entries from FavoriteManager_deprecated are
     * imported.
     */
    private static final String PREF_UPDATED = "Updated";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * The lists are parallel: index i in each describes the same favorite, so every add and remove
     * must touch all three.
     */
    private ArrayList<String> mNameArray;
    private ArrayList<String> mUrlArray;
    // mSiteIdArray是一个ArrayList，存放各个收藏item的siteID
    private ArrayList<Integer> mSiteIdArray;

    /**
     * Maps a URL to its list position for contains and remove(String). The lists can hold a URL
     * twice, but the map keeps only the last index stored for it.
     */
    private HashMap<String, Integer> mIndexTable;

    private static FavoriteManager sInstance;

    private FavoriteManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        mNameArray = new ArrayList<String>();
        mUrlArray = new ArrayList<String>();
        mSiteIdArray = new ArrayList<Integer>();
        // A missing Count means an empty list; missing per-index keys fall back to site 0 and
        // empty strings.
        int count = mSharedPreferences.getInt(PREF_COUNT, 0);

        mIndexTable = new HashMap<String, Integer>();

        for (int i = 0; i < count; i++) {
            int site = mSharedPreferences.getInt(PREF_COMIC_ID + i, 0);
            String url = mSharedPreferences.getString(PREF_COMIC_URL + i, "");
            String name = mSharedPreferences.getString(PREF_COMIC_NAME + i, "");
            mNameArray.add(name);
            mUrlArray.add(url);
            mSiteIdArray.add(site);
            mIndexTable.put(url, i);
        }

        // Runs after the stored entries are loaded, so imported items land behind them and are
        // then saved by commit.
        checkDeprecatedPreference(context);

    }

    /**
     * When Updated is unset, it appends all deprecated entries, clears the deprecated store and
     * sets Updated. commit runs on every call, so construction always rewrites the file from
     * memory.
     */
    private void checkDeprecatedPreference(Context context) {
        boolean updated = mSharedPreferences.getBoolean(PREF_UPDATED, false);
        if (!updated) {
            // Import deprecated FavoriteManager_deprecated into this
            // FavoriteManager
            FavoriteManager_deprecated fm = new FavoriteManager_deprecated(context);
            if (fm.getCount() > 0) {
                mNameArray.addAll(fm.getNameArray());
                mUrlArray.addAll(fm.getUrlArray());
                mSiteIdArray.addAll(fm.getSiteIdArray());
                // Rebuilding over the whole list gives the imported URLs their new positions, e.g.
                // 2 stored plus 3 imported puts the imported ones at indices 2 to 4.
                for (int i = 0; i < mUrlArray.size(); i++) {
                    mIndexTable.put(mUrlArray.get(i), i);
                }
            }
            fm.clearPref();
            mEditor.putBoolean(PREF_UPDATED, true);
        }
        commit();
    }

    /**
     * Both overloads share sInstance, so once it exists, a Context passed to a later call is
     * ignored.
     */
    public static FavoriteManager getInstance() {
        if (sInstance == null) {
            sInstance = new FavoriteManager(ComicBricks.getContext());
        }
        return sInstance;
    }

    public static FavoriteManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FavoriteManager(context);
        }
        return sInstance;
    }

    /**
     * Check if the url is already in the favorite list
     * 
     * @param url
     *            the url to be checked
     */
    public boolean contains(String url) {
        return mIndexTable.containsKey(url);
    }

    /**
     * Clearing first drops stale indexed keys: after a removal that leaves 4 items, Count becomes
     * 4 and no Name4 is left behind.
     */
    public void commit() {
        mEditor.clear();
        int count = mNameArray.size();
        mEditor.putInt(PREF_COUNT, count);
        for (int i = 0; i < count; i++) {
            mEditor.putInt(PREF_COMIC_ID + i, mSiteIdArray.get(i));
            mEditor.putString(PREF_COMIC_NAME + i, mNameArray.get(i));
            mEditor.putString(PREF_COMIC_URL + i, mUrlArray.get(i));
        }
        mEditor.commit();
    }

    /**
     * Empties the preference file and all in-memory lists and the map at the same time.
     */
    public void clearPref() {
        mEditor.clear();
        mEditor.commit();

        mSiteIdArray.clear();
        mUrlArray.clear();
        mNameArray.clear();
        mIndexTable.clear();
    }

    /**
     * Changes memory only; nothing is saved until commit. The new index is the size before
     * appending, e.g. 0 for an empty list.
     */
    public void add(int siteId, String url, String name) {
        LogUtils.v("Favorite adding: " + url);
        int count = mSiteIdArray.size();
        mSiteIdArray.add(siteId);
        mUrlArray.add(url);
        mNameArray.add(name);
        mIndexTable.put(url, count);
        Log.v(TAG, "Favorate added: " + name + " URL: " + url);
    }

    public int getCount() {
        return mNameArray.size();
    }

    public String getName(int index) {
        return mNameArray.get(index);
    }

    public String getUrl(int index) {
        return mUrlArray.get(index);
    }

    public int getSiteId(int index) {
        return mSiteIdArray.get(index);
    }

    /**
     * Each getter returns a copy, so callers can change the result without touching this manager.
     */
    public ArrayList<String> getNameArray() {
        return new ArrayList<String>(mNameArray);
    }

    public ArrayList<String> getUrlArray() {
        return new ArrayList<String>(mUrlArray);
    }

    public ArrayList<Integer> getSiteIdArray() {
        return new ArrayList<Integer>(mSiteIdArray);
    }

    /**
     * Removing shifts every later entry down by one, so the map is rebuilt rather than patched. An
     * out-of-range index throws from ArrayList.remove. Like add, the change stays in memory until
     * commit.
     */
    public void remove(int location) {
        mNameArray.remove(location);
        mUrlArray.remove(location);
        mSiteIdArray.remove(location);
        mIndexTable.clear();
        int count = mNameArray.size();
        for (int i = 0; i < count; i++) {
            mIndexTable.put(mUrlArray.get(i), i);
        }
    }

    /**
     * An unknown URL is ignored; for a URL stored twice, the entry at the map's last index is the
     * one removed.
     */
    public void remove(String url) {
        Integer index = mIndexTable.get(url);
        if (index != null) {
            remove(index.intValue());
        }
    }

    /**
     * Get XML formated string that represents current favorite list. For file
     * based operations, caller should use exportXmlToFile(File file)
     */
    private String exportXml() {
        // Each favorite becomes <item site='ID' href='URL' >NAME</item>, with URL and name escaped
        // by htmlEncode so quotes, < and & cannot break the markup. importXmlFile reads this same
        // shape back.
        StringBuilder sb = new StringBuilder();
        sb.append("<favorite>\n");
        int count = mNameArray.size();
        for (int i = 0; i < count; i++) {
            sb.append("<item site='");
            sb.append("" + mSiteIdArray.get(i));
            sb.append("' href='");
            sb.append(TextUtils.htmlEncode(mUrlArray.get(i)));
            sb.append("' >");
            sb.append(TextUtils.htmlEncode(mNameArray.get(i)));
            sb.append("</item>\n");
        }
        sb.append("</favorite>\n");
        return sb.toString();
    }

    /**
     * FILE_CACHE has a leading slash for joining to the app's external path; FILE_NAME is joined
     * directly to the comic path, which is expected to end with a slash.
     */
    private static final String FILE_CACHE = "/favorite.xml";
    private static final String FILE_NAME = "favorite.xml";

    /** Get a file copy of current favorites */
    public File getCacheXmlFile() {
        File f = null;
        boolean writeNew;
        // The cache copy is written only when it is missing or its content differs from exportXml,
        // so repeated calls with an unchanged list skip the write.
        String path = FileUtils.getExtAppPath(ComicBricks.getContext().getPackageName()) + FILE_CACHE;
        f = new File(path);
        if (!f.exists()) {
            // Need to create a file copy first
            writeNew = true;
        } else {
            writeNew = false;
            String s = exportXml();
            try {
                // The whole file is read for the comparison. If reading fails, the trace is
                // printed, writeNew stays false and the existing file is returned as is.
                byte[] data = new byte[(int) f.length()];
                FileInputStream fi = new FileInputStream(f);
                DataInputStream di = new DataInputStream(fi);
                di.readFully(data);
                di.close();
                String old = new String(data);
                if (!s.equals(old)) {
                    // in-memory list and old file differs, replace file
                    writeNew = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (writeNew) {
            exportXmlToFile(f);
        }

        return f;
    }

    /**
     * Get the default "favorite.xml" file, placed at default comic storage
     * folder.
     * 
     * @return a file object that mapped to default xml file. Note that there is
     *         no guarantee that the file actually exists.
     */
    public File getDefaultXmlFile() {
        // No existence check is made; the result is simply the comic path followed by
        // favorite.xml.
        String path = AppPreferences.getInstance(ComicBricks.getInstance()).getComicPath();
        File f = new File(path + FILE_NAME);
        return f;
    }

    public String getXmlFileName() {
        return FILE_NAME;
    }

    /** create an empty file for default xml file. */
    public File createDefaultXmlFile() {
        // Any existing file is deleted first, so the result is empty. A failed create is only
        // printed, and the File is returned anyway.
        File file = getDefaultXmlFile();
        file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Export current favorite contents to a file.<br>
     * Note that: you may need to get permission for write-external-storage, or
     * the write operation won't take effect
     * 
     * @param file
     * @return true if exported successfully, false if fails
     */
    public boolean exportXmlToFile(File file) {
        // Written as UTF-8. The stream closes in finally, and true is returned only if both the
        // write and the close succeed.
        String s = getInstance().exportXml();

        try {
            FileOutputStream fo = new FileOutputStream(file);
            DataOutputStream dos = new DataOutputStream(fo);
            try {
                dos.write(EncodingUtils.getBytes(s, "UTF8"));
            } finally {
                dos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Import an existing XML file into genric favorite library<br>
     * Note that: you may need to get permission for read-external-storage, or
     * the read operation won't take effect
     * 
     * @param file
     *            file to import
     * @return true if at least one item was imported, replacing the previous
     *         favorite list
     */
    public boolean importXmlFile(File file) {
        // clear becomes true only when the first valid item is met, so a file with no usable items
        // leaves the current list alone and returns false.
        boolean clear = false;
        if (file != null && file.exists()) {
            try {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();
                // never resolve external entities
                builder.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                Document dom = builder.parse(file);
                // Only the first <favorite> element is used, and only its direct children named
                // item are read; other nodes are skipped.
                NodeList rootNodes = dom.getElementsByTagName("favorite");
                if (rootNodes != null) {
                    Node root = rootNodes.item(0);
                    NodeList childs = root != null ? root.getChildNodes() : null;
                    if (childs != null) {
                        int count = 0;
                        for (int i = 0; i < childs.getLength(); i++) {
                            Node node = childs.item(i);
                            String name = node.getNodeName();
                            if (name.equals("item")) {
                                NamedNodeMap attrs = node.getAttributes();
                                // Items without both href and site are skipped; the name is the
                                // element's full text content.
                                if (attrs != null && attrs.getNamedItem("href") != null && attrs.getNamedItem("site") != null) {
                                    // get child node's URL + siteID + NAME
                                    String url = attrs.getNamedItem("href").getTextContent();
                                    String sid = attrs.getNamedItem("site").getTextContent();
                                    String n = node.getTextContent();
                                    try {
                                        // An item whose site is not an integer, e.g. site='x', is
                                        // skipped with a printed trace and does not trigger the
                                        // clear.
                                        int iid = Integer.parseInt(sid);
                                        // The old list is cleared lazily on the first good item,
                                        // so a file with no usable entries does not wipe the
                                        // favorites.
                                        if (count == 0) {
                                            clearPref();
                                            clear = true;
                                        }
                                        add(iid, url, n);
                                        count++;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        // Saves the imported entries. This also runs when no item was valid, and
                        // then it rewrites the unchanged list.
                        commit();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return clear;
    }
}
