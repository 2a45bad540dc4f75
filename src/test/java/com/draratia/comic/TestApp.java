package com.draratia.comic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.draratia.comic.preference.AppStatePreferences;

/** Test set-up: a fresh process with a mounted card, and the way the app moves between screens. */
public final class TestApp {
	private static final String[][] SINGLETONS = {
		{ "com.draratia.comic.preference.AppPreferences", "sInstance" },
		{ "com.draratia.comic.preference.AppStatePreferences", "sInstance" },
		{ "com.draratia.comic.preference.GalleryStatePreferences", "sInstance" },
		{ "com.draratia.comic.preference.FavoriteManager", "sInstance" },
		{ "com.draratia.comic.preference.UpdateManager", "sInstance" },
		{ "com.draratia.comic.ComicBricksApi", "sInstance" },
		{ "com.draratia.comic.dropbox.DropBoxController", "sInstance" },
		{ "com.draratia.comic.net.DownloadManager", "sInstance" },
		{ "com.draratia.comic.net.DownloadManager", "sFrontTaskDownloader" },
		{ "com.draratia.comic.util.BitmapManager", "sManager" },
		{ "com.draratia.comic.ui.activity.BaseMainActivity", "sFavoriteSyncTask" },
	};

	/**
	 * Starts as a new process would: the app's singletons are dropped, the card is mounted, the
	 * comic folder lies on it and the disclaimer is accepted.
	 * 
	 * @return the comic folder
	 */
	public static File freshProcess() throws Exception {
		for (String[] singleton : SINGLETONS) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		Field shown = Class.forName("com.draratia.comic.ui.activity.BaseMainActivity").getDeclaredField("sHasShownUpdateDialog");
		shown.setAccessible(true);
		shown.set(null, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File comic = new File(Environment.getExternalStorageDirectory(), "comic");
		comic.mkdirs();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("comicPath", comic.getPath() + "/").commit();
		AppStatePreferences.getInstance(RuntimeEnvironment.getApplication()).setAgreementAccepted(true);
		return comic;
	}

	/** Builds and shows the activity an intent names, as the system does on startActivity. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Lets background work finish and runs what it posted to the main thread. */
	public static void settle(int millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
