package com.draratia.comic.parser.vol;

import android.content.Context;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.VolumeListLoader;
import com.draratia.comic.parser.data.VolumeListData;
import com.draratia.comic.parser.data.WebVolumeListData;
import com.draratia.comic.util.LogUtils;
import com.draratia.comic.util.NetUtils;
import com.draratia.comic.util.RegExpUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * Generic volume list parser whose page filter and item regex are looked up by site ID in
 * ComicManager.data.
 */
public class WebVolumeListLoader extends VolumeListLoader {

    private static final String TAG = "VolumeListParser";
    private final int mSiteId;

    /**
     * @param siteId
     *            site identify number
     */
    public WebVolumeListLoader(int siteId) {
        // The site ID selects the regex set, so it must be a valid index into ComicManager.data.
        mSiteId = siteId;
    }

    @Override
    public VolumeListData getVolumeListData(String url, String name) {
        // Sites that don't override this method are fetched as GBK with no extra headers.
        return getVolumeListData(ComicBricks.getContext(), mSiteId, name, url, "GBK");
    }

    /**
     * Load a specific web page and extract URL of volumes and descriptive name
     * of all the volumes in that page. The returned VolumeListData is designed
     * to expose the information to caller.
     * 
     * @param baseContext
     *            application context
     * @param siteId
     *            the ID of the data to be used to determine how the page is
     *            loaded and parse
     * @param comicName
     *            comic name
     * @param url
     *            the URL to be loaded
     * @param encode
     *            encoding of target web page
     * 
     * @param header
     *            {@link org.apache.http.Header} to be added to the http get
     *            request
     * @return the parsed volume list, or null if no volume was found
     */
    protected static VolumeListData getVolumeListData(Context baseContext, int siteId, String comicName, String url,
            String encode, Header... header) {

        WebVolumeListData dataObject = new WebVolumeListData(siteId, url, comicName);
        String data = NetUtils.performHttpGetRequest(url, encode, header);

        Pattern pattern;

        // The optional filter narrows the page to one section first, so the item regex can't match
        // links elsewhere on the page.
        if (ComicManager.data[siteId].volumeFilter) {
            pattern = Pattern.compile(ComicManager.data[siteId].volumeFilterRegexp);

            /**
             * Find and extract the desired part of HTML page to operate on. You
             * usually filter <select> or <table> section in the page and keep
             * the filtered result.
             */
            Matcher matcher = pattern.matcher(data);
            if (matcher.find()) {
                // Group 1 of the filter regex must capture the section to keep.
                data = matcher.group(1);
            } else {
                // If the filter doesn't match, parsing goes on over the whole page instead of
                // giving up.
                LogUtils.e("Filter contents failed :" + pattern.toString() + " At: " + url);
            }
        }

        LogUtils.v(TAG, "Parsing items: " + url);

        /**
         * Find the list of items for volume list. You usually find a location
         * number and descriptive name for each volume in a table structure.
         */
        pattern = Pattern.compile(ComicManager.data[siteId].volumeRegexp, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(data);
        while (matcher.find()) {
            // Group 3 may hold markup, so tags are stripped to leave plain text.
            String name = RegExpUtil.stripHTMLTag(matcher.group(3));
            dataObject.add(name, (matcher.group(1)));
        }

        // Initialise only after every item has been added.
        dataObject.init(baseContext);

        // An empty list is reported as null, so callers can't tell an empty page from a page the
        // regex didn't match.
        if (dataObject.size() < 1) {
            dataObject = null;
        }

        return dataObject;
    }
}
