/*
 * Builds the app's settings screen in code and runs the actions behind its buttons. These actions
 * are cache and reading-record clearing on worker threads, favorite import/export, Dropbox
 * link/unlink, and a manual update check. Slow work shows a managed dialog by integer id and is
 * ended through the main-thread loadHandler or the update task's callback. The running
 * UpdateCheckTask keeps a plain Activity reference that the lifecycle methods clear and restore.
 * This keeps it from calling showDialog/dismissDialog on an activity that is stopped or being
 * recreated.
 */
package com.draratia.comic.preference;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.Toast;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.ComicBricksApi;
import com.draratia.comic.R;
import com.draratia.comic.dropbox.DropBoxController;
import com.draratia.comic.ui.widget.ImageGallery;
import com.draratia.comic.util.FileUtils;

import java.io.File;

public class MainPreferenceActivity extends PreferenceActivity {
    /**
     * Ids passed to showDialog/dismissDialog and resolved in onCreateDialog; both cache clearing
     * and record clearing reuse DIALOG_CLEAR_CACHE for their wait spinner.
     */
    private static final int DIALOG_CLEAR_CACHE = 0;
    private static final int DIALOG_UPDATE = 1;
    private static final int DIALOG_NOTIFY_UPDATE = 2;
    private static final int DIALOG_NO_UPDATE = 3;
    
    /**
     * Static and replaced on every onCreate; it is created on the main thread, so worker threads
     * post to it and the dismissal runs where dialog calls are allowed.
     */
    private static Handler loadHandler;
    
    public String sdpath = null;
    public String defComicPath = null;
    public String defDownloadPath = null;
    /**
     * Holds the update check in flight so cancel and lifecycle callbacks can reach it; it is null
     * when no check has been started or after a cancel.
     */
    private UpdateCheckTask mUpdateCheckTask;
    /**
     * Kept as a field so onResume can retitle it after a login flow that ran outside this screen.
     */
    private Preference mDropboxPreference;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_preference);
        
        // Both defaults resolve to the same folder, e.g. "/storage/emulated/0" becomes
        // "/storage/emulated/0/Comic/".
        sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        defComicPath = sdpath +"/Comic/";
        defDownloadPath = sdpath +"/Comic/";
        // An update check still running across a configuration change is taken over from the
        // previous instance; onResume attaches it.
        mUpdateCheckTask = (UpdateCheckTask) getLastNonConfigurationInstance();

        // Any message, whatever its what value, closes the wait dialog; the worker threads send 0
        // once their work is done. An activity that is destroyed or never showed it (the user left
        // or reopened the screen meanwhile) has no such dialog, and there is nothing to close.
        loadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    dismissDialog(DIALOG_CLEAR_CACHE);
                } catch (IllegalArgumentException e) {
                }
            }
        };
        
        // createPreferenceHierarchy reads defComicPath, so the paths must be set before this call.
        setPreferenceScreen(createPreferenceHierarchy());
    }
 
    /**
     * Each preference's key is the name under which its value is stored in the default shared
     * preferences, so renaming a key loses the value users already saved.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        
        //let's create a root level preference category. 
        PreferenceCategory locationCategory = new PreferenceCategory(this);
        locationCategory.setTitle("Directory");
        root.addPreference(locationCategory);
        
        //user to specify comic path
        final EditTextPreference comicPathPref = new EditTextPreference(this);
        comicPathPref.setDialogTitle("ComicPath");
        comicPathPref.setKey("comicPath");
        comicPathPref.setTitle(R.string.comicpath);
        comicPathPref.setDefaultValue(defComicPath);
        comicPathPref.setSummary(comicPathPref.getText()); //always show user what's going on!
        // The summary takes the new value before it is stored; returning true accepts the edit,
        // and false would discard it.
        comicPathPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });
        locationCategory.addPreference(comicPathPref);
        comicPathPref.setSummary(comicPathPref.getText()); //always show user what's going on!
        
        //reset comic path to its default value
        final Preference defaultValuePref = new Preference(this);
        defaultValuePref.setKey("defaultValue");
        defaultValuePref.setTitle(R.string.setdefaultvalue);
        defaultValuePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// setText stores the default directly and does not invoke the change listener, so
            	// the summary has to be refreshed by hand on the next line.
            	comicPathPref.setText(defComicPath);
                comicPathPref.setSummary(comicPathPref.getText()); //always show user what's going on!
                return true;
            }
        });
        locationCategory.addPreference(defaultValuePref);
        
        PreferenceCategory clearCacheCategory = new PreferenceCategory(this);
        clearCacheCategory.setTitle("Cache");
        root.addPreference(clearCacheCategory);
        
        //clear cache button
        final Preference clearCachePref = new Preference(this);
        clearCachePref.setKey("clearCache");
        clearCachePref.setTitle(R.string.clearcache);
        clearCachePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is shown before the thread starts, so the handler's dismiss can never
                // come before the show.
                showDialog(DIALOG_CLEAR_CACHE);
                Thread t = new Thread() {
                	public void run() {
                        FileUtils.clearExtAppCache(getPackageName());
                		loadHandler.sendEmptyMessage(0);
                    }
                };
                t.start();

                return true;
            }
        });
        clearCacheCategory.addPreference(clearCachePref);
        
        //auto clear cache button
        final CheckBoxPreference autoClearCache = new CheckBoxPreference(this);
        autoClearCache.setKey(AppPreferences.KEY_AUTO_CLEAR_CACHE);
        autoClearCache.setTitle(R.string.autoclearcache);
        // Default applies only while no value has been stored under "autoClearCache".
        autoClearCache.setDefaultValue(AppPreferences.DEFAULT_AUTO_CLEAR_CACHE);
        clearCacheCategory.addPreference(autoClearCache);
        

        //Reading Options
        PreferenceCategory opCategory = new PreferenceCategory(this);
        opCategory.setTitle("Reading Options");
        root.addPreference(opCategory);
        
        // save page position
        final CheckBoxPreference saveLastViewedPreference = new CheckBoxPreference(this);
        saveLastViewedPreference.setKey("savePageState");
        saveLastViewedPreference.setTitle(R.string.savePageState);
        saveLastViewedPreference.setDefaultValue(true);
        opCategory.addPreference(saveLastViewedPreference);
        
        //clear record button
        final Preference clearRecordPref = new Preference(this);
        clearRecordPref.setKey("clearRecord");
        clearRecordPref.setTitle(R.string.clearrecord);
        clearRecordPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Reuses the cache dialog id and the same handler, so one spinner serves both
                // clear actions.
                showDialog(DIALOG_CLEAR_CACHE);
                Thread t = new Thread() {
                	public void run() {
                        // getBaseContext is passed so the worker thread needs nothing from the
                        // activity itself.
                        ImageGallery.GalleryState.clearAll(getBaseContext());
                		loadHandler.sendEmptyMessage(0);
                    }
                };
                t.start();

                return true;
            }
        });
        opCategory.addPreference(clearRecordPref);
        
        final CheckBoxPreference readingDirection = new CheckBoxPreference(this);
        readingDirection.setKey("readingDirection");
        readingDirection.setTitle(R.string.defaultreadingdirection);
        // The on/off summaries track the stored state; the listener below also sets the plain
        // summary right away when the box is toggled.
        readingDirection.setSummaryOff(R.string.readingdirectionleft);
        readingDirection.setSummaryOn(R.string.readingdirectionright);
        readingDirection.setDefaultValue(AppPreferences.DEFAULT_READING_DIRECTION);
		readingDirection.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	// newValue is the box's proposed checked state: true shows the right-to-left
            	// summary and false the left-to-right one.
            	Boolean status = (Boolean)newValue;
            	if(status) 
                    preference.setSummary(R.string.readingdirectionright);
            	else preference.setSummary(R.string.readingdirectionleft);
                return true;
            }
        });
        
        opCategory.addPreference(readingDirection);
        
        ListPreference listPref = new ListPreference(this);
        listPref.setEntries(R.array.scale_items);
        // The stored values must be the decimal indexes of the matching entries, because the
        // listener parses a value and uses it as a position in scale_items.
        listPref.setEntryValues(R.array.scale_items_value);
        listPref.setDialogTitle(R.string.default_scale);
        listPref.setKey("initScaleType");
        listPref.setTitle(R.string.default_scale);
        
        final String[] scaleItems = getResources().getStringArray(R.array.scale_items);
        listPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

            	// With scale_items = {A, B, C}, choosing the value "2" gives parseInt = 2 and the
            	// summary C.
            	String text = scaleItems[Integer.parseInt((String)newValue)];
                preference.setSummary(text);
            	
                return true;
            }
        });
        
        opCategory.addPreference(listPref);
        // Read after addPreference, once the preference is attached and has loaded its stored
        // value, so the summary shows the saved choice.
        listPref.setSummary(listPref.getEntry()); //always show user what's going on!
        
        PreferenceCategory favoriteCategory = new PreferenceCategory(this);
        favoriteCategory.setTitle(R.string.myfavorite);
        root.addPreference(favoriteCategory);
        
        // export favorite
        Preference exportFavoritePref = new Preference(this);
        exportFavoritePref.setKey("exportFavorite");
        exportFavoritePref.setTitle(R.string.export_favorite);
        exportFavoritePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
        		// export xml to default path
    			FavoriteManager favorite = FavoriteManager.getInstance();
    			// Export always writes to the default file location, and the toast on success
    			// shows its absolute path.
    			File f = favorite.createDefaultXmlFile();
    			boolean success = favorite.exportXmlToFile(f);
    			if(success) {
    				String text = getString(R.string.export_to_file_) + f.getAbsolutePath();
    				Toast.makeText(MainPreferenceActivity.this, text, Toast.LENGTH_SHORT).show();
    			}
    			else {
    				Toast.makeText(MainPreferenceActivity.this, R.string.export_failed, Toast.LENGTH_SHORT).show();
    			}
        		return true;
        	}
        });
        
        favoriteCategory.addPreference(exportFavoritePref);
        
        // import favorite
        Preference importFavoritePref = new Preference(this);
        importFavoritePref.setKey("importFavorite");
        importFavoritePref.setTitle(R.string.import_favorite);
        importFavoritePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// import default file
				FavoriteManager favorite = FavoriteManager.getInstance();
				// Import reads the same default file that export writes, so an export followed by
				// an import round-trips the favorites.
				File f =  favorite.getDefaultXmlFile();
				boolean success = favorite.importXmlFile(f);
				if(success) {
					Toast.makeText(MainPreferenceActivity.this, R.string.import_success, Toast.LENGTH_SHORT).show();
				} 
				else {
					Toast.makeText(MainPreferenceActivity.this, R.string.import_failed, Toast.LENGTH_SHORT).show();
				}
				
				return true;
			}
        });
        
        
        
        favoriteCategory.addPreference(importFavoritePref);


		// The title starts from the login state at build time and reads "unlink" when an account
		// is already linked.
		DropBoxController dropBoxController = DropBoxController.getInstance(this);
		
		mDropboxPreference = new Preference(this);
		mDropboxPreference.setKey("linkDropbox");
		mDropboxPreference.setSummary("beta");

		if (dropBoxController.isLoggedIn()) {
			mDropboxPreference.setTitle(R.string.unlink_dropbox);
		}
		else {
			mDropboxPreference.setTitle(R.string.link_dropbox);
		}
		mDropboxPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				DropBoxController dropBoxController = DropBoxController.getInstance(MainPreferenceActivity.this);
    			// Logging in may leave this screen, so the title is not changed here; onResume
    			// refreshes it afterwards from checkLogInStatus.
    			if (!dropBoxController.isLoggedIn()) {
    				dropBoxController.logIn(MainPreferenceActivity.this);
    			}
    			else {
    				dropBoxController.logOut();
    				// Logout completes in place, so the title flips back at once.
    				preference.setTitle(R.string.link_dropbox);
    			}
				
				return true;
			}
        });
		
		favoriteCategory.addPreference(mDropboxPreference);

        PreferenceCategory updateCategory = new PreferenceCategory(this);
        updateCategory.setTitle(R.string.pref_title_update_checking);
        root.addPreference(updateCategory);
        
        //check update button
        final Preference checkUpdatePref = new Preference(this);
        checkUpdatePref.setKey("checkUpdate");
        checkUpdatePref.setTitle(R.string.check_update);
        checkUpdatePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// Each click creates a new task, since an AsyncTask can execute only once; the
            	// field is overwritten with it so the lifecycle hooks track the latest check.
            	mUpdateCheckTask = new UpdateCheckTask(MainPreferenceActivity.this);
                mUpdateCheckTask.execute();
                return true;
            }
        });
        updateCategory.addPreference(checkUpdatePref);
        
        //show update notification on start
        final CheckBoxPreference autoCheckUpdatePref = new CheckBoxPreference(this);
        autoCheckUpdatePref.setKey(AppPreferences.KEY_SHOW_UPDATE_NOTIFICATION);
        autoCheckUpdatePref.setTitle(R.string.show_update_notification_onstart);
        autoCheckUpdatePref.setDefaultValue(true);
        updateCategory.addPreference(autoCheckUpdatePref);

        return root;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_CLEAR_CACHE: {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getText(R.string.pleasewait));
            dialog.setIndeterminate(true);
            // Cancelling closes only the spinner; the worker thread keeps running and still sends
            // its dismiss message later.
            dialog.setCancelable(true);
            return dialog;
        }
        case DIALOG_UPDATE: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getText(R.string.pleasewait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            // cancel(false) lets the network call finish but stops onPostExecute from running, so
            // no result dialog appears; clearing the field also stops onResume from reattaching
            // the task.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	    public void onCancel(DialogInterface dlg) {
            	    	if (mUpdateCheckTask != null) {
            	    		mUpdateCheckTask.cancel(false);
            	    		mUpdateCheckTask = null;
            	    	}
            	    }
            	}
            );

            return progressDialog;
        }
        case DIALOG_NOTIFY_UPDATE: {
            // Both result dialogs are built by UpdateManager; the activity caches them after the
            // first showDialog.
            return UpdateManager.createUpdateNotificationDialog(this);
        }
        case DIALOG_NO_UPDATE: {
            return UpdateManager.createNoUpdateAvaliableDialog(this);
        }
        }
        // Any id not listed here yields no dialog.
        return null;
    }
    
	@Override
	protected void onStop() {
		super.onStop();
		
		// Detaching stops the task from touching dialogs while the activity is not visible; a
		// result that arrives meanwhile is dropped, because onCheckingComplete also nulls the
		// reference.
		if (mUpdateCheckTask != null) {
			mUpdateCheckTask.activity = null;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restores the link for a check that is still running, so its result dialogs appear on
		// this activity.
		if (mUpdateCheckTask != null) {
			mUpdateCheckTask.activity = this;
		}
		
		if (mDropboxPreference != null) {
			DropBoxController dropBoxController = DropBoxController.getInstance(this); 
			if (dropBoxController.checkLogInStatus()) {
				mDropboxPreference.setTitle(R.string.unlink_dropbox);
			} else {
				mDropboxPreference.setTitle(R.string.link_dropbox);
			}
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		
		// Detaches before a configuration change destroys this instance, so the task does not call
		// into the old activity, and hands it to the new instance.
		if (mUpdateCheckTask != null) {
			mUpdateCheckTask.activity = null;
		}
		return mUpdateCheckTask;
	}

	/**
	 * Static so the task holds no hidden reference to the activity; its only link is the activity
	 * field, which the lifecycle methods null out and reassign.
	 */
	private static class UpdateCheckTask extends UpdateManager.AsyncUpdateCheckTask {

		private Activity activity;

		public UpdateCheckTask(Activity callback) {
			activity = callback;
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (activity != null) {
				// The wait spinner opens on the main thread before the background check starts,
				// and only when an activity is attached.
				activity.showDialog(DIALOG_UPDATE);
			}

		}

		@Override
		protected void onCheckingComplete(boolean result, ComicBricksApi api) {
        	// result is UpdateManager.haveNewVersion: true swaps the spinner for the update
        	// notice, and false swaps it for the "no update" dialog.
        	if (activity != null) {
    			if (result) {
               		activity.dismissDialog(DIALOG_UPDATE);
               		activity.showDialog(DIALOG_NOTIFY_UPDATE);
    			}
    			else {
               		activity.dismissDialog(DIALOG_UPDATE);
               		activity.showDialog(DIALOG_NO_UPDATE);
    			}
        	}
        	
        	// Cleared after every check so the task never keeps an activity alive once it has
        	// finished.
        	activity = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = ComicBricks.getHomeActivityIntent();
			startActivity(intent);
			break;
		}
		// Returns true for every item, including ones not handled above, so none of them fall
		// through to the default handling.
		return true;
	}

}
