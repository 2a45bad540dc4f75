/*
 * One index tab of a comic site in ComicTabsPager, as ComicIndexActivity shows it: the labels of
 * the tab's string array, one row each. Picking a label opens ComicListByIndexActivity with the
 * matching value of the parallel int array. The site and tab ids come as the "siteId" and
 * "tabId" arguments.
 */
package com.draratia.comic.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.ui.BaseEndlessListFragment;
import com.draratia.comic.ui.phone.ComicListByIndexActivity;

public class ComicIndexFragment extends BaseEndlessListFragment {
	private int mSiteId, mTabId;
	/**
	 * Row labels. getItemCount and getItemView read from here, not from the data object.
	 */
	private String[] mStringArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		mSiteId = bundle.getInt("siteId");
		mTabId = bundle.getInt("tabId");
		mStringArray = getResources().getStringArray(ComicManager.data[mSiteId].indexTabItem[mTabId]);
	}

	@Override
	protected Object onObtainData() {
		// The rows come from mStringArray; nothing is loaded.
		return new Object();
	}

	@Override
	protected void onListItemClick(int position, Object dataObject) {
		int[] itemValue = getResources().getIntArray(ComicManager.data[mSiteId].indexTabItemValue[mTabId]);

		Intent intent = new Intent();
		intent.setClass(getActivity(), ComicListByIndexActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("tabId", mTabId);
		bundle.putInt("siteId", mSiteId);
		bundle.putInt("urlId", itemValue[position]);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected int getItemCount(Object dataObject) {
		return mStringArray != null ? mStringArray.length : 0;
	}

	@Override
	protected View getItemView(Object dataObject, int position, View convertView,
			ViewGroup parent) {
		TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, null, false);
		tv.setText(mStringArray[position]);
		return tv;
	}
}
