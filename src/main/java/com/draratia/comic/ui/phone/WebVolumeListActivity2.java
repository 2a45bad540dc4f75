/*
 * Lists the volumes of a comic from a web site and lets the user read them, download them or clear
 * their records, one at a time or as a checked batch. initialize reads the book list URL, comic
 * name and site id from the intent. getDataObject then asks that site's loader to build a
 * WebVolumeListData, which supplies the count, the row views and all actions. Checked rows drive a
 * bottom ButtonsMenu through onCheckedChanged, and a long press offers the same actions for a
 * single row. A search started from here is scoped to the same site.
 */
package com.draratia.comic.ui.phone;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.data.WebVolumeListData;
import com.draratia.comic.ui.BaseEndlessListActivity;
import com.draratia.comic.ui.item.VolumeListItem;
import com.draratia.comic.ui.widget.ButtonsMenu;

public class WebVolumeListActivity2 extends BaseEndlessListActivity {
	private static final String TAG = "ComicBricks";
	private String bookListURL = null;
	private String comicName = null;
	private int siteId;
	
	private ButtonsMenu buttonsMenu;

	@Override
	protected void initialize() {
		AD_VISIBLE = true;
		SET_ANIMATION = true;
		Bundle extras = getIntent().getExtras();
		bookListURL = extras.getString("bookListURL");
		comicName = extras.getString("comicName");
		// Bundle.getInt returns 0 when the key is missing, so without a siteId extra the loader
		// for site 0 is used.
		siteId = extras.getInt("siteId");
		Log.v(TAG, "Loading " + bookListURL);
	}

	@Override
	protected Object getDataObject() {
		return ComicManager.getVolumeLoader(siteId).getVolumeListData(bookListURL, comicName);
	}

	@Override
	protected int getItemCount(Object data) {
		WebVolumeListData listData = (WebVolumeListData) data;
		return listData.getCount();
	}

	@Override
	protected View getItemView(Object data, final int position, View convertView,
			ViewGroup parent) {
		final WebVolumeListData listData = (WebVolumeListData) data;		
		// The listener is replaced on each bind, so the captured position follows view recycling.
		final VolumeListItem view = listData.getView(this, position, convertView, parent);
		view.setListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WebVolumeListActivity2.this.onCheckedChanged(listData, isChecked, position);
			}
		});		
		return view;
	}
	
	/**
	 * Depends on buttonsMenu, which setViews creates. The menu stays visible while at least one
	 * row is checked: with two rows checked, unchecking one leaves the count at 1 and the menu
	 * shown.
	 */
	public void onCheckedChanged(final WebVolumeListData listData, boolean isChecked, int position) {
		listData.setChecked(position, isChecked);
		int count = listData.getCheckedCount();
		if (count == 0) {
			buttonsMenu.hide();
		} else {
			buttonsMenu.show();
		}

	}

	@Override
	protected void onListItemClicked(int position, Object data) {
		WebVolumeListData listData = (WebVolumeListData) data;
		listData.readItem(this, position);
	}

	@Override
	protected boolean onListItemLongClicked(final int index, Object data) {
		final WebVolumeListData listData = (WebVolumeListData) data;	
		final CharSequence[] items = {
				getText(R.string.download),
				getText(R.string.readanddownload),
				getText(R.string.remove_record) 
				};
		new AlertDialog.Builder(this).setTitle(R.string.operations)
			.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Echoes the chosen label as a short toast before acting on it.
						Toast.makeText(getApplicationContext(), items[item],
								Toast.LENGTH_SHORT).show();
						// Cases follow the items array: 0 download, 1 read and download, 2 remove
						// record; only removing records redraws the list here.
						switch (item) {
						case 0:
							if (listData != null) {
								listData.downloadItem(WebVolumeListActivity2.this, index);
							}
							break;
						case 1:
							if (listData != null) {
								listData.downloadAndRead(WebVolumeListActivity2.this, index);
							}
							break;
						case 2:
							if (listData != null) {
								listData.cancelRecords(WebVolumeListActivity2.this, index);
								notifyDataSetChanged();
							}
							break;
						}
					}
				}).show();
		return true;
	}

	@Override
	protected void setViews() {
		super.setViews();
		if (ComicBricks.isHoneycomb()) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				// The title is set only when a comic name was passed; otherwise the action bar
				// keeps its default title.
				if (comicName != null) {
					actionBar.setTitle(comicName);
				}
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

		buttonsMenu = new ButtonsMenu(this, 4);
		buttonsMenu.setText(0, R.string.select_all);
		buttonsMenu.setText(1, R.string.deselect);
		buttonsMenu.setText(2, R.string.download);
		buttonsMenu.setText(3, R.string.remove_record);
		buttonsMenu.setOnClickListener(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final WebVolumeListData listData = (WebVolumeListData) getAdapterDataObject();
				if (listData != null) {
					listData.checkAllItem();
					notifyDataSetChanged();
				}
			}
		});
		buttonsMenu.setOnClickListener(1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final WebVolumeListData listData = (WebVolumeListData) getAdapterDataObject();
				if (listData != null) {
					listData.clearAllChecked();
					notifyDataSetChanged();
					buttonsMenu.hide();
				}
			}
		});
		buttonsMenu.setOnClickListener(2, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final WebVolumeListData listData = (WebVolumeListData) getAdapterDataObject();
				if (listData != null) {
					// Starts downloads for the checked rows, then redraws the list and hides the
					// menu.
					listData.downloadSelectedItem(WebVolumeListActivity2.this);
					notifyDataSetChanged();
					buttonsMenu.hide();
				}
			}
		});
		buttonsMenu.setOnClickListener(3, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebVolumeListData listData = (WebVolumeListData) getAdapterDataObject();
				if (listData != null) {
					listData.cancelSelectedRecords(WebVolumeListActivity2.this);
					notifyDataSetChanged();
					buttonsMenu.hide();
				}
			}
		});
		// Full width, content height, pinned to the bottom of the content frame, so the menu sits
		// over the lower edge of the list.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				Gravity.BOTTOM);
		addContentView(buttonsMenu, layoutParams);
		onContentChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebVolumeListData listData = (WebVolumeListData)getAdapterDataObject();
		if (listData != null) {
			// On each resume the data updates its last-opened item and the rows are redrawn to
			// show it.
			listData.updateLastOpenedItem(this);
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appDataBundle = new Bundle();
		appDataBundle.putBoolean("haveSubFilter", false);
		// The search app data carries this site's id and its tabUrl entry at index 2, so the
		// search keeps the same site; haveSubFilter is set to false.
		appDataBundle.putString("comicListURL", ComicManager.data[siteId].tabUrl[2]);
		appDataBundle.putInt("siteId", siteId);
		// No initial query, no preselected text, and a local rather than global search.
		startSearch(null, false, appDataBundle, false);
		return true;
	}
	
	/**
	 * Every item is reported as handled; only home does anything, and it finishes the activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	};
}
