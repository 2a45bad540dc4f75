package com.draratia.comic.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Manage data in SharedPreferences in which the user preference is saved. */
public class AppPreferences {
    /** Whether to auto-clear cache or not. */
    static final String KEY_AUTO_CLEAR_CACHE = "autoClearCache";

    /**
     * Default value of auto clear cache
     * 
     * @see #KEY_AUTO_CLEAR_CACHE
     */
    static final boolean DEFAULT_AUTO_CLEAR_CACHE = true;

    /** If we display notification on new upgrade. */
    static final String KEY_SHOW_UPDATE_NOTIFICATION = "showUpdateNotification";

    /** Default value of default reading direction */
    public static final boolean DEFAULT_READING_DIRECTION = false;

    /** Default value of default initial scale type */
    public static final int DEFAULT_INIT_SCALE_TYPE = 0;

    private SharedPreferences mSharedPreferences;

    private static AppPreferences sInstance;

    private AppPreferences(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Lazy singleton with no locking. The context passed on the first call is the one kept for
     * good.
     */
    public static AppPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppPreferences(context);
        }
        return sInstance;
    }

    /** Get default reading direction */
    public boolean getDefaultReadingDirection() {
        return mSharedPreferences.getBoolean("readingDirection", DEFAULT_READING_DIRECTION);
    }

    /** Get default initial scale type, stored as text */
    public int getDefaultInitScaleType() {
        // The value is stored as text, for example "0". Text that isn't a number makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(mSharedPreferences.getString("initScaleType", "0"));
    }

    /** Get comic saved path */
    public String getComicPath() {
        // Callers add file names straight onto this path, so it must end in "/". For example,
        // "/sdcard/comic/" + "favorite.xml".
        return mSharedPreferences.getString("comicPath", "/sdcard/comic/"); // 这里的path尾巴必须有"/"，不然后面存储会出错。
    }

    public boolean isAutoClearCache() {
        return mSharedPreferences.getBoolean(KEY_AUTO_CLEAR_CACHE, DEFAULT_AUTO_CLEAR_CACHE);
    }

    public boolean isWebSiteEnabled(int siteId) {
        // "%2d" pads with a space rather than a zero, so site 5 gives "isSiteEnabled 5" and site
        // 12 gives "isSiteEnabled12". Readers and writers must use the same format.
        String idx = String.format("%2d", siteId);
        // Sites are disabled until they are turned on explicitly.
        return mSharedPreferences.getBoolean("isSiteEnabled" + idx, false);
    }

    public void setWebSiteEnabled(int siteId, boolean enabled) {
        String idx = String.format("%2d", siteId);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isSiteEnabled" + idx, enabled);
        // commit() writes synchronously, so the new value is on disk when this method returns.
        editor.commit();
    }

    public boolean showUpdateNotification() {
        return mSharedPreferences.getBoolean(KEY_SHOW_UPDATE_NOTIFICATION, true);
    }

    public void setShowUpdateNotification(boolean display) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_SHOW_UPDATE_NOTIFICATION, display);
        editor.commit();
    }
}
