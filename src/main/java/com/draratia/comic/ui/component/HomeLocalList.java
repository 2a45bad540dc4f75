/*
 * Lists the comic folders found in the app's comic directory and lets the user open or delete
 * them. initVariable scans the top-level entries and fills two parallel lists, paths and names, so
 * a position means the same comic in both. Each row shows the folder name and, as its summary, the
 * first sub-entry by name that contains pictures. A tap opens VolumeListActivity2 with the folder
 * path and name. A long press runs DeleteTask, which notifies a HomeLocalListListener before and
 * after a recursive delete and refreshes the list in between.
 */
package com.draratia.comic.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TwoLineListItem;

import com.draratia.comic.R;
import com.draratia.comic.ui.phone.VolumeListActivity2;
import com.draratia.comic.ui.widget.EmptyHandledListView;
import com.draratia.comic.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class HomeLocalList extends EmptyHandledListView {
	private HomeLocalListListener mListener;

	private ArrayList<String> mComicNameArray;
	private ArrayList<String> mComicPathArray;

	public HomeLocalList(Context activity) {
		super(activity);
	}

	@Override
	protected void initVariable() {
		mComicNameArray = new ArrayList<String>();
		mComicPathArray = new ArrayList<String>();

		// listFiles returns null when the path is not a readable directory, and in that case both
		// lists stay empty.
		final String comicPath = FileUtils.createComicPath(getContext());
		final File f = new File(comicPath);
		final File[] files = f.listFiles();

		if (f == null || files == null) {
			return;
		}

		// Save comic array.
		//
		for (int i = 0; i < files.length; i++) {
			// Condition #1: It must contain pictures.
			if (FileUtils.isContainingPicture(files[i])) {
				// Condition #2: It is not a picture file.
				if (!FileUtils.isPicture(files[i])) {
					// Path and name are added together, which keeps the two lists aligned by
					// index.
					mComicPathArray.add(files[i].getAbsolutePath());
					mComicNameArray.add(files[i].getName());
				}
			}
		}
	}

	@Override
	public void onValidItemClick(final int position) {
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		intent.setClass(getContext(), VolumeListActivity2.class);
		bundle.putString("comicDir", mComicPathArray.get(position));
		intent.putExtras(bundle);
		// Intent.putExtras copies the bundle's contents when it is called, so the second call is
		// what adds comicName to the intent.
		bundle.putString("comicName", mComicNameArray.get(position));
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

	@Override
	public boolean onValidItemLongClick(final int position) {
		final CharSequence[] items = { getContext().getText(R.string.delete) };

		new AlertDialog.Builder(getContext())
				.setTitle(R.string.operations)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// Notify the listener and delete in the background.
							//
							new DeleteTask().execute(mComicPathArray
									.get(position));
							break;
						default:
							break;
						}
					}

				}).show();
		return true;
	}

	@Override
	protected int getValidItemCount() {
		return mComicNameArray.size();
	}

	@Override
	protected View getValidItemView(final int position, final View convertView,
			final ViewGroup parent) {
		TwoLineListItem listItem = (TwoLineListItem) LayoutInflater.from(
				getContext()).inflate(
				android.R.layout.simple_expandable_list_item_2, this, false);

		listItem.getText1().setText(mComicNameArray.get(position));
		listItem.getText2().setText("");

		// Show the name of the first sub-entry containing pictures as summary.
		//
		final File f = new File(mComicPathArray.get(position));
		final File[] list = f.listFiles();

		// If the folder cannot be listed, the row keeps the empty summary set above.
		if (list == null) {
			return listItem;
		}

		// Sorting first makes the summary the first picture-containing entry in sorted order.
		FileUtils.sortByName(list, false);
		for (int i = 0; i < list.length; i++) {
			if (FileUtils.isContainingPicture(list[i])) {
				listItem.getText2().setText(list[i].getName());
				break;
			}
		}
		return listItem;
	}

	@Override
	protected View getEmptyItemView(final View convertView,
			final ViewGroup parent) {
		final View view = LayoutInflater.from(getContext()).inflate(
				R.layout.textview_local_empty, null);
		return view;
	}

	@Override
	public void setOnEmptyViewClickListener(
			final OnEmptyViewClickListener listener) {
		super.setOnEmptyViewClickListener(listener);
		// Only the extended listener receives delete callbacks; a plain OnEmptyViewClickListener
		// handles empty-view taps alone.
		if (listener instanceof HomeLocalListListener) {
			mListener = (HomeLocalListListener) listener;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Jobs
	// //////////////////////////////////////////////////////////////////////////

	private class DeleteTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
		 * worker thread, so the listener is always called on the UI thread.
		 */
		@Override
		protected void onPreExecute() {
			if (mListener != null) {
				mListener.onItemDelete();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			File f = new File(params[0]);
			FileUtils.deleteRecursively(f);
			// The result is a constant that onPostExecute does not use; the delete's outcome is
			// not reported.
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// The list is refreshed before onItemDeleted, so the deleted folder is gone by the
			// time the listener's progress dialog closes.
			refresh();
			if (mListener != null) {
				mListener.onItemDeleted();
			}
		}
	}

	public interface HomeLocalListListener
			extends
				EmptyHandledListView.OnEmptyViewClickListener {
		public void onItemDelete();

		public void onItemDeleted();
	}
}
