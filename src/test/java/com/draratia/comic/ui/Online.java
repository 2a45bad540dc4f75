package com.draratia.comic.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.ui.activity.ComicTabsPager;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.widget.Workspace;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.sites.SiteServer;

/** The online screens as a user steps through them, for the tests of this folder. */
final class Online {
	/** The enabled sites in the order of the home's online screen. */
	static final String[] HOSTS = { SiteServer.HOST_99MANGA, SiteServer.HOST_99COMIC,
			SiteServer.HOST_99770, SiteServer.HOST_KUKU, SiteServer.HOST_DM5 };

	/** Starts the stand-in sites and shows the home. */
	static ActivityController<WorkspaceMainActivity> home() {
		SiteServer.start();
		return Robolectric.buildActivity(WorkspaceMainActivity.class).setup();
	}

	/** Taps a row of the home's online screen and shows the ComicTabsPager it starts. */
	static ActivityController<ComicTabsPager> openSite(WorkspaceMainActivity home, int row) {
		ListView online = (ListView) ((Workspace) home.findViewById(R.id.workspace)).getScreenAt(2);
		online.performItemClick(null, row, row);
		return Robolectric.buildActivity(ComicTabsPager.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/**
	 * Selects a tab as a tap on its indicator does and waits until its list has rows.
	 * 
	 * @return the tab's page (the fragment's view)
	 */
	static View tab(final ComicTabsPager pager, final int tab) throws Exception {
		((TabHost) pager.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// The pager adds the page once its window is laid out.
		final Callable<Fragment> page = () -> pager.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		until(() -> page.call() != null && page.call().getView() != null);
		loaded((ListView) page.call().getView().findViewById(R.id.list));
		return page.call().getView();
	}

	/** Shows the activity the given one started last, and waits until its list has rows. */
	static <T extends Activity> T next(Activity from, int listId) throws Exception {
		@SuppressWarnings("unchecked")
		T next = (T) TestApp.next(from);
		loaded((ListView) next.findViewById(listId));
		return next;
	}

	static ListView loaded(final ListView list) throws Exception {
		until(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** The row view the list's adapter gives for a position. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The titles the rows show, without a progress row. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			TextView title = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.listItemTitle));
			if (title != null && row.getVisibility() == View.VISIBLE)
				titles.add(title.getText().toString());
		}
		return titles;
	}

	/** The names the stand-in catalogue gives a host's comics with a tag (all when null). */
	static List<String> catalogue(String host, String tag) {
		List<String> names = new ArrayList<String>();
		for (String[] c : SiteServer.CATALOGUE) {
			if (c[0].equals(host) && (tag == null || (" " + c[3] + " ").contains(" " + tag + " ")))
				names.add(c[2]);
		}
		return names;
	}

	/** Lets background work and the main thread's clock run until the condition holds (at most 20 s). */
	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			TestApp.settle(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(condition.call());
	}
}
