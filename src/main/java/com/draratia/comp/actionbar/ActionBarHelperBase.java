package com.draratia.comp.actionbar;

import android.app.Activity;

/**
 * Helper for devices before API 11, which have no native action bar: the activity keeps its
 * plain title bar and options menu.
 */
public class ActionBarHelperBase extends ActionBarHelper {

	protected ActionBarHelperBase(Activity activity) {
		super(activity);
	}

	@Override
	public void setRefreshActionItemState(boolean refreshing) {
	}
}
