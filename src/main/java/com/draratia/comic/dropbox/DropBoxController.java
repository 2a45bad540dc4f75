package com.draratia.comic.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.draratia.comic.preference.FavoriteManager;

import java.io.File;
import java.io.IOException;

import stubs.dropbox.DropboxStandIn;

/**
 * Links the app to a Dropbox account and keeps the favorites file in step with the copy kept
 * there: a remote copy changed since the last sync wins, otherwise the local one is uploaded.
 */
public class DropBoxController {
	private static final String REMOTE_FAVORITE = "favorite.xml";
	private static final String KEY_REMOTE_MODIFIED = "remoteModified";

	private static DropBoxController sInstance;

	private DropboxStandIn mDropbox;
	private SharedPreferences mPreferences;
	private boolean mLoggedIn;

	public static DropBoxController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DropBoxController(context.getApplicationContext());
		}
		return sInstance;
	}

	private DropBoxController(Context context) {
		mDropbox = new DropboxStandIn(context);
		mPreferences = context.getSharedPreferences("DropBox", Context.MODE_PRIVATE);
		mLoggedIn = mDropbox.isLinked();
	}

	/** Refreshes the login state, finishing a link started by logIn, and returns it. */
	public boolean checkLogInStatus() {
		mLoggedIn = mDropbox.isLinked();
		return mLoggedIn;
	}

	public boolean isLoggedIn() {
		return mLoggedIn;
	}

	public void logIn(Activity activity) {
		mDropbox.link(activity);
	}

	public void logOut() {
		mDropbox.unlink();
		mLoggedIn = false;
	}

	/**
	 * Downloads the remote copy over the local favorites when it changed since the last sync (a
	 * new device takes the list it finds), otherwise uploads the local favorites.
	 * 
	 * @return the synchronized file to import, or null when the sync failed
	 */
	public File synchronizeFavorite() {
		File local = FavoriteManager.getInstance().getCacheXmlFile();
		try {
			if (mDropbox.lastModified(REMOTE_FAVORITE) > mPreferences.getLong(KEY_REMOTE_MODIFIED, 0)) {
				mDropbox.download(REMOTE_FAVORITE, local);
			} else {
				mDropbox.upload(REMOTE_FAVORITE, local);
			}
			mPreferences.edit().putLong(KEY_REMOTE_MODIFIED, mDropbox.lastModified(REMOTE_FAVORITE)).commit();
			return local;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
