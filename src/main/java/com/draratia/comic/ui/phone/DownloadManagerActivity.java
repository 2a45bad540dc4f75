/*
 * Shows the download manager's task list as rows that are redrawn on a timer. getDataObject wraps
 * the current task list from the DownloadManager singleton in a DataObject. The count, view and
 * click callbacks then read rows from that saved mDataObject, not from the data argument. A
 * Handler started in initialize reposts mRefreshRunnable every 800 ms, and row button clicks
 * trigger an immediate redraw, so each DownloadListItem stays current.
 */
package com.draratia.comic.ui.phone;

import android.app.ActionBar;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.net.DownloadManager;
import com.draratia.comic.net.Downloader;
import com.draratia.comic.ui.BaseEndlessListActivity;
import com.draratia.comic.ui.item.DownloadListItem;

import java.util.List;

public class DownloadManagerActivity extends BaseEndlessListActivity {
	private static final int RES_TEXT_TITLE = R.string.download;
	private static final int RES_TEXT_NOITEM = R.string.no_item;

	private DownloadManager mDownloadManager;
	private DataObject mDataObject;

	private static final int REFRESH_INTERVAL = 800; // milliseconds
	private Handler mTimerTaskHandler;
	/**
	 * Reposts itself after each redraw, so once started it keeps refreshing the list every
	 * REFRESH_INTERVAL ms until onDestroy removes it.
	 */
	private Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
			mTimerTaskHandler.postDelayed(this, REFRESH_INTERVAL);
		}

	};

	private DownloadListItem.EventListener mItemEventListener = new DownloadListItem.EventListener() {
		@Override
		public void onButtonClick() {
			notifyDataSetChanged();
			return;
		}
	};

	/**
	 * Holds the list passed in; positions index straight into it, so an out-of-range position
	 * throws from List.get.
	 */
	static public class DataObject {
		private List<Downloader> downloadList;

		public DataObject(List<Downloader> taskList) {
			this.downloadList = taskList;
		}

		public Downloader getDownlodaer(int position) {
			return downloadList.get(position);
		}

		public int getCount() {
			return downloadList.size();
		}
	}

	@Override
	protected void initialize() {
		AD_VISIBLE = true;
		mTimerTaskHandler = new Handler();
		mTimerTaskHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL);
		mDownloadManager = DownloadManager.getInstance();		
	}

	@Override
	protected void onDestroy() {
		mTimerTaskHandler.removeCallbacks(mRefreshRunnable);
		super.onDestroy();
	}
	
	@Override
	protected void setViews() {
		super.setViews();
		if (ComicBricks.isHoneycombTablet()) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(RES_TEXT_TITLE);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
		}
	};

	@Override
	protected Object getDataObject() {
		// The wrapper is also kept in mDataObject because getItemCount, getItemView and
		// onListItemClicked read that field.
		mDataObject = new DataObject(mDownloadManager.getTaskList());
		return mDataObject;
	}

	@Override
	protected int getItemCount(Object data) {
		// A null mDataObject counts as zero rows; zero rows shows the no-item text, any other
		// count hides it.
		int count = 0;
		if (mDataObject != null) {
			count = mDataObject.getCount();
		}
		if (count == 0) {
			showTextMessage(RES_TEXT_NOITEM);
		} else {
			hideTextMessage();
		}
		return count;
	}

	@Override
	protected View getItemView(Object data, int position, View convertView,
			ViewGroup parent) {
		DownloadListItem item;

		// Recycled views are cast straight to DownloadListItem, which holds because this adapter
		// only ever creates that type.
		if (convertView != null) {
			item = (DownloadListItem) convertView;
		} else {
			item = new DownloadListItem(this);
		}
		Downloader downloader = mDataObject.getDownlodaer(position);
		item.setDownloader(downloader);
		item.setEventListener(mItemEventListener);

		return item;
	}

	@Override
	protected void onListItemClicked(int position, Object data) {
		Downloader downloader = mDataObject.getDownlodaer(position);
		DownloadManager.getInstance().startNewDownloadActivity(this,
				downloader);
	}

	@Override
	protected boolean onListItemLongClicked(int position, Object data) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, so no selection is passed on; only home closes the
		// activity.
		return true;
	}
}
