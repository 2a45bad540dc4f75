/*
 * Adds viewer-screen behaviour to a host activity: a full-screen window, an orientation lock
 * restored from and saved to AppStatePreferences, and a menu item that toggles the lock and shows
 * its state. The icon constants are chosen once, when the class loads, from
 * ComicBricks.isHoneycomb(), which selects either action-bar or menu drawables. The host activity
 * is expected to forward onCreate, call onPostCreateOptionsMenu after inflating a menu that
 * contains menu_orientation_lock, and route item selections through onOptionsItemSelected. Items
 * this class does not handle go to the base class.
 */
package com.draratia.comic.ui.activity.helper;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.preference.AppStatePreferences;
import com.draratia.comic.util.ActivityUtils;

public class ViewerActivityHelper extends ActivityHelper {
	private static final int RES_IC_MENU_SLIDE_LEFT = R.drawable.ic_menu_slide_left;
	private static final int RES_IC_MENU_SLIDE_RIGHT = R.drawable.ic_menu_slide_right;
	private static final int RES_IC_ACTION_SLIDE_LEFT = R.drawable.ic_action_slide_left;
	private static final int RES_IC_ACTION_SLIDE_RIGHT = R.drawable.ic_action_slide_right;
	private static final int RES_IC_MENU_ORIENTATION_LOCK = R.drawable.ic_menu_orientation_lock;
	private static final int RES_IC_MENU_ORIENTATION_UNLOCK = R.drawable.ic_menu_orientation_unlock;
	private static final int RES_IC_ACTION_ORIENTATION_LOCK = R.drawable.ic_action_orientation_lock;
	private static final int RES_IC_ACTION_ORIENTATION_UNLOCK = R.drawable.ic_action_orientation_unlock;

	/**
	 * This is read once during class initialization, and the four public icon constants below are
	 * derived from it.
	 */
	private static final boolean SUPPORT_ACTION_BAR = ComicBricks
			.isHoneycomb();

	// Option icons, chosen by whether the action bar is supported.
	//
	public static final int RES_IC_OPTION_SLIDE_LEFT = SUPPORT_ACTION_BAR ? RES_IC_ACTION_SLIDE_LEFT
			: RES_IC_MENU_SLIDE_LEFT;
	public static final int RES_IC_OPTION_SLIDE_RIGHT = SUPPORT_ACTION_BAR ? RES_IC_ACTION_SLIDE_RIGHT
			: RES_IC_MENU_SLIDE_RIGHT;
	public static final int RES_IC_OPTION_ORIENTATION_LOCK = SUPPORT_ACTION_BAR ? RES_IC_ACTION_ORIENTATION_LOCK
			: RES_IC_MENU_ORIENTATION_LOCK;
	public static final int RES_IC_OPTION_ORIENTATION_UNLOCK = SUPPORT_ACTION_BAR ? RES_IC_ACTION_ORIENTATION_UNLOCK
			: RES_IC_MENU_ORIENTATION_UNLOCK;

	private final Activity mActivity;
	private AppStatePreferences mStatePreferences;

	// //////////////////////////////////////////////////////////////////
	// INIT
	// //////////////////////////////////////////////////////////////////
	public static ActivityHelper getInstance(Activity activity) {
		return new ViewerActivityHelper(activity);
	}

	private ViewerActivityHelper(Activity activity) {
		mActivity = activity;
		// Unlike WorkspaceMainActivity, this uses the no-argument getInstance.
		mStatePreferences = AppStatePreferences.getInstance();
	}

	// //////////////////////////////////////////////////////////////////
	// Callback
	// //////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Hide the status bar.
		//
		mActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Restore orientation lock status.
		//
		if (mStatePreferences.isOrientationLocked()) {
			// This reapplies the saved lock state, so a locked viewer stays locked when it is
			// created again.
			ActivityUtils.lockActivityOrientation(mActivity);
		} else {
			ActivityUtils.unlockActivityOrientation(mActivity);
		}

		// On Honeycomb and later, the menu is invalidated so that onPostCreateOptionsMenu runs
		// again and its icon matches the lock just restored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mActivity.invalidateOptionsMenu();
		}
	}

	@Override
	public void onPostCreateOptionsMenu(Menu menu) {
		// The icon follows the activity's actual lock state rather than the stored preference. The
		// menu must contain menu_orientation_lock, or findItem yields no item to set an icon on.
		if (ActivityUtils.isOrientationLocked(mActivity)) {
			menu.findItem(R.id.menu_orientation_lock).setIcon(
					RES_IC_OPTION_ORIENTATION_LOCK);
		} else {
			menu.findItem(R.id.menu_orientation_lock).setIcon(
					RES_IC_OPTION_ORIENTATION_UNLOCK);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {

		case R.id.menu_orientation_lock:
			// The toggle returns the new state, which is saved for the next onCreate. For example,
			// an unlocked screen becomes locked: true is stored, the item gets the lock icon, and
			// the orientation-disabled toast is shown.
			boolean locked = ActivityUtils.toggleActivityOrientation(mActivity);
			mStatePreferences.setOrientationLocked(locked);

			if (locked) {
				item.setIcon(RES_IC_OPTION_ORIENTATION_LOCK);
				Toast.makeText(mActivity, R.string.screen_orientation_disabled,
						Toast.LENGTH_SHORT).show();
			} else {
				item.setIcon(RES_IC_OPTION_ORIENTATION_UNLOCK);
				Toast.makeText(mActivity, R.string.screen_orientation_enabled,
						Toast.LENGTH_SHORT).show();
			}
			handled = true;
			break;

		default:
			// Any other item goes to the base class, which returns false.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
