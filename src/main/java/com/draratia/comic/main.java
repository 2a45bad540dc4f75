package com.draratia.comic;

import android.app.Activity;
import android.os.Bundle;

import com.draratia.comic.preference.UpdateManager;

/**
 * Entry activity that only forwards to the home activity and requests an update check; it never
 * shows its own UI.
 */
public class main extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The home activity starts before this one finishes, so the task always has an activity.
        startActivity(ComicBricks.getHomeActivityIntent());

	// have the update manager request an update check
	UpdateManager updatemanager = UpdateManager.getInstance();
	updatemanager.requestUpdateCheck();

        // This finishes the activity, so it does not remain in the back stack
        finish();
    }
}
