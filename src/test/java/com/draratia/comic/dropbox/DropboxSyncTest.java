/*
 * Drives the home and the settings through their lifecycle with ActivityControllers: linking
 * Dropbox in the settings makes the resumed home import favorite.xml from a temporary folder and
 * write the favourites back there on pause, and unlinking stops that writing. The folder's path is
 * handed over through a system property set for each test.
 */
package com.draratia.comic.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TwoLineListItem;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.preference.FavoriteManager;
import com.draratia.comic.preference.MainPreferenceActivity;
import com.draratia.comic.preference.SettingsTest;
import com.draratia.comic.ui.HomeTest;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.widget.Workspace;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Linked in the settings, the home syncs the favourites with Dropbox on pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class DropboxSyncTest {
	@Rule
	public TemporaryFolder mRemote = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestApp.freshProcess();
		System.setProperty("dropbox.standin.dir", mRemote.getRoot().getPath());
	}

	@After
	public void tearDown() {
		// Cleared so the property does not carry into later tests in the same JVM.
		System.clearProperty("dropbox.standin.dir");
	}

	private static String remoteFavorites(File remote) throws Exception {
		// Decoded as UTF-8 so the CJK titles can be matched.
		return new String(Files.readAllBytes(remote.toPath()), "UTF-8");
	}

	@Test
	public void linkedHomeImportsAndUploadsFavourites() throws Exception {
		File remote = mRemote.newFile("favorite.xml");
		FileWriter out = new FileWriter(remote);
		out.write("<favorite>\n<item site='0' href='http://dm.99manga.com/comic/2/' >火影忍者</item>\n</favorite>\n");
		out.close();

		ActivityController<WorkspaceMainActivity> home = HomeTest.startHome();
		final ListView favorites = (ListView) ((Workspace) home.get().findViewById(R.id.workspace)).getScreenAt(0);
		shadowOf(home.get()).clickMenuItem(R.id.menu_preference);
		// Paused and stopped by hand, as the system would do when the settings cover the home.
		home.pause().stop();
		ActivityController<MainPreferenceActivity> settings = Robolectric.buildActivity(MainPreferenceActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup();
		// The click returns the preference still titled link_dropbox; only the pause and resume
		// that follow switch it to unlink_dropbox.
		assertEquals(settings.get().getString(R.string.link_dropbox),
				SettingsTest.click(settings.get(), "linkDropbox").getTitle().toString());
		settings.pause().resume();
		assertEquals(settings.get().getString(R.string.unlink_dropbox), settings.get().findPreference("linkDropbox").getTitle().toString());
		settings.pause().stop().destroy();

		home.restart().resume();
		// Restarting and resuming the linked home brings in the remote file; waitFor polls until
		// its one favourite is loaded.
		HomeTest.waitFor(() -> FavoriteManager.getInstance().getCount() == 1);
		assertEquals("火影忍者", ((TwoLineListItem) favorites.getAdapter().getView(0, null, favorites)).getText1().getText().toString());

		FavoriteManager.getInstance().add(2, "http://mh.99770.cc/comic/21/", "獵人");
		FavoriteManager.getInstance().commit();
		home.pause();
		// Pausing the linked home writes the favourites out; the remote then holds the added title
		// as well as the imported one.
		HomeTest.waitFor(() -> remoteFavorites(remote).contains("獵人"));
		assertTrue(remoteFavorites(remote).contains("火影忍者"));

		shadowOf(home.get()).clickMenuItem(R.id.menu_preference);
		home.stop();
		// Builds the settings the home asked for without keeping a controller for them.
		MainPreferenceActivity unlink = (MainPreferenceActivity) TestApp.next(home.get());
		assertEquals(unlink.getString(R.string.link_dropbox), SettingsTest.click(unlink, "linkDropbox").getTitle().toString());
		assertFalse(DropBoxController.getInstance(unlink).checkLogInStatus());
		home.restart().resume();
		FavoriteManager.getInstance().remove(0);
		FavoriteManager.getInstance().commit();
		home.pause();
		// With no link, pausing writes nothing: after 200 ms the remote file still holds 火影忍者, as
		// it did before the removal.
		TestApp.settle(200);
		assertTrue(remoteFavorites(remote).contains("火影忍者"));
	}
}
