package com.draratia.comp.actionbar;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

/**
 * Helper for the native action bar of API 11 and later. It keeps the options menu so the refresh
 * item can show a spinner while refreshing.
 */
public class ActionBarHelperHoneycomb extends ActionBarHelper {
	private Menu mOptionsMenu;

	protected ActionBarHelperHoneycomb(Activity activity) {
		super(activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void setRefreshActionItemState(boolean refreshing) {
		// Nothing to change before the menu exists or when it has no refresh item.
		if (mOptionsMenu == null) {
			return;
		}
		MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
		if (refreshItem != null) {
			if (refreshing) {
				refreshItem.setActionView(new ProgressBar(getActionBarThemedContext(), null,
						android.R.attr.progressBarStyleSmall));
			} else {
				refreshItem.setActionView(null);
			}
		}
	}

	/**
	 * The context the action bar's views are built with.
	 */
	protected Context getActionBarThemedContext() {
		return mActivity;
	}
}
