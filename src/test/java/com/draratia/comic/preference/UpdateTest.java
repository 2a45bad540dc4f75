/*
 * Checks the update flow against the stub SiteServer, whose advertised version code each test
 * sets; the running version is 1. A newer code leads to a start-up notice on the home screen, a
 * dialog from the settings check, and UpdateActivity, which opens the APK link. tearDown puts the
 * code back to 1, so tests that run afterward see no newer version.
 */
package com.draratia.comic.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.ui.HomeTest;
import com.draratia.comic.ui.activity.UpdateActivity;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.sites.SiteServer;

/** A newer version on the update server gives the notice and UpdateActivity. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() throws Exception {
		TestApp.freshProcess();
		SiteServer.start();
	}

	@After
	public void tearDown() {
		// Restores the server's version code to 1, the running version.
		SiteServer.setUpdateVersionCode(1);
	}

	/**
	 * Finds the start-up notice: a dialog owned by the given activity that is showing and contains
	 * a checkBox view. Returns null when there is none.
	 */
	private static Dialog shownNotice(Activity home) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.getOwnerActivity() == home && dialog.isShowing() && dialog.findViewById(R.id.checkBox) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void newerVersionGivesTheNoticeOnStartAndUpdateActivity() throws Exception {
		// The first start runs the check against code 2. Waiting on haveNewVersion makes sure its
		// result is stored before the process is reset.
		SiteServer.setUpdateVersionCode(2);
		HomeTest.startHome();
		HomeTest.waitFor(() -> UpdateManager.getInstance().haveNewVersion());

		TestApp.freshProcess();
		// Started in a new process, the home screen shows the notice from the stored check result.
		WorkspaceMainActivity home = HomeTest.startHome().get();
		Dialog notice = shownNotice(home);
		assertEquals("版本 1.1：修正錯誤", ((TextView) notice.findViewById(R.id.textMessage)).getText().toString());
		CheckBox onStart = (CheckBox) notice.findViewById(R.id.checkBox);
		assertTrue(onStart.isChecked());
		// Unticking the box writes showUpdateNotification as false straight away, without any
		// other button.
		onStart.setChecked(false);
		assertFalse(AppPreferences.getInstance(home).showUpdateNotification());
		// The update button closes the notice and starts UpdateActivity.
		notice.findViewById(R.id.buttonUpdate).performClick();
		assertFalse(notice.isShowing());
		UpdateActivity update = (UpdateActivity) TestApp.next(home);
		assertEquals("1.1", ((TextView) update.findViewById(R.id.textTitle)).getText().toString());
		assertEquals("版本 1.1：修正錯誤", ((TextView) update.findViewById(R.id.text)).getText().toString());
		update.findViewById(R.id.buttonUpdate).performClick();
		Intent apk = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		// The APK URL carries the advertised code, 2.
		assertEquals("https://update-server.example/ComicBricks-2.apk", apk.getDataString());

		TestApp.freshProcess();
		// A third start shows no notice, because the option was turned off above.
		assertEquals(null, shownNotice(HomeTest.startHome().get()));
	}

	@Test
	public void checkInSettingsShowsTheNewVersion() throws Exception {
		// Code 3 is advertised as version 1.2, which the dialog's message shows.
		SiteServer.setUpdateVersionCode(3);
		MainPreferenceActivity settings = SettingsTest.openSettings();
		SettingsTest.click(settings, "checkUpdate");
		HomeTest.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.new_update_avaliable), shadowOf(notice).getTitle().toString());
		assertEquals("版本 1.2：修正錯誤", shadowOf(notice).getMessage().toString());
		// The positive button of the "new update" alert starts UpdateActivity.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.settle(0);
		assertEquals(UpdateActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** haveNewVersion compares the code of the last check with the running version (1). */
	@Test
	public void haveNewVersionComparesTheCachedCode() throws Exception {
		UpdateManager update = UpdateManager.getInstance();
		// Before any check has run, haveNewVersion is false.
		assertFalse(update.haveNewVersion());
		// Only a code above 1 counts as new: 2 gives true, while 1 and 0 give false. The
		// single-element array lets the callback signal completion to the wait lambda.
		for (int code : new int[] { 2, 1, 0 }) {
			SiteServer.setUpdateVersionCode(code);
			final boolean[] done = { false };
			update.requestUpdateCheck(new Runnable() {
				public void run() {
					done[0] = true;
				}
			});
			HomeTest.waitFor(() -> done[0]);
			assertEquals(code > 1, update.haveNewVersion());
		}
	}
}
