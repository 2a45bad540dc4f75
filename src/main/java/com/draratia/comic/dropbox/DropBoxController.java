package com.draratia.comic.dropbox;

import android.app.Activity;
import android.content.Context;

import com.draratia.comic.preference.FavoriteManager;

import java.io.File;
import java.io.IOException;

import stubs.dropbox.DropboxStandIn;

/**
 * Links the app to a Dropbox account and keeps the favorites file in step with the copy kept
 * there: the newer of the two wins.
 */
public class DropBoxController {
	private static final String REMOTE_FAVORITE = "favorite.xml";

	private static DropBoxController sInstance;

	private DropboxStandIn mDropbox;
	private boolean mLoggedIn;

	public static DropBoxController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DropBoxController(context.getApplicationContext());
		}
		return sInstance;
	}

	private DropBoxController(Context context) {
		mDropbox = new DropboxStandIn(context);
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
	 * Uploads the local favorites when they are newer than the remote copy, otherwise downloads
	 * the remote copy over them.
	 * 
	 * @return the synchronized file to import, or null when the sync failed
	 */
	public File synchronizeFavorite() {
		File local = FavoriteManager.getInstance().getCacheXmlFile();
		try {
			if (mDropbox.lastModified(REMOTE_FAVORITE) > local.lastModified()) {
				mDropbox.download(REMOTE_FAVORITE, local);
			} else {
				mDropbox.upload(REMOTE_FAVORITE, local);
			}
			return local;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
