/*
 * Hands the activity's menu inflater and its create, post-create, options-menu and title callbacks
 * to one ActionBarHelper, so subclasses get the version-specific action bar just by extending this
 * class.
 */
package com.draratia.comp.actionbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base activity that owns the ActionBarHelper chosen for this API level and hands it the
 * lifecycle, menu and title callbacks.
 */
public abstract class ActionBarActivity extends Activity {
	/**
	 * Built in the field initializer, so the helper receives the activity during construction,
	 * before onCreate has run.
	 */
	private final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

	protected ActionBarHelper getActionBarHelper() {
		return mActionBarHelper;
	}

	@Override
	public MenuInflater getMenuInflater() {
		// The platform inflater is passed in for the helper to wrap or return.
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBarHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retValue = mActionBarHelper.onCreateOptionsMenu(menu);
		// The results are ORed, so the menu is shown when either the helper or the superclass
		// returns true; the helper runs first.
		retValue |= super.onCreateOptionsMenu(menu);
		return retValue;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		mActionBarHelper.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}
}
