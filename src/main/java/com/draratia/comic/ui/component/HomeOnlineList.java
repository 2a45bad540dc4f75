/*
 * Lists the comic sites that ComicManager reports as enabled, showing each site's name and URL.
 * initVariable builds the list of names from the list of ids in the same order, so one position
 * indexes both. A tap opens ComicTabsPager with the id of the chosen site.
 */
package com.draratia.comic.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TwoLineListItem;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.ui.activity.ComicTabsPager;
import com.draratia.comic.ui.widget.SimpleBaseListView;

import java.util.ArrayList;

/**
 * Implement site list.
 * 
 */
public class HomeOnlineList extends SimpleBaseListView {
	private ArrayList<String> mComicSiteNameArray;
	private ArrayList<Integer> mComicSiteIdArray;

	public HomeOnlineList(final Context activity) {
		super(activity);
	}

	@Override
	protected void initVariable() {
		mComicSiteNameArray = new ArrayList<String>();
		// Each id is also an index into ComicManager.data, which is where the name and URL come
		// from.
		mComicSiteIdArray = ComicManager.getEnabledSiteIdArray();

		for (Integer i : mComicSiteIdArray) {
			mComicSiteNameArray.add(ComicManager.data[i].siteName);
		}
	}

	@Override
	protected void onItemClick(final int position) {
		final Intent intent = new Intent();
		intent.setClass(getContext(), ComicTabsPager.class);
		intent.putExtra("siteId", mComicSiteIdArray.get(position));
		getContext().startActivity(intent);
	}

	@Override
	protected int getItemCount() {
		return mComicSiteIdArray.size();
	}

	@Override
	protected View getItemView(final int position, final View convertView,
			final ViewGroup parent) {
		// convertView is ignored, so every row is inflated fresh.
		TwoLineListItem listItem = (TwoLineListItem) LayoutInflater.from(
				getContext()).inflate(
				android.R.layout.simple_expandable_list_item_2, this, false);
		listItem.getText1().setText(mComicSiteNameArray.get(position));

		final int site = mComicSiteIdArray.get(position);
		listItem.getText2().setText(ComicManager.data[site].siteUrl);

		return listItem;
	}
}
