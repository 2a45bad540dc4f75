/*
 * Checks the first start from the launcher: the entry activity hands off to WorkspaceMainActivity,
 * whose screens list the enabled sites, whose disclaimer answer is stored in AppStatePreferences,
 * and which closes when external storage is missing and that dialog is confirmed. Every test
 * reaches the home through startFromLauncher, with the card mounted by default.
 */
package com.draratia.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TwoLineListItem;

import com.draratia.comic.preference.AppStatePreferences;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.widget.Workspace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start, the disclaimer and the missing storage. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The entry activity must finish at once and start the home; the home is then built from that
	 * very intent, so it sees whatever the entry put into it.
	 */
	private WorkspaceMainActivity startFromLauncher() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.draratia.comic");
		main entry = Robolectric.buildActivity(main.class, launch).setup().get();
		assertTrue(entry.isFinishing());
		Intent home = shadowOf(entry).getNextStartedActivity();
		assertEquals(WorkspaceMainActivity.class.getName(), home.getComponent().getClassName());
		return Robolectric.buildActivity(WorkspaceMainActivity.class, home).setup().get();
	}

	@Test
	public void launcherOpensHomeWithEnabledSites() {
		WorkspaceMainActivity home = startFromLauncher();
		Workspace workspace = (Workspace) home.findViewById(R.id.workspace);
		// Three workspace screens; screen 2 is the online list, whose fifth row (index 4) is
		// checked for its name and address.
		assertEquals(3, workspace.getScreenCount());
		ListView online = (ListView) workspace.getScreenAt(2);
		assertEquals(5, online.getAdapter().getCount());
		TwoLineListItem row = (TwoLineListItem) online.getAdapter().getView(4, null, online);
		assertEquals("DM5動漫屋", row.getText1().getText().toString());
		assertEquals("http://www.dm5.com/", row.getText2().getText().toString());
	}

	@Test
	public void disclaimerOkIsRememberedAndCancelClosesHome() {
		WorkspaceMainActivity home = startFromLauncher();
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(disclaimer.isShowing());
		assertEquals(home.getString(R.string.disclaimer_statement), shadowOf(disclaimer).getTitle().toString());
		disclaimer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs what the click posted, so the finishing and the stored
		// answer are visible to the asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertFalse(AppStatePreferences.getInstance(home).isAgreementAccepted());

		// A cancelled disclaimer is not remembered, so starting again shows it once more.
		home = startFromLauncher();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		assertTrue(AppStatePreferences.getInstance(home).isAgreementAccepted());

		// Clears the recorded dialogs so an earlier disclaimer cannot pass for one shown by the
		// third start; having none, or one that is hidden, both mean no disclaimer.
		ShadowAlertDialog.reset();
		startFromLauncher();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(latest == null || !latest.isShowing());
	}

	@Test
	public void missingStorageShowsSdCardDialog() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		WorkspaceMainActivity home = startFromLauncher();
		AppStatePreferences.getInstance(home).setAgreementAccepted(true);
		AlertDialog dialog = null;
		// Other dialogs may be shown as well, so the one wanted is picked by its title; the last
		// match wins.
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (home.getString(R.string.sdcardnotdetected).equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
				dialog = (AlertDialog) shown;
			}
		}
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}
