/*
 * A base helper whose lifecycle and menu hooks do nothing; onOptionsItemSelected reports every
 * item as unhandled.
 */
package com.draratia.comic.ui.activity.helper;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class ActivityHelper {
	public ActivityHelper() {
	}

	public void onCreate(final Bundle savedInstanceState) {
	}

	public void onPostCreateOptionsMenu(Menu menu) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
