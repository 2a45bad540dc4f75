/*
 * Shared base for the main screens. On creation it prepares the external cache directory and shows
 * the storage, agreement and update dialogs when needed, and on stop it may clear that cache on a
 * background thread. It also supplies the options menu that leads to downloads and preferences.
 * One DropBox favorites sync task is kept in a static field so it outlives any single activity
 * instance. onPause detaches the activity from that task and onResume reattaches it, so when the
 * task ends it imports the remote file and calls refresh() on whichever activity is attached, if
 * any.
 */
package com.draratia.comic.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.dropbox.DropBoxController;
import com.draratia.comic.preference.AppPreferences;
import com.draratia.comic.preference.AppStatePreferences;
import com.draratia.comic.preference.FavoriteManager;
import com.draratia.comic.preference.UpdateManager;
import com.draratia.comic.util.FileUtils;
import com.draratia.comp.actionbar.ActionBarActivity;

import java.io.File;
import java.util.HashMap;

// Base class of the main activities
public abstract class BaseMainActivity extends ActionBarActivity {

	/**
	 * Subclasses redraw here after a favorites sync succeeds, and the base onResume also calls it
	 * when no sync is running.
	 */
	public abstract void refresh();
	
	// 设置是否启用DropBox登录
	private static final boolean DROPBOX_ENABLE = true;
		
	/**
	 * Static, so the update dialog appears at most once per process; it is set when that dialog is
	 * built in onCreateDialog.
	 */
	private static boolean sHasShownUpdateDialog = false;
	
	/**
	 * Managed dialog ids; the first two are protected so subclasses can pass them to showDialog
	 * and dismissDialog.
	 */
	protected static final int DIALOG_PROGRESS = 0;
	protected static final int DIALOG_NO_EXT_STORAGE = 1;
	private static final int DIALOG_UPDATE = 2;
	private static final int DIALOG_AGREEMENT = -1;

	/**
	 * Static nested class, so it holds no hidden reference to an activity; activity is null while
	 * no instance is attached.
	 */
	private static class FavoriteSyncTask extends AsyncTask<Void, Integer, File> {
		public BaseMainActivity activity = null;
		
		@Override
		protected File doInBackground(Void... arg0) {
			Context context = ComicBricks.getContext();
			DropBoxController dropbox = DropBoxController.getInstance(context);
			// A null result counts as a failed sync in onPostExecute.
			return dropbox.synchronizeFavorite();
		}
		
		@Override
		protected void onPostExecute(File remoteFavoriteFile) {
			super.onPostExecute(remoteFavoriteFile);
			if (remoteFavoriteFile != null) { // update succeeded
				FavoriteManager.getInstance().importXmlFile(remoteFavoriteFile);
			}
			// The refresh is skipped when the sync failed or when the activity detached in
			// onPause.
			if (activity != null && remoteFavoriteFile != null) {
				activity.refresh();
			}
			// Clearing the static field lets the next synchronizeFavorite call start a new task.
			sFavoriteSyncTask = null;
		}
	};
	
	private static FavoriteSyncTask sFavoriteSyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(null);

		// Check the SD card status
		if (FileUtils.isExternalStorageWriteable()) {
			FileUtils.createExtAppCacheDirectory(getPackageName());
		} else if (!FileUtils.isExternalStorageAvailable()) {
			showDialog(DIALOG_NO_EXT_STORAGE);
		}
		
		// Shown on every creation until the agreement is recorded as accepted.
		if (!AppStatePreferences.getInstance(getBaseContext()).isAgreementAccepted()) {
			showDialog(DIALOG_AGREEMENT);
		}
		
		UpdateManager update = UpdateManager.getInstance();
		AppPreferences pref = AppPreferences.getInstance(getApplicationContext());
		// The savedInstanceState check keeps the dialog from reappearing when the activity is
		// recreated, for example after a rotation.
		if (!sHasShownUpdateDialog && pref.showUpdateNotification() && update.haveNewVersion() && savedInstanceState == null) {
			showDialog(DIALOG_UPDATE);
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
		// Detach from a running sync task, otherwise start a new one
		if (sFavoriteSyncTask != null) { 
			sFavoriteSyncTask.activity = null;
		} else {
			synchronizeFavorite();
			// The new task runs detached too; onResume attaches the activity again.
			if (sFavoriteSyncTask != null)
				sFavoriteSyncTask.activity = null;
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The last favorite sync task is still running
		// Keep the task and postpone the refresh
		if (sFavoriteSyncTask != null) { 
			sFavoriteSyncTask.activity = this;
		} else {
			refresh();
		}
        // If a task is still running, this call does nothing, because synchronizeFavorite only
        // starts a task while the field is null.
        synchronizeFavorite();
	}

	@Override
	protected void onStop() {
		super.onStop();
		boolean autoClearCache 
            = AppPreferences.getInstance(this).isAutoClearCache();
		if (autoClearCache) {
			// The cache is cleared on its own thread so that onStop does not block the UI thread
			// on file deletion.
			new Thread() {
				public void run() {
					FileUtils.clearExtAppCache(getPackageName());
				}
			}.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// update the menu icon map, typically called in onCreateOptionsMenu
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		// Menu icons keyed by item id, handed to the action bar helper before the menu is
		// inflated.
		map.put(R.id.menu_preference, android.R.drawable.ic_menu_preferences);
		map.put(R.id.menu_download_manager, android.R.drawable.ic_menu_agenda);
		getActionBarHelper().setMenuIconMap(map);
		// inflate the corresponding menu, typically called in onCreateOptionsMenu
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_download_manager:
			startActivity(ComicBricks.getDownloadManagerActivityIntent());
			break;
		case R.id.menu_preference:
			startActivity(ComicBricks.getPreferenceActivityIntent());
			break;
		}
		// Returns the superclass result even for the two items handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			// The framework calls onCreateDialog once per id and reuses the dialog, so this one
			// progress dialog serves every showDialog(DIALOG_PROGRESS).
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getText(R.string.pleasewait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;
		case DIALOG_NO_EXT_STORAGE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.sdcardnotdetected);
			builder.setMessage(R.string.insertsd_info);
			// It cannot be dismissed by Back; the only way out is OK, which finishes the activity.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					BaseMainActivity.this.finish();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_UPDATE:
			sHasShownUpdateDialog = true;
			dialog = UpdateManager.createUpdateNotificationDialogWithSettings(this);
			break;
		case DIALOG_AGREEMENT:
			dialog = ComicBricks.getAgreementDialog(this);
			break;
		}
		return dialog;
	}
	
	/* DropBox LogIn & Sync Methods */
	private void synchronizeFavorite() {
		if (DROPBOX_ENABLE) {
			DropBoxController dropBoxController = DropBoxController.getInstance(this);
			// The login state is refreshed before it is read.
			dropBoxController.checkLogInStatus();
			// At most one sync task runs at a time across all instances, because the task is
			// static.
			if (dropBoxController.isLoggedIn() && sFavoriteSyncTask == null) {
				sFavoriteSyncTask = new FavoriteSyncTask();
				sFavoriteSyncTask.activity = this;
				sFavoriteSyncTask.execute();
			}
		}
	}

}
