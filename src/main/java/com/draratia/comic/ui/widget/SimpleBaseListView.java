package com.draratia.comic.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A listview with its own adapter: subclasses load their data in initVariable and give the rows
 * through getItemCount and getItemView.
 */
public abstract class SimpleBaseListView extends ListView {

	private SimpleAdapter mAdapter;

	public SimpleBaseListView(Context context) {
		super(context);
		initVariable();
		mAdapter = new SimpleAdapter();
		setAdapter(mAdapter);
		setOnItemClickListener(mAdapter);
		setOnItemLongClickListener(mAdapter);
	}

	/**
	 * Loads the list data; called from the constructor and from refresh.
	 */
	protected abstract void initVariable();

	protected abstract int getItemCount();

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	protected void onItemClick(int position) {
	}

	public boolean onItemLongClick(int position) {
		return false;
	}

	/**
	 * Reloads the data and redraws the rows.
	 */
	public void refresh() {
		initVariable();
		mAdapter.notifyDataSetChanged();
	}

	private class SimpleAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {

		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemView(position, convertView, parent);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SimpleBaseListView.this.onItemClick(position);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return SimpleBaseListView.this.onItemLongClick(position);
		}
	}
}
