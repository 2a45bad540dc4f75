package com.draratia.comic.ui.widget;

import android.os.Build;
import android.widget.RemoteViews;

import com.draratia.comic.R;

/**
 * RemoteView is used to build a notification. Refer to
 * android.app.Notification.Builder.
 * 
 * Uses different R.layout.stat_progress_notification for 2.3+ and 2.2-
 * 
 */
public class StatusBarProgressRemoteView extends RemoteViews {
    /**
     * True on API 9 and higher, where the newer notification layout is used.
     */
    public static final boolean NEW_VERSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    /**
     * Picked once at class load; every instance uses the same layout.
     */
    private static final int layoutID = NEW_VERSION ? R.layout.stat_progress_notification
            : R.layout.stat_progress_notification_old;

    /**
     * Constructor of StatusBarProgressRemoteView. Very similar to
     * RemoteView(String, int).
     * 
     * @param packageName
     */
    public StatusBarProgressRemoteView(String packageName) {
        super(packageName, layoutID);
    }

}
