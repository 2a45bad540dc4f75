/*
 * Extends the Honeycomb helper for API 14 and up: after the base onCreate reads the theme, it
 * applies the resolved icon and logo IDs to the framework action bar.
 */
package com.draratia.comp.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class ActionBarHelperICS extends ActionBarHelperHoneycomb {

	protected ActionBarHelperICS(Activity activity) {
		super(activity);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			// A zero ID means no resource was resolved, so the action bar keeps its current icon
			// or logo.
			if (mIcon > 0) {
				actionBar.setIcon(mIcon);
			}
			if (mLogo > 0) {
				actionBar.setLogo(mLogo);
			}
		}
	}
	
	@Override
	protected Context getActionBarThemedContext() {
		return mActivity.getActionBar().getThemedContext();
	}
}
