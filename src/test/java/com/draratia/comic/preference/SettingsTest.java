/*
 * Drives the settings screen through its list rows and checks what AppPreferences, FileUtils,
 * GalleryState, UpdateManager's dialogs and FavoriteManager report afterward. openSettings and
 * click are public static helpers that UpdateTest reuses. Each test begins with
 * TestApp.freshProcess, and the File it returns is kept as the comic folder where favourites are
 * exported and read back. Every click is followed by TestApp.settle or HomeTest.waitFor before the
 * asserts run.
 */
package com.draratia.comic.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.ui.HomeTest;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.widget.ImageGallery;
import com.draratia.comic.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.sites.SiteServer;

/** The settings screen, reached from the home's options menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Comic folder returned by freshProcess. exportFavorite writes favorite.xml here, and the
	 * import test writes its own favorite.xml here.
	 */
	private File mComic;

	@Before
	public void setUp() throws Exception {
		mComic = TestApp.freshProcess();
	}

	/**
	 * Opens the home screen, picks the settings menu item and casts the next started activity to
	 * MainPreferenceActivity. The cast throws if the menu starts anything else.
	 */
	public static MainPreferenceActivity openSettings() throws Exception {
		WorkspaceMainActivity home = HomeTest.startHome().get();
		shadowOf(home).clickMenuItem(R.id.menu_preference);
		MainPreferenceActivity settings = (MainPreferenceActivity) TestApp.next(home);
		TestApp.settle(0);
		return settings;
	}

	/** Clicks the preference's row in the settings list. */
	@SuppressWarnings("deprecation")
	public static Preference click(PreferenceActivity settings, String key) throws Exception {
		// findPreference gives null for an unknown key, and the method then returns null.
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		// Rows are matched by identity (==) against the Preference object, not by key or title.
		// Each matching row is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				// The row view comes fresh from getView, and its position is passed as the id as
				// well.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		TestApp.settle(0);
		return preference;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsChangeWhatTheAppReads() throws Exception {
		MainPreferenceActivity settings = openSettings();
		AppPreferences pref = AppPreferences.getInstance(settings);
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();

		// The typed path must be confirmed with the dialog's positive button before the app reads
		// it. The value is stored as typed, including the trailing slash, and it also becomes the
		// summary.
		EditTextPreference path = (EditTextPreference) click(settings, "comicPath");
		path.getEditText().setText(sd + "/manga/");
		((AlertDialog) path.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.settle(0);
		assertEquals(sd + "/manga/", pref.getComicPath());
		assertEquals(sd + "/manga/", path.getSummary());
		// The defaultValue row resets the path to the external storage root plus "/Comic/", which
		// is also what createComicPath returns.
		click(settings, "defaultValue");
		assertEquals(sd + "/Comic/", pref.getComicPath());
		assertEquals(sd + "/Comic/", FileUtils.createComicPath(settings));

		// A file is placed in the app's external cache so that clearCache has something to delete.
		// The wait also needs the latest dialog to have closed.
		final File cached = new File(FileUtils.getExtAppCachePath(settings.getPackageName()), "page.jpg");
		cached.createNewFile();
		click(settings, "clearCache");
		HomeTest.waitFor(() -> !cached.exists() && !ShadowDialog.getLatestDialog().isShowing());
		// After one click on autoClearCache, the app reads false.
		click(settings, "autoClearCache");
		assertFalse(pref.isAutoClearCache());

		// A saved gallery state for "/Vol 01/" gives clearRecord a record to remove. The wait ends
		// when reading it back gives null.
		new ImageGallery.GalleryState(3, null, true, "Vol 01", 1).saveToPref(settings, "/Vol 01/");
		click(settings, "savePageState");
		assertFalse(ImageGallery.GalleryState.isAutoRecordPage(settings));
		click(settings, "clearRecord");
		HomeTest.waitFor(() -> ImageGallery.GalleryState.getGalleryState(settings, "/Vol 01/") == null);

		// One click sets the reading direction to right: getDefaultReadingDirection turns true and
		// the summary shows the readingdirectionright string.
		Preference direction = click(settings, "readingDirection");
		assertTrue(pref.getDefaultReadingDirection());
		assertEquals(settings.getString(R.string.readingdirectionright), direction.getSummary());
		Preference scale = click(settings, "initScaleType");
		// List item 2 is stored as scale type 2 and shown as "Fit height".
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		TestApp.settle(0);
		assertEquals(2, pref.getDefaultInitScaleType());
		assertEquals("Fit height", scale.getSummary());
		// "/Vol 02/" has no saved state, so it takes the new defaults: direction true and scale
		// type 2.
		ImageGallery.GalleryState unread = new ImageGallery.GalleryState(settings, "/Vol 02/");
		assertTrue(unread.getReadDirection());
		assertEquals(2, GalleryStatePreferences.getInstance(settings).getInitScaleType("/Vol 02/"));

		click(settings, "showUpdateNotification");
		assertFalse(pref.showUpdateNotification());

		// The stub server answers the update check here and reports no newer version.
		SiteServer.start();
		// Counting the shown dialogs first makes get(shown) the first dialog the check opens. That
		// dialog must be a ProgressDialog that has closed by the time the "no update" alert is
		// latest.
		int shown = ShadowDialog.getShownDialogs().size();
		click(settings, "checkUpdate");
		HomeTest.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog spinner = ShadowDialog.getShownDialogs().get(shown);
		assertTrue(spinner instanceof ProgressDialog && !spinner.isShowing());
		assertEquals(settings.getString(R.string.no_update_avaliable),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** Export writes favorite.xml into the comic folder; import brings the same list back. */
	@Test
	public void exportedFavouritesImportBack() throws Exception {
		// The favourites are committed before the settings screen opens, so the export sees all
		// three entries.
		FavoriteManager favorites = FavoriteManager.getInstance();
		favorites.add(0, "http://dm.99manga.com/comic/1/", "海賊王");
		favorites.add(4, "http://www.dm5.com/manhua-huoyingrenzhe/", "火影忍者");
		favorites.add(1, "http://www.99comic.com/comic/12/?s=2&p=1", "Tom & Jerry");
		favorites.commit();
		MainPreferenceActivity settings = openSettings();

		click(settings, "exportFavorite");
		// The toast is the export_to_file_ string followed by the file's absolute path in the
		// comic folder.
		File xml = new File(mComic, "favorite.xml");
		assertEquals(settings.getString(R.string.export_to_file_) + xml.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// Snapshot of the three parallel lists (names, URLs, site ids) taken right after the
		// export.
		List<?>[] exported = { favorites.getNameArray(), favorites.getUrlArray(), favorites.getSiteIdArray() };
		// Changing the list after the export shows that import replaces it. 海賊王 is removed and 獵人
		// is added, and after the import the lists equal the snapshot again, 海賊王 included.
		favorites.remove(0);
		favorites.add(2, "http://mh.99770.cc/comic/21/", "獵人");
		favorites.commit();

		click(settings, "importFavorite");
		assertEquals(settings.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(exported), Arrays.asList(favorites.getNameArray(), favorites.getUrlArray(), favorites.getSiteIdArray()));
		assertTrue(favorites.contains("http://dm.99manga.com/comic/1/"));
	}

	/** A file with no item that has a numeric site, or no file at all, leaves the list as it was. */
	@Test
	public void importWithoutUsableItemsKeepsTheList() throws Exception {
		FavoriteManager favorites = FavoriteManager.getInstance();
		favorites.add(1, "http://www.99comic.com/comic/11/", "死神");
		favorites.commit();
		MainPreferenceActivity settings = openSettings();

		// With no favorite.xml yet, the import reports import_failed.
		click(settings, "importFavorite");
		assertEquals(settings.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
		FileWriter out = new FileWriter(new File(mComic, "favorite.xml"));
		// None of the three entries counts: the first has the non-numeric site 'x', the second is
		// not an item element, and the third has no site at all.
		out.write("<favorite>\n<item site='x' href='http://a/' >A</item>\n<other site='2' href='http://b/' >B</other>\n<item href='http://c/' >C</item>\n</favorite>\n");
		out.close();
		click(settings, "importFavorite");
		assertEquals(settings.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
		// After the failed import, the list still holds only 死神.
		assertEquals(1, favorites.getCount());
		assertEquals("死神", favorites.getName(0));
	}
}
