/*
 * One list tab of a comic site in ComicTabsPager, as ComicListActivity shows it: the comics of the
 * tab's page with a favorite check box each, filtered by the search box when the tab has one.
 * The site and tab ids come as the "siteId" and "tabId" arguments. Favorites change in memory as
 * rows are toggled or long-pressed and are committed in onPause. Tapping a row opens the comic's
 * volume list.
 */
package com.draratia.comic.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.draratia.comic.R;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.ComicWebParser;
import com.draratia.comic.parser.ComicWebParser.ComicListDataObject;
import com.draratia.comic.preference.FavoriteManager;
import com.draratia.comic.ui.BaseEndlessListFragment;
import com.draratia.comic.ui.item.ComicListItem;
import com.draratia.comic.ui.phone.WebVolumeListActivity2;
import com.draratia.comic.util.NetUtils;

public class ComicListFragment extends BaseEndlessListFragment {
	private int mSiteId;
	private int mTabId;
	private String mComicListURL;
	private FavoriteManager mFavoriteManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The soft keyboard stays hidden at start, even when the search bar is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Bundle bundle = getArguments();
		mSiteId = bundle.getInt("siteId");
		mTabId = bundle.getInt("tabId");
		mComicListURL = ComicManager.data[mSiteId].tabUrl[mTabId];
		isSearchBarEnabled = ComicManager.data[mSiteId].tabSearchBarEnable[mTabId];

		mFavoriteManager = FavoriteManager.getInstance();
	}

	private void AddToFavorite(ComicListDataObject data, int position) {
		data.isFavorite.set(position, true);
		String url = NetUtils.getDomainURL(mComicListURL) + data.comicUrlArray.get(position);
		mFavoriteManager.add(mSiteId, url, data.comicNameArray.get(position));
	}

	private void RemoveFromFavorite(ComicListDataObject data, int position) {
		data.isFavorite.set(position, false);
		String url = NetUtils.getDomainURL(mComicListURL) + data.comicUrlArray.get(position);
		mFavoriteManager.remove(url);
	}

	@Override
	protected Object filterList(String query, Object dataObject) {
		if (isSearchBarEnabled) {
			return ComicWebParser.filterComicListDataObject(query, (ComicListDataObject) dataObject);
		}
		return dataObject;
	}

	@Override
	protected int getItemCount(Object dataObject) {
		return ((ComicListDataObject) dataObject).comicNameArray.size();
	}

	@Override
	protected View getItemView(Object dataObject, final int position, View convertView,
			ViewGroup parent) {
		ComicListDataObject data = (ComicListDataObject) dataObject;
		ComicListItem item;
		if (convertView != null) {
			item = (ComicListItem) convertView;
			// Cleared before setChecked so rebinding a recycled row does not fire the old row's
			// listener.
			item.setOnCheckedChangeListener(null);
		} else {
			item = new ComicListItem(getActivity());
		}
		item.setTitle(data.comicNameArray.get(position));
		item.setChecked(data.isFavorite.get(position));
		item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ComicListDataObject data = (ComicListDataObject) getAdapterDataObject();
				if (isChecked) {
					AddToFavorite(data, position);
				} else {
					RemoveFromFavorite(data, position);
				}
			}
		});
		return item;
	}

	@Override
	protected void onListItemClick(int position, Object dataObject) {
		ComicListDataObject data = (ComicListDataObject) dataObject;
		Intent intent = new Intent();
		intent.setClass(getActivity(), WebVolumeListActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putString("bookListURL",
				NetUtils.getDomainURL(mComicListURL) + data.comicUrlArray.get(position));
		bundle.putString("comicName", data.comicNameArray.get(position));
		bundle.putInt("siteId", mSiteId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected boolean onListItemLongClick(final int position, Object dataObject) {
		final ComicListDataObject data = (ComicListDataObject) dataObject;
		final CharSequence[] items = new CharSequence[1];
		items[0] = getText(R.string.addtomyfavorite);

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.operations)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Toast.makeText(getActivity().getApplicationContext(), items[item],
								Toast.LENGTH_SHORT).show();
						AddToFavorite(data, position);
						notifyDataSetChanged();
					}
				}).show();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		mFavoriteManager.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		mFavoriteManager = FavoriteManager.getInstance(getActivity());
	}

	@Override
	protected Object onObtainData() {
		return ComicWebParser.getComicListData(mSiteId, mTabId);
	}
}
