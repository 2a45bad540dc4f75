package com.draratia.comp.actionbar;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import java.util.Map;

/**
 * Base class for API-level-specific action bar helpers. A subclass is chosen once by
 * createInstance and then receives the host activity's lifecycle and menu callbacks.
 */
public abstract class ActionBarHelper {
	/**
	 * The {@link Activity} instance that hosts this ActionBar.
	 */
	protected Activity mActivity;

	/**
	 * The drawable resource ID to use as the ActionBar icon.
	 */
	protected int mIcon;

	/**
	 * The drawable resource ID to use as the ActionBar logo.
	 */
	protected int mLogo;

	/**
	 * Whether to use the logo resource instead of the icon.
	 */
	protected boolean mUseLogo = false;

	/**
	 * Whether to show the activity title.
	 */
	protected boolean mShowTitle = true;

	/**
	 * Whether to display the home item as up affordance.
	 */
	protected boolean mIsDisplayHomeAsUpEnabled = false;

	/**
	 * Declared but never read or written by the code here.
	 */
	protected int mDisplayOptions;

	/**
	 * Factory method for creating {@link ActionBarHelper} objects for a given
	 * {@link Activity}.
	 * <p>
	 * This uses {@link android.os.Build.VERSION#SDK_INT} to determine the
	 * Android framework's API level, and then returns an appropriate
	 * {@link ActionBarHelper} implementation for adding an ActionBar to the
	 * provided {@link Activity} instance.
	 */

	public static ActionBarHelper createInstance(Activity activity) {
		// Checks run newest first because each later branch also matches newer levels. Reordering
		// them would send ICS devices to the Honeycomb helper.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new ActionBarHelperICS(activity);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return new ActionBarHelperHoneycomb(activity);
		} else {
			return new ActionBarHelperBase(activity);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// Read icon, logo and display flags from the theme; fall back to the application icon
		TypedArray typeArray = mActivity.obtainStyledAttributes(R.styleable.ActionBarTheme);
		// A default of 0 means "no resource". Any value of 0 or below falls back to the
		// application icon further down.
		mIcon = typeArray.getResourceId(R.styleable.ActionBarTheme_actionbarIcon, 0);

		mLogo = typeArray.getResourceId(R.styleable.ActionBarTheme_actionbarLogo, 0);
		// The current field values act as defaults, so a theme without these attributes keeps the
		// initial settings or any values set before onCreate.
		mShowTitle = typeArray.getBoolean(R.styleable.ActionBarTheme_showTitle, mShowTitle);
		mUseLogo = typeArray.getBoolean(R.styleable.ActionBarTheme_useLogo, mUseLogo);
		mIsDisplayHomeAsUpEnabled = typeArray.getBoolean(R.styleable.ActionBarTheme_displayHomeAsUpEnabled, mIsDisplayHomeAsUpEnabled);
		if (mIcon <= 0) {
			mIcon = mActivity.getApplicationInfo().icon;
		}
		// Recycle only after every attribute has been read, because the TypedArray must not be
		// used once recycled.
		typeArray.recycle();
	}

	public void onPostCreate(Bundle savedInstanceState) {
	}
    
	/**
	  * Base action bar-aware implementation for
	  * {@link Activity#onCreateOptionsMenu(android.view.Menu)}.
	  */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
    
	protected void onTitleChanged(CharSequence title, int color) {
	}
	
	/**
	 * The only abstract method. Each helper decides how a refresh action shows its busy state.
	 */
	public abstract void setRefreshActionItemState(boolean refreshing);

	/**
	 * Returns the supplied {@link MenuInflater} by default.
	 * <p>
	 * Subclasses override as appropriate for the version of Android they
	 * support.
	 */
	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		return superMenuInflater;
	}

	/**
	 * The default action bar implementation does nothing.
	 */
	public void setMenuIconMap(Map<Integer, Integer> menuIconMap) {
	}

	public void setDisplayUseLogoEnabled(boolean useLogo) {
		mUseLogo = useLogo;
	}
	
    public void setDisplayShowTitleEnabled(boolean showTitle) {
    	mShowTitle = showTitle;
    }
    
	/**
	 * Protected so instances are normally obtained through createInstance.
	 */
	protected ActionBarHelper(Activity activity) {
		mActivity = activity;
	}

	
}
