/*
 * Reads per-comic viewer state from the private "GalleryState" file: reading direction, initial
 * scale type and page, each stored under a prefix plus a key given by the caller. A missing
 * direction or scale falls back to the user defaults in AppPreferences, and a missing page falls
 * back to 1. The lazily created singleton only reads and clears this file.
 */
package com.draratia.comic.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** Manage data in SharedPreferences for Gallery instance. */
public class GalleryStatePreferences {

    private AppPreferences mAppPreferences;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private static GalleryStatePreferences sInstance;

    /**
     * The AppPreferences singleton is fetched once and reused to supply the fallback defaults.
     */
    private GalleryStatePreferences(Context context) {
        mAppPreferences = AppPreferences.getInstance(context);
        mSharedPreferences = context.getSharedPreferences("GalleryState", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static GalleryStatePreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GalleryStatePreferences(context);
        }
        return sInstance;
    }

    public void clearPref() {
        mEditor.clear();
        mEditor.commit();
    }

    public boolean getReadingDirection(String key) {
        return mSharedPreferences.getBoolean("Direction" + key, mAppPreferences.getDefaultReadingDirection());
    }

    public int getInitScaleType(String key) {
        return mSharedPreferences.getInt("Scale" + key, mAppPreferences.getDefaultInitScaleType());
    }

    public int getPage(String key) {
        return mSharedPreferences.getInt("Page" + key, 1);
    }

    /**
     * Only the Scale key is checked, e.g. "abc" looks for Scaleabc, so a saved direction or page
     * alone does not count.
     */
    public boolean havePreferences(String key) {
        return mSharedPreferences.contains("Scale" + key);
    }

}
