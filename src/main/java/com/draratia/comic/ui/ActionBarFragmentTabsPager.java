/*
 * A FragmentActivity showing one fragment per tab: the TabHost's tabs and the ViewPager's pages
 * follow each other through TabsPagerAdapter. Subclasses add their tabs in onCreateTabs. Like
 * ActionBarActivity it owns an ActionBarHelper, and the home item of the action bar shows as up.
 */
package com.draratia.comic.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comp.actionbar.ActionBarHelper;

import java.util.ArrayList;

public abstract class ActionBarFragmentTabsPager extends FragmentActivity {
	private final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

	protected abstract void onCreateTabs(TabHost tabHost, TabsPagerAdapter tabsAdapter);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarHelper.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager);

		if (ComicBricks.isHoneycomb()) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		onCreateTabs(tabHost, new TabsPagerAdapter(this, tabHost, viewPager));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBarHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public MenuInflater getMenuInflater() {
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	/**
	 * Keeps the TabHost and the ViewPager on the same position; each tab's page is a fragment of
	 * the class given to addTab, built with its arguments.
	 */
	public static class TabsPagerAdapter extends FragmentPagerAdapter
			implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
		private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

		/**
		 * The TabHost needs a content for each tab; the pages show the real content, so each tab
		 * gets an empty view.
		 */
		private static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mContext));
			mClasses.add(clss);
			mArgs.add(args);
			mTabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mClasses.size();
		}

		@Override
		public Fragment getItem(int position) {
			return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
		}

		@Override
		public void onTabChanged(String tabId) {
			mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Selecting the tab would move the focus to it when not in touch mode; the focus stays
			// where it is.
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
