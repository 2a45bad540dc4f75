/*
 * Shows three swipeable home screens (favorites, local shelf, online sites) in a Workspace and
 * keeps a title indicator in step with it. onCreate adds the lists in a fixed order, so each child
 * index equals one of the POS_ constants, and forwards workspace scroll and screen-change events
 * to the indicator. onResume refreshes every list and then restores the screen saved in
 * AppStatePreferences. onPause writes the current screen back, mapping workspace positions to
 * preference states. Tapping an empty view either jumps to the online screen or opens the
 * preference screen, and local deletions show and hide a progress dialog.
 */
package com.draratia.comic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.preference.AppStatePreferences;
import com.draratia.comic.ui.component.HomeFavoriteList;
import com.draratia.comic.ui.component.HomeLocalList;
import com.draratia.comic.ui.component.HomeOnlineList;
import com.draratia.comic.ui.component.HomeTitleFlowIndicator;
import com.draratia.comic.ui.widget.EmptyHandledListView;
import com.draratia.comic.ui.widget.Workspace;

/**
 * 主界面，以可滑动的工作区显示收藏、本地和在线列表。
 * 
 */
public class WorkspaceMainActivity extends BaseMainActivity implements
		Workspace.OnScrollListener, Workspace.OnScreenChangeListener {
	/**
	 * These positions must match the order of the addView calls in onCreate and the titles
	 * HomeTitleFlowIndicator gives to positions 0 to 2.
	 */
	private static final int POS_FAVORITE = 0;
	private static final int POS_LOCAL = 1;
	private static final int POS_ONLINE = 2;

	Workspace mWorkspace;

	HomeLocalList mLocalList;
	HomeOnlineList mOnlineList;
	HomeFavoriteList mFavoriteList;
	HomeTitleFlowIndicator mTitleIndicator;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_workspace);

		mWorkspace = (Workspace) findViewById(R.id.workspace);
		mTitleIndicator = (HomeTitleFlowIndicator) findViewById(R.id.title_flow);

		mFavoriteList = new HomeFavoriteList(this);
		mLocalList = new HomeLocalList(this);
		mOnlineList = new HomeOnlineList(this);

		// The order of these calls fixes the screen indexes, so changing it would break the POS_
		// mapping and the indicator titles.
		mWorkspace.addView(mFavoriteList);
		mWorkspace.addView(mLocalList);
		mWorkspace.addView(mOnlineList);

		mWorkspace.setOnScreenChangeListener(this);
		mWorkspace.setOnScrollListener(this, true);

		// mLocalEmptyClickListener also implements the delete callbacks, which HomeLocalList picks
		// up from this same call.
		mFavoriteList.setOnEmptyViewClickListener(mFavoriteEmptyClickListener);
		mLocalList.setOnEmptyViewClickListener(mLocalEmptyClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 刷新所有显示列表，可能空闲界面专注于显示时列表有过变化。
		mFavoriteList.refresh();
		mLocalList.refresh();
		mOnlineList.refresh();

		AppStatePreferences pref = AppStatePreferences.getInstance(this);

		// 切换显示到上一次的界面。
		//
		final int screen = pref.getCurrentScreen();
		int pos;
		// For example, a stored STATE_FAVORITE gives position 0. STATE_LOCAL or any unrecognized
		// value falls back to the local shelf at position 1.
		switch (screen) {
		case AppStatePreferences.STATE_ONLINE:
			pos = POS_ONLINE;
			break;
		case AppStatePreferences.STATE_FAVORITE:
			pos = POS_FAVORITE;
			break;
		default:
			pos = POS_LOCAL;
			break;
		}
		mWorkspace.setCurrentScreen(pos);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 记录当前屏幕。
		//
		final AppStatePreferences pref = AppStatePreferences.getInstance(this);
		final int position = mWorkspace.getCurrentScreen();

		// A position outside 0 to 2 matches no case, so the stored screen is left unchanged.
		switch (position) {
		case POS_FAVORITE:
			pref.setCurrentScreen(AppStatePreferences.STATE_FAVORITE);
			break;
		case POS_LOCAL:
			pref.setCurrentScreen(AppStatePreferences.STATE_LOCAL);
			break;
		case POS_ONLINE:
			pref.setCurrentScreen(AppStatePreferences.STATE_ONLINE);
			break;
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Workspace Events
	// //////////////////////////////////////////////////////////////////

	@Override
	public void onScreenChanged(final View newScreen, final int newScreenIndex) {
		mTitleIndicator.onSwitched(newScreen, newScreenIndex);
	}

	@Override
	public void onScreenChanging(final View newScreen, final int newScreenIndex) {
	}

	@Override
	public void onScroll(final float screenFraction) {
		mTitleIndicator.onScroll(screenFraction);
	}

	// //////////////////////////////////////////////////////////////////
	// Empty List Events
	// //////////////////////////////////////////////////////////////////

	private EmptyHandledListView.OnEmptyViewClickListener mFavoriteEmptyClickListener = new EmptyHandledListView.OnEmptyViewClickListener() {
		@Override
		public void onEmptyViewClick() {
			// A tap on the empty favorites view switches the workspace to the online site list.
			mWorkspace.setCurrentScreen(POS_ONLINE);
		}
	};

	private HomeLocalList.HomeLocalListListener mLocalEmptyClickListener = new HomeLocalList.HomeLocalListListener() {
		@Override
		public void onEmptyViewClick() {
			final Intent intent = ComicBricks.getPreferenceActivityIntent();
			startActivity(intent);
		}

		@Override
		public void onItemDelete() {
			// DeleteTask calls this before its background delete and calls onItemDeleted after
			// refreshing, so the dialog covers the whole deletion.
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		public void onItemDeleted() {
			dismissDialog(DIALOG_PROGRESS);
		}
	};

	// //////////////////////////////////////////////////////////////////
	// Refresh Methods
	// //////////////////////////////////////////////////////////////////
	@Override
	public void refresh() {
		// Only the favorites list is refreshed here. The null check covers a call that arrives
		// before onCreate has created the lists.
		if (mFavoriteList != null) {
			mFavoriteList.refresh();
		}
	}
}
