/*
 * Main screen built as an expandable list with three fixed groups: online sites (0), favorites (1)
 * and the local bookshelf (2). The adapter reads each group from its own source: the enabled sites
 * of ComicManager, FavoriteManager, and parallel name and path lists built from the comic
 * directory. setAllData rebuilds the site and shelf lists on create and on every resume. A child
 * click opens the matching screen, and a context menu on a favorite or shelf item deletes it.
 * Shelf deletion runs on a thread that reports back through loadHandler. Expanded groups are saved
 * on destroy and before a shelf delete, and restored in loadViews.
 */
package com.draratia.comic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.draratia.comic.R;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.preference.AppStatePreferences;
import com.draratia.comic.preference.FavoriteManager;
import com.draratia.comic.ui.phone.VolumeListActivity2;
import com.draratia.comic.ui.phone.WebVolumeListActivity2;
import com.draratia.comic.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ExpandableMainActivity extends BaseMainActivity {
	private ExpandableListView mExpandableListView;
	private MyExpandableListAdapter mAdapter;

	private FavoriteManager mFavoriteList;

	/**
	 * Static and reassigned in every onCreate, so a worker thread's message goes to the handler of
	 * the most recently created instance.
	 */
	private static Handler loadHandler;

	private ArrayList<String> comicSiteName = new ArrayList<String>();
	/**
	 * Parallel to comicSiteName: entry i is the ComicManager.data index of the site named at
	 * position i.
	 */
	private ArrayList<Integer> comicSiteId;

	/**
	 * Parallel lists: position i of each describes the same bookshelf folder.
	 */
	private ArrayList<String> myComicName = new ArrayList<String>();
	private ArrayList<String> myComicPath = new ArrayList<String>();

	/**
	 * Order fixes the group positions 0, 1, 2 that every switch in this class relies on.
	 */
	private String[] groupItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_expandable);

		// Created on the UI thread, so handleMessage runs there and may touch the adapter; it
		// first dismisses the progress dialog that the worker's caller showed.
		loadHandler = new Handler() {
			public void handleMessage(Message msg) {
				dismissDialog(DIALOG_PROGRESS);
				switch (msg.what) {
				case 0: // DirectoryList - BookList
					mAdapter.notifyDataSetChanged();
					break;
				case 1: // MyBookList
					// Message 1 follows a shelf deletion, so the shelf lists are rebuilt from disk
					// before the redraw.
					setBookShelfArrays();
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		};

		// The order matters: initVariables creates the adapter and finds the list view that
		// setAllData and loadViews use.
		initVariables();
		setAllData();
		loadViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every return to the screen, so folders added or removed elsewhere show up.
		setAllData();
		mAdapter.notifyDataSetChanged();
	}

	private void setAllData() {
		// With writable storage both lists are rebuilt; with read-only storage only the shelf is
		// rebuilt and the site list keeps its earlier contents; with no storage a dialog is shown
		// instead.
		if (FileUtils.isExternalStorageWriteable()) {
			FileUtils.createExtAppCacheDirectory(getPackageName());
			setSiteArrays();
			setBookShelfArrays();
		} else if (FileUtils.isExternalStorageAvailable()) {
			setBookShelfArrays();
		} else {
			showDialog(DIALOG_NO_EXT_STORAGE);
		}
	}
	
	private void initVariables() {
		mExpandableListView = (ExpandableListView) findViewById(R.id.expandable_list);
		mAdapter = new MyExpandableListAdapter();

		comicSiteName.clear();
		myComicPath.clear();
		myComicName.clear();

		groupItem = new String[] { getString(R.string.browseonline),
				getString(R.string.myfavorite), getString(R.string.mybookshelf) };

		mFavoriteList = FavoriteManager.getInstance();
	}

	private void setSiteArrays() {
		comicSiteName.clear();
		// Replaced rather than appended, so comicSiteId and comicSiteName stay the same length.
		comicSiteId = ComicManager.getEnabledSiteIdArray();
		Iterator<Integer> iter = comicSiteId.iterator();
		while (iter.hasNext()) {
			comicSiteName.add(ComicManager.data[iter.next()].siteName);
		}
	}

	private void setBookShelfArrays() {
		myComicPath.clear();
		myComicName.clear();
		String comicPath = FileUtils.createComicPath(getBaseContext());
		File f = new File(comicPath);
		// File.listFiles returns null when the path is not a readable directory; the shelf then
		// stays empty.
		File[] files = f.listFiles();
		if (f == null || files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			// Only entries that FileUtils.isContainingPicture accepts become shelf items.
			if (FileUtils.isContainingPicture(files[i])) {
				myComicPath.add(files[i].getAbsolutePath());
				myComicName.add(files[i].getName());
			}
		}
	}

	private void loadViews() {
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setOnChildClickListener(new MyChildListener());
		mExpandableListView.setGroupIndicator(getResources().getDrawable(
				R.drawable.expander_group_holo_dark));

		AppStatePreferences state = AppStatePreferences
				.getInstance(getBaseContext());
		// Three matches the fixed group count in groupItem.
		for (int i = 0; i < 3; i++) {
			if (state.isMainListExpanded(i)) {
				mExpandableListView.expandGroup(i);
			}
		}
		mExpandableListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

						int type = ExpandableListView
								.getPackedPositionType(info.packedPosition);
						int group = ExpandableListView
								.getPackedPositionGroup(info.packedPosition);
						// Only child rows get a menu, and sites (group 0) get none;
						// longClickListener decides from the group whether "delete" removes a
						// favorite or a folder.
						if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
							switch (group) {
							case 1: // Remove Favorite
								menu.setHeaderTitle(R.string.operations);
								menu.add(R.string.delete);
								// The menu holds a single item, so index 0 is the one just added.
								menu.getItem(0).setOnMenuItemClickListener(
										new longClickListener());
								break;
							case 2: // Delete Cache
								menu.setHeaderTitle(R.string.operations);
								menu.add(R.string.delete);
								menu.getItem(0).setOnMenuItemClickListener(
										new longClickListener());
								break;
							default:
								break;
							}
						}
					}
				});
	}

	protected void onDestroy() {
		super.onDestroy();
		saveAppState();

		// Reads the "autoClearCache" key from the default shared preferences, treating a missing
		// key as true.
		boolean autoClearCache = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getBoolean("autoClearCache", true);
		if (autoClearCache) {
			FileUtils.clearExtAppCache(getPackageName());
		}
	}

	private void saveAppState() {
		// Guards the case where the activity is destroyed before initVariables has set the list
		// view.
		if (mExpandableListView != null) {
			AppStatePreferences state = AppStatePreferences
					.getInstance(getBaseContext());
			for (int i = 0; i < 3; i++) {
				state.setMainListExpanded(i, mExpandableListView
						.isGroupExpanded(i));
			}
		}
	}

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		public Object getChild(int groupPosition, int childPosition) {
			Object item = "";
			switch (groupPosition) {
			case 0:
				item = comicSiteName.get(childPosition);
				break;
			case 1:
				item = mFavoriteList.getName(childPosition);
				break;
			case 2:
				item = myComicName.get(childPosition);
				break;
			}
			return item;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			int size = 0;
			switch (groupPosition) {
			case 0:
				size = comicSiteName.size();
				break;
			case 1:
				size = mFavoriteList.getCount();
				break;
			case 2:
				size = myComicName.size();
				break;
			}
			return size;
		}

		public TextView getGenericView() {
			TextView textView = (TextView) LayoutInflater.from(
					ExpandableMainActivity.this).inflate(
					android.R.layout.simple_expandable_list_item_1,
					mExpandableListView, false);
			return textView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Each call inflates a new two-line row and does not reuse convertView.
			TwoLineListItem twoLineListItem = null;

			switch (groupPosition) {
			case 0:
				twoLineListItem = (TwoLineListItem) LayoutInflater.from(
						ExpandableMainActivity.this).inflate(
						android.R.layout.simple_expandable_list_item_2,
						mExpandableListView, false);
				twoLineListItem.getText1().setText(
						getChild(groupPosition, childPosition).toString());
				// The site URL comes from the same position in comicSiteId as the name in
				// comicSiteName.
				int site = comicSiteId.get(childPosition);
				twoLineListItem.getText2().setText(ComicManager.data[site].siteUrl);
				break;
			case 1:
				twoLineListItem = (TwoLineListItem) LayoutInflater.from(
						ExpandableMainActivity.this).inflate(
						android.R.layout.simple_expandable_list_item_2,
						mExpandableListView, false);
				twoLineListItem.getText1().setText(
						getChild(groupPosition, childPosition).toString());
				site = mFavoriteList.getSiteId(childPosition);
				twoLineListItem.getText2().setText(ComicManager.data[site].siteName);
				break;
			case 2:
				twoLineListItem = (TwoLineListItem) LayoutInflater.from(
						ExpandableMainActivity.this).inflate(
						android.R.layout.simple_expandable_list_item_2,
						mExpandableListView, false);
				twoLineListItem.getText1().setText(
						getChild(groupPosition, childPosition).toString());
				// The subtitle stays blank unless a picture entry is found; otherwise it is the
				// name of the first such entry after FileUtils.sortByName.
				twoLineListItem.getText2().setText("");
				File f = new File(myComicPath.get(childPosition));
				File[] list = f.listFiles();
				if (list != null) {
					FileUtils.sortByName(list, false);
					for (int i = 0; i < list.length; i++) {
						if (FileUtils.isContainingPicture(list[i])) {
							twoLineListItem.getText2().setText(
									list[i].getName());
							break;
						}
					}
				}
				break;
			}
			return twoLineListItem;
		}

		public Object getGroup(int groupPosition) {
			return groupItem[groupPosition];
		}

		public int getGroupCount() {
			return groupItem.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			textView.setText(getGroup(groupPosition).toString());
			return textView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
	}

	/**
	 * Group 0 opens the site's tabs, group 1 opens the favorite's web volume list, and group 2
	 * opens a local folder's volume list.
	 */
	public class MyChildListener implements ExpandableListView.OnChildClickListener {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (groupPosition) { // groupPosition 0 Online Comics
			
			case 0:
				intent.setClass(ExpandableMainActivity.this,
						ComicTabsPager.class);
				// Passes the ComicManager index, not the row position, because ComicTabsPager
				// indexes ComicManager.data with it.
				bundle.putInt("siteId", comicSiteId.get(childPosition));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 1:
				intent.setClass(ExpandableMainActivity.this,
						WebVolumeListActivity2.class);
				bundle.putString("bookListURL", mFavoriteList
						.getUrl(childPosition));
				bundle.putString("comicName", mFavoriteList
						.getName(childPosition));
				bundle.putInt("siteId", mFavoriteList
						.getSiteId(childPosition));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 2:
				intent.setClass(ExpandableMainActivity.this,
						VolumeListActivity2.class);
				bundle.putString("comicDir", myComicPath.get(childPosition));
				intent.putExtras(bundle);
				// putExtras is called again after comicName is added, so the intent carries both
				// keys.
				bundle.putString("comicName", myComicName.get(childPosition));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			return true;
		}
	}

	class longClickListener implements MenuItem.OnMenuItemClickListener {
		public boolean onMenuItemClick(MenuItem menuItem) {
			// A non-child menu position leaves groupPos at 0, which falls through the switch and
			// returns false.
			int groupPos = 0, childPos = 0;
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuItem
					.getMenuInfo();

			int type = ExpandableListView.getPackedPositionType(info.packedPosition);

			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				groupPos = ExpandableListView
						.getPackedPositionGroup(info.packedPosition);
				childPos = ExpandableListView
						.getPackedPositionChild(info.packedPosition);
			}

			switch (groupPos) {
			case 1: // Remove Favorite
				// The favorite is removed and committed before the redraw, so the adapter's count
				// and names come from the updated list.
				mFavoriteList.remove(childPos);
				mFavoriteList.commit();
				mAdapter.notifyDataSetChanged();
				return true;
			case 2: // Remove Directory
				showDialog(DIALOG_PROGRESS);
				// A final copy of the position, because the anonymous thread needs it.
				final int pos = childPos;
				saveAppState(); // Save the expanded groups first
				Thread thread = new Thread() {
					public void run() {
						// The path is looked up by position on the worker thread, and the shelf
						// lists are rebuilt only after message 1.
						File f = new File(myComicPath.get(pos));
						FileUtils.deleteRecursively(f);
						// Message 1 makes loadHandler dismiss the progress dialog and rebuild the
						// shelf lists.
						loadHandler.sendEmptyMessage(1);
					}
				};
				thread.start();
				return true;
			}
			return false;
		}
	}

	/**
	 * Does nothing, so a finished favorites sync shows in the list only when onResume next
	 * rebuilds the data and notifies the adapter.
	 */
	@Override
	public void refresh() {
	}
}
