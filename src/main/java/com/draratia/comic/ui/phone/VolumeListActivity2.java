/*
 * Lists the volumes of a local comic directory and lets the user read them, delete them or clear
 * their records, one at a time or as a checked batch. The directory path arrives as the intent
 * extra comicDir, and the LocalVolumeListData built from it supplies the count, the row views and
 * all file operations. Checking a row's box goes through onCheckedChanged, which shows the bottom
 * ButtonsMenu while anything is checked and hides it otherwise. Deletes run with a callback: a
 * progress dialog is shown first, and the callback refreshes the list and removes the dialog.
 */
package com.draratia.comic.ui.phone;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.parser.data.LocalVolumeListData;
import com.draratia.comic.ui.BaseEndlessListActivity;
import com.draratia.comic.ui.item.VolumeListItem;
import com.draratia.comic.ui.widget.ButtonsMenu;

import java.io.File;

//an activity showing the list of volumes of a local comic.
public class VolumeListActivity2 extends BaseEndlessListActivity {
	private static final String BUNDLE_DIRECTORY = "comicDir";
	private String
		comicDir;
	private ButtonsMenu buttonsMenu; 

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		// getExtras is read without a null check, so the activity must be started with extras that
		// include the directory path.
		comicDir = bundle.getString(BUNDLE_DIRECTORY);
		SET_ANIMATION = true;
		AD_VISIBLE = true;
	}

	@Override
	protected Object getDataObject() {
		return LocalVolumeListData.createInstance(this, comicDir);
	}

	@Override
	protected int getItemCount(Object data) {
		LocalVolumeListData listData = (LocalVolumeListData)data;
		return listData.getCount();
	}

	@Override
	protected View getItemView(Object data, final int position, View convertView, ViewGroup parent) {
		final LocalVolumeListData listData = (LocalVolumeListData)data;
		// A new listener is attached on every bind, so the captured position always matches the
		// row this view currently shows.
		final VolumeListItem view = listData.getView(this, position, convertView, parent);
		view.setListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VolumeListActivity2.this.onCheckedChanged(listData, isChecked, position);
			}
		});
		return view;
	}
	
	/**
	 * buttonsMenu is created in setViews, so setViews must run before any box is checked. Checking
	 * the first box makes the count 1 and shows the menu; unchecking it drops the count to 0 and
	 * hides it again.
	 */
	protected void onCheckedChanged(final LocalVolumeListData listData, boolean isChecked, int position) {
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
		LocalVolumeListData listData = (LocalVolumeListData) data;
		listData.readItem(this, position);
	}

	@Override
	protected void setViews() {
		super.setViews();
		if (ComicBricks.isHoneycomb()) {
			File dir = new File(comicDir);
			if (dir.exists()) {
				ActionBar actionBar = getActionBar();
				if (actionBar != null) {
					actionBar.setTitle(dir.getName());
					actionBar.setDisplayHomeAsUpEnabled(true);
				}	
			}
		}
		// Four buttons, indexed 0 to 3; the texts and listeners below are paired by the same
		// index.
		buttonsMenu = new ButtonsMenu(this, 4);
		buttonsMenu.setText(0, R.string.select_all);
		buttonsMenu.setText(1, R.string.deselect);
		buttonsMenu.setText(2, R.string.delete);
		buttonsMenu.setText(3, R.string.remove_record);
		buttonsMenu.setOnClickListener(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalVolumeListData listData = (LocalVolumeListData) getAdapterDataObject();
				if (listData != null) {
					listData.checkAllItem();
					notifyDataSetChanged();
				}
			}
		});
		buttonsMenu.setOnClickListener(1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalVolumeListData listData = (LocalVolumeListData) getAdapterDataObject();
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
				LocalVolumeListData listData = (LocalVolumeListData) getAdapterDataObject();
				if (listData != null) {
					// Dialog id 0 is the wait dialog from onCreateDialog; it is removed only
					// inside the completion callback, after the list has been refreshed.
					showDialog(0);
					listData.deleteSelectedItems(new Runnable() {
						@Override
						public void run() {
							refresh();
							removeDialog(0);
						}
					});
					buttonsMenu.hide();
				}
			}
		});
		buttonsMenu.setOnClickListener(3, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalVolumeListData listData = (LocalVolumeListData) getAdapterDataObject();
				if (listData != null) {
					listData.cancelSelectedRecords(VolumeListActivity2.this);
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
	protected boolean onListItemLongClicked(final int position, Object data) {
		final LocalVolumeListData listData = (LocalVolumeListData) data;				
		final CharSequence[] items = {
				getText(R.string.delete),
				getText(R.string.remove_record) 
				};
		new AlertDialog.Builder(this).setTitle(R.string.operations)
			.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Choice indexes follow the items array: 0 is delete and 1 is remove
						// record.
						switch (item) {
						case 0:
							showDialog(0);
							listData.deleteItem(position, new Runnable() {
									@Override
									public void run() {
										refresh();
										removeDialog(0);
									}
								});
								break;
							case 1:
								listData.cancelRecords(VolumeListActivity2.this, position);
								notifyDataSetChanged();
								break;
						}
					}
				}).show();
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the activity resumes, the data updates its last-opened item and the rows are
		// redrawn so that change shows.
		LocalVolumeListData listData = (LocalVolumeListData) getAdapterDataObject();
		if (listData != null) {
			listData.updateLastOpenedItem(this);
		}
		notifyDataSetChanged();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every dialog id yields the same cancelable, indeterminate wait
		// dialog.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.pleasewait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}
	
}
