/*
 * Keeps the running Application and its context in static fields when the process starts, then
 * creates the JavaScript engine instance. Static helpers build intents for the home, download
 * manager and preference screens, check the platform version and screen size, build a disclaimer
 * dialog, and read the installed version code. Every helper reads the static instance, so each one
 * works only after onCreate has run.
 */
package com.draratia.comic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.draratia.comic.preference.AppStatePreferences;
import com.draratia.comic.preference.MainPreferenceActivity;
import com.draratia.comic.ui.phone.DownloadManagerActivity;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.util.JavascriptEngine;

public class ComicBricks extends Application {
	
	public final static boolean DROPBOX_ENABLE = true;
	
    private static Application sIntance;
    
    private static Context sContext;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so the static helpers below, which all read this field, can be
        // used from here on.
        sIntance = this;
        sContext = getApplicationContext();
        JavascriptEngine.createInstance(this);
    }
    
    public static Context getContext() {
    	// The fallback asks the stored Application, so it too needs onCreate to have set sIntance;
    	// otherwise it throws NullPointerException.
    	if (sContext == null) {
    		sContext = sIntance.getApplicationContext();
    	}
        return sContext;
    }
    
    public static Application getInstance() {
    	return sIntance;
    }
    
    public static Intent getHomeActivityIntent() {
    	Intent intent = new Intent();
    	if (isHoneycombTablet()) {
    		intent = new Intent(sIntance, WorkspaceMainActivity.class);
    	} else {
    		intent = new Intent(sIntance, WorkspaceMainActivity.class);
    	}
    	// With CLEAR_TOP, if the home activity is already in the task, the activities above it are
    	// finished and it is brought forward rather than stacked again.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	return intent;
    }
    
    public static Intent getDownloadManagerActivityIntent() {
    	Intent intent = new Intent(sIntance, DownloadManagerActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    	return intent;
    }
    
    public static Intent getPreferenceActivityIntent() {
    	Intent intent = new Intent();
    	intent.setClass(sIntance, MainPreferenceActivity.class);
    	return intent;
    }
    
    public static Bundle getSearchBundle(int siteId) {
    	Bundle appData = new Bundle();
    	// Readers of this bundle must use the same "siteId" key; getSearchBundle(3) yields a
    	// bundle holding siteId=3.
    	appData.putInt("siteId", siteId);
    	return appData;
    }
    
    public static void goHome() {
    	Intent intent = ComicBricks.getHomeActivityIntent();
        sIntance.startActivity(intent);
    }
    
    public static boolean isHoneycomb() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    public static boolean isIceCreamSandwidch() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    
    public static boolean isHoneycombTablet() {
    	// Masking screenLayout keeps only the size bits, and only XLARGE passes, so a LARGE screen
    	// on API 11 or later still gives false.
    	return isHoneycomb() && ((sIntance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE); 
    }
    
    public static AlertDialog getAgreementDialog(final Activity activity) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	// Not cancelable, so the back key cannot close it. Only OK records acceptance in
    	// AppStatePreferences, and Cancel finishes the calling activity.
    	builder.setMessage(R.string.disclaimer_statement_content)
    		   .setTitle(R.string.disclaimer_statement)
    	       .setCancelable(false)
    	       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   AppStatePreferences.getInstance(sIntance).setAgreementAccepted(true);
    	        	   dialog.dismiss();
    	           }
    	       })
    	       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   dialog.dismiss();
    	        	   activity.finish();
    	           }
    	       });
    	// Returned without being shown; the caller must call show().
    	AlertDialog alert = builder.create();
    	return alert;
    }
    
    public static int currentVersion() {
    	PackageInfo packageInfo;
		try {
			packageInfo = sIntance.getPackageManager()
					.getPackageInfo(sIntance.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			// -1 tells callers that the lookup of this package failed, so they can check for it.
			return -1;
		}
		return packageInfo.versionCode;
    }
}
