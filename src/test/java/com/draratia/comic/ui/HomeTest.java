/*
 * Drives the home screen the way a user does. startHome follows the launcher intent through the
 * entry activity to the workspace activity. animate advances the main looper's clock, and waitFor
 * lets background work run, so the assertions see settled state. The first test walks the empty
 * screens, the menu and cache clearing across two process starts. The second checks how stored
 * screen codes map to workspace indices through pause and resume.
 */
package com.draratia.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.main;
import com.draratia.comic.preference.AppStatePreferences;
import com.draratia.comic.preference.MainPreferenceActivity;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.phone.DownloadManagerActivity;
import com.draratia.comic.ui.widget.Workspace;
import com.draratia.comic.util.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home: its empty screens, the options menu, auto clear cache, the remembered screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		TestApp.freshProcess();
	}

	/** Launcher to home, as the user starts the app. */
	public static ActivityController<WorkspaceMainActivity> startHome() {
		// The launcher intent goes to the entry activity main, and the intent it starts next is
		// the home's, which is then built and put through setup.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.draratia.comic");
		main entry = TestApp.start(main.class, launch);
		Intent home = shadowOf(entry).getNextStartedActivity();
		ActivityController<WorkspaceMainActivity> controller = Robolectric.buildActivity(WorkspaceMainActivity.class, home).setup();
		// Lets any workspace scroll finish before callers read the current screen.
		animate();
		return controller;
	}

	public static void animate() {
		// Runs main-looper messages due within two seconds of the paused clock, so delayed posts
		// such as screen scrolls complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Lets background work run until the condition holds (at most about five seconds). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 250 rounds of settle(20), about five seconds; the last call fails the test if
		// the condition still does not hold.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			TestApp.settle(20);
		}
		assertTrue(condition.call());
	}

	private static Workspace workspace(WorkspaceMainActivity home) {
		return (Workspace) home.findViewById(R.id.workspace);
	}

	@Test
	public void emptyScreensLeadOnMenuOpensScreensAndTheLastScreenIsRemembered() throws Exception {
		ActivityController<WorkspaceMainActivity> controller = startHome();
		WorkspaceMainActivity home = controller.get();
		Workspace workspace = workspace(home);
		// The home opens on screen 1, the local shelf, whose first row leads to the preferences
		// while the shelf is empty.
		assertEquals(1, workspace.getCurrentScreen());
		ListView shelf = (ListView) workspace.getScreenAt(1);
		shelf.performItemClick(shelf.getAdapter().getView(0, null, shelf), 0, 0);
		assertTrue(TestApp.next(home) instanceof MainPreferenceActivity);
		shadowOf(home).clickMenuItem(R.id.menu_download_manager);
		assertTrue(TestApp.next(home) instanceof DownloadManagerActivity);
		shadowOf(home).clickMenuItem(R.id.menu_preference);
		assertTrue(TestApp.next(home) instanceof MainPreferenceActivity);

		ListView favorites = (ListView) workspace.getScreenAt(0);
		favorites.performItemClick(favorites.getAdapter().getView(0, null, favorites), 0, 0);
		animate();
		assertEquals(2, workspace.getCurrentScreen());
		// A file placed in the external cache is removed after stop while auto clear cache has its
		// default value; the removal runs in the background, hence waitFor.
		File cached = new File(FileUtils.getExtAppCachePath(home.getPackageName()), "page.jpg");
		cached.createNewFile();
		controller.pause().stop();
		waitFor(() -> !cached.exists());
		controller.destroy();

		TestApp.freshProcess();
		// Written after the fresh start and before the home is built, so the second home reads
		// auto clear cache as off.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("autoClearCache", false).commit();
		controller = startHome();
		assertEquals(2, workspace(controller.get()).getCurrentScreen());
		cached.createNewFile();
		controller.pause().stop();
		TestApp.settle(300);
		assertTrue(cached.exists());
	}

	/** The stored screen code is not the workspace index: favourites 1, shelf 2, online 0. */
	@Test
	public void screenCodesMapToWorkspaceScreens() throws Exception {
		ActivityController<WorkspaceMainActivity> controller = startHome();
		Workspace workspace = workspace(controller.get());
		AppStatePreferences state = AppStatePreferences.getInstance();
		int[][] screens = { { 0, AppStatePreferences.STATE_FAVORITE }, { 1, AppStatePreferences.STATE_LOCAL },
				{ 2, AppStatePreferences.STATE_ONLINE } };
		// Paused first so that each resume reads the code just stored.
		controller.pause();
		for (int[] screen : screens) {
			state.setCurrentScreen(screen[1]);
			controller.resume();
			animate();
			assertEquals(screen[0], workspace.getCurrentScreen());
			// Setting -1 shows that pause writes back the shown screen's code, e.g. STATE_LOCAL
			// while index 1 shows.
			state.setCurrentScreen(-1);
			controller.pause();
			assertEquals(screen[1], state.getCurrentScreen());
		}
	}
}
