package com.draratia.comp.actionbar;

import android.app.Activity;
import android.content.Context;

/**
 * Helper for the native action bar of API 11 and later.
 */
public class ActionBarHelperHoneycomb extends ActionBarHelper {

	protected ActionBarHelperHoneycomb(Activity activity) {
		super(activity);
	}

	@Override
	public void setRefreshActionItemState(boolean refreshing) {
	}

	/**
	 * The context the action bar's views are built with.
	 */
	protected Context getActionBarThemedContext() {
		return mActivity;
	}
}
