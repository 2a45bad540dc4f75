/*
 * Fetches a comic's volume list from the site registered as ComicManager.SID_DM5. It passes the
 * page through the shared WebVolumeListLoader parser with GBK decoding and one fixed Cookie
 * header.
 */
package com.draratia.comic.parser.vol;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.data.VolumeListData;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class VolumeListLoaderForDm5 extends WebVolumeListLoader {
    /** encoding for dm5.com is GBK */
    public static final String ENCODE = "GBK";

    private static final int SID = ComicManager.SID_DM5;

    /** 请求后台页面的请求头 */
    public static final Header HEADER1 = new BasicHeader("Cookie", "isAdult=1;");

    public VolumeListLoaderForDm5() {
        super(SID);
    }

    @Override
    public VolumeListData getVolumeListData(String url, String name) {
        // The header goes in as the helper's varargs argument, so every volume-list request for
        // this site carries the cookie.
        return getVolumeListData(ComicBricks.getContext(), SID, name, url, ENCODE, HEADER1);
    }

}
