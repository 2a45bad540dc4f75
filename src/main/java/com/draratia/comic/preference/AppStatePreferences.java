/*
 * Holds small app-wide state in the private "AppState" preference file: which main-list groups are
 * expanded, the current screen, the agreement flag and the orientation lock. A lazily created
 * singleton keeps the preferences and one shared Editor. Every setter writes through that editor
 * and commits at once.
 */
package com.draratia.comic.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratia.comic.ComicBricks;

/** Manage data in SharedPreferences to remember app's current states. */
public class AppStatePreferences {

    /**
     * Screen codes stored under currentScreen; getCurrentScreen returns STATE_LOCAL when nothing
     * has been saved yet.
     */
    public static final int STATE_ONLINE = 0;

    public static final int STATE_FAVORITE = 1;

    public static final int STATE_LOCAL = 2;

    private static final boolean DEFAULT_HOME_LIST_EXPANDED = true;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private static AppStatePreferences sInstance;

    /**
     * The file is opened through the application context, and the constructor keeps no Context of
     * its own.
     */
    private AppStatePreferences(Context context) {
        Context appContext = context.getApplicationContext();
        mSharedPreferences = appContext.getSharedPreferences("AppState", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Both overloads share sInstance, so once it exists, a Context passed to a later call is
     * ignored.
     */
    public static AppStatePreferences getInstance() {
        if (sInstance == null) {
            sInstance = new AppStatePreferences(ComicBricks.getContext());
        }
        return sInstance;
    }

    public static AppStatePreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppStatePreferences(context);
        }
        return sInstance;
    }

    /**
     * Removes every key in the file, including the agreement flag and the saved screen.
     */
    public void clearPref() {
        mEditor.clear();
        mEditor.commit();
    }

    /**
     * One key per position, e.g. position 3 reads mainListExpanded3; positions never saved count
     * as expanded.
     */
    public boolean isMainListExpanded(int position) {
        return mSharedPreferences.getBoolean("mainListExpanded" + position, DEFAULT_HOME_LIST_EXPANDED);
    }

    public void setMainListExpanded(int position, boolean expanded) {
        mEditor.putBoolean("mainListExpanded" + position, expanded);
        mEditor.commit();
    }

    public void setCurrentScreen(int state) {
        mEditor.putInt("currentScreen", state);
        mEditor.commit();
    }

    public int getCurrentScreen() {
        return mSharedPreferences.getInt("currentScreen", STATE_LOCAL);
    }

    public boolean isAgreementAccepted() {
        return mSharedPreferences.getBoolean("isAgreementAccepted", false);
    }

    public void setAgreementAccepted(boolean accepted) {
        mEditor.putBoolean("isAgreementAccepted", accepted);
        mEditor.commit();
    }

    public boolean isOrientationLocked() {
        return mSharedPreferences.getBoolean("isOrientationLocked", false);
    }

    public void setOrientationLocked(boolean locked) {
        mEditor.putBoolean("isOrientationLocked", locked);
        mEditor.commit();
    }

}
