package com.draratia.comic.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

/**
 * A wrapper for the getRequestedOrientation() and setRequestedOrientation() 
 * methods. Reverse orientations are only used on devices with the
 * Gingerbread Android OS (ie. API 9 and higher).
 *
 */
public class ActivityUtils
{

  /**
   * Reverse orientations exist only from API 9, so older devices fall back to plain portrait or
   * landscape.
   */
  private static final boolean GINGER_BREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

  /**
   * Restores the orientation of the specified activity that has been
   * locked. After this call, the orientation will change with device
   * rotations.
   * 
   * @param activity the activity whose orientation is to be unlocked.
   */
  public static void unlockActivityOrientation( Activity activity )
  {
    activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
  }
  
  /**
   * Toggle between the lock orientation state and portrait/landscape
   * orientation state 
   * 
   * @param activity the activity whose orientation is to be toggled
   * @return true if the previous state is unlocked, false if the previous state is locked
   */
  public static boolean toggleActivityOrientation( Activity activity )
  {
	  boolean toUnlock = true;
	  
  	if (isOrientationLocked(activity)) {
  		unlockActivityOrientation(activity);
  		toUnlock = false;
  	} else {
  		lockActivityOrientation(activity);
  		toUnlock = true;
  	}
  	
  	return toUnlock;
  }

  /**
   * Locks the device window in either portrait or landscape, based on the
   * current rotation of the specified activity. Does not release rotation
   * callbacks but simply stops the physical device rotation from affecting
   * any change.
   * 
   * @param activity the activity whose orientation is to be locked.
   */
  @SuppressWarnings("deprecation")
  public static void lockActivityOrientation( Activity activity )
  {
    // Other configuration values such as undefined or square leave the request unchanged.
    switch ( activity.getResources().getConfiguration().orientation )
    {
      case Configuration.ORIENTATION_PORTRAIT:
        if ( GINGER_BREAD )
        {
          // On API 9+ the display rotation shows whether the device is held upside down, so the
          // lock keeps the current side.
          int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
          // In portrait, rotation 90 or 180 is taken as reverse portrait.
          if ( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180 )
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
          else
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        else
          activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        break;
        
      case Configuration.ORIENTATION_LANDSCAPE:
        if ( GINGER_BREAD )
        {
          int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
          // In landscape, rotation 0 or 90 keeps normal landscape; 180 or 270 gives reverse
          // landscape.
          if ( rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90 )
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
          else
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
        }
        else
          activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        break;
    }
  }
  
  /**
   * Counts as unlocked only for the unspecified value -1 or SENSOR; every other requested value
   * counts as locked.
   */
  public static boolean isOrientationLocked(Activity activity)
  {
  	boolean result = true;

  	int requestedOrientation = activity.getRequestedOrientation();
  	
  	if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
  		result = false;
  	}
  	
  	return result;
  }
}
