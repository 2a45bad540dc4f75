/*
 * Fetches and caches the latest release info and builds the dialogs that report it.
 * AsyncUpdateCheckTask queries ComicBricksApi off the main thread, and on success onPostExecute
 * copies version code, name, change log and APK URL into the "Update" shared preferences. The
 * getters read those values from the lazily created singleton. haveNewVersion compares the cached
 * code with the running version, so it reflects the last successful check, not a live query.
 * Subclasses override onCheckingComplete to react on the main thread.
 */
package com.draratia.comic.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.ComicBricksApi;
import com.draratia.comic.R;
import com.draratia.comic.ui.activity.UpdateActivity;

public class UpdateManager {

	private SharedPreferences mSharedPreferences;
	/**
	 * Created on first getInstance from the application-wide context, so it does not keep any
	 * activity alive.
	 */
	private static UpdateManager sInstance;
	
	private UpdateManager(Context context) {
		mSharedPreferences = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
	}
	
	static public UpdateManager getInstance() {
		if (sInstance == null) {
			sInstance = new UpdateManager(ComicBricks.getContext());
		}
		return sInstance;
	}
	
	/**
	 * With nothing cached the code is -1, so no update is reported for any current version of 0 or
	 * more; a cached 12 against a current 10 gives true.
	 */
	public boolean haveNewVersion() {
		int versioncode = getLatestVersionCode();
		return versioncode > ComicBricks.currentVersion();
	}
	
	private int getLatestVersionCode() {
		return mSharedPreferences.getInt("latestVersionCode", -1); 
	}
	
	public String getLatestVersionName() {
		// These getters return an empty string until a check has succeeded.
		return mSharedPreferences.getString("latestVersionName", ""); 
	}
	
	public String getChangedLog() {
		return mSharedPreferences.getString("changeLog", ""); 
	}
	
	public String getApkUrl() {
		return mSharedPreferences.getString("apkUrl", ""); 
	}
	
	/**
	 * The result is kept only in shared preferences; callers read it back later through the
	 * getters.
	 */
	public void requestUpdateCheck() {
        AsyncUpdateCheckTask task = new AsyncUpdateCheckTask();
        task.execute();
	}

	/**
	 * The callback runs on the main thread, and only after a successful check has stored the new
	 * values.
	 */
	public void requestUpdateCheck(Runnable callback) {
        AsyncUpdateCheckTask task = new AsyncUpdateCheckTask(callback);
        task.execute();
	}
	
	static public Dialog createUpdateNotificationDialog(final Activity activity) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		UpdateManager updateManager = UpdateManager.getInstance();
		// The message is the cached change log, so it is blank if no check has succeeded yet.
		builder.setMessage(updateManager.getChangedLog())
		       .setTitle(R.string.new_update_avaliable)
		       .setCancelable(false)
		       .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   Intent intent = new Intent(activity, UpdateActivity.class);
		        	   activity.startActivity(intent);
		        	   dialog.dismiss();
		           }
		       })
		       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       });
		
		AlertDialog alert = builder.create();
		return alert;
	}
	
	/**
	 * Same update notice, but built on a custom layout with a checkbox that writes
	 * AppPreferences.showUpdateNotification as the user toggles it.
	 */
	static public Dialog createUpdateNotificationDialogWithSettings(final Activity activity) {

		UpdateManager updateManager = UpdateManager.getInstance();
		AppPreferences appPreferences = AppPreferences.getInstance(activity.getApplicationContext());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_update_notification, null);
		builder.setView(view)
		       .setTitle(R.string.new_update_avaliable)
		       .setCancelable(true);

		// The dialog is created before the buttons are wired so their listeners can capture it and
		// dismiss it.
		final AlertDialog dialog = builder.create();

		TextView message = (TextView)view.findViewById(R.id.textMessage);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
		Button remindLaterBtn = (Button)view.findViewById(R.id.buttonCancel);
		Button updateNowBtn = (Button)view.findViewById(R.id.buttonUpdate);

		message.setText(updateManager.getChangedLog());

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences appPreferences = AppPreferences.getInstance(activity.getApplicationContext());
				appPreferences.setShowUpdateNotification(isChecked);
			}
		});
		// The listener is attached first, so this initial setChecked calls it only when the state
		// actually changes, and then it stores the same value it just read.
		checkBox.setChecked(appPreferences.showUpdateNotification());
		
		updateNowBtn.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, UpdateActivity.class);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		remindLaterBtn.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		return dialog;
	}
	
	static public Dialog createNoUpdateAvaliableDialog(final Activity activity) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.no_update_avaliable)
		       .setTitle(R.string.check_update)
		       .setCancelable(true)
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		           }
		       });
		
		AlertDialog alert = builder.create();
		return alert;
	}
	
	/**
	 * The Integer progress type is declared but never published; the Boolean result is whether the
	 * server check succeeded.
	 */
	public static class AsyncUpdateCheckTask extends AsyncTask<Void, Integer, Boolean> {

        private Runnable mCallback;

        public AsyncUpdateCheckTask(Runnable callback) {
            mCallback = callback;
        }

        public AsyncUpdateCheckTask() {
            this(null);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
			// report success or fail
            return ComicBricksApi.getInstance().checkUpdate();
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            ComicBricksApi api = ComicBricksApi.getInstance();
            UpdateManager manager = UpdateManager.getInstance();

            // A failed check leaves the previously cached values in place.
            if (result) {
                // write server data to local
            	SharedPreferences.Editor edit = manager.mSharedPreferences.edit();
            	edit.putInt("latestVersionCode", api.getVersionCode());
            	edit.putString("latestVersionName", api.getVersionName());
            	edit.putString("changeLog", api.getUpdateLog());
            	edit.putString("apkUrl", api.getApkUrl());
            	// commit writes synchronously, so haveNewVersion below already sees the new
            	// values.
            	edit.commit();
            	
            	if (mCallback != null) {
                    mCallback.run();
            	}
            }

            // Runs after both success and failure, passing the comparison against whatever values
            // are cached.
            onCheckingComplete(manager.haveNewVersion(), api);
        }

		/**
		 * Does nothing here; subclasses override it to present the outcome on the main thread.
		 */
		protected void onCheckingComplete(boolean result, ComicBricksApi api) {
			
		}

	}
}
