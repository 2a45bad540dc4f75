/*
 * Lists the favorite comics held by FavoriteManager; each row shows the comic's name and the name
 * of its site. A tap opens WebVolumeListActivity2 with the entry's URL, name and site id. A long
 * press offers a one-item menu that removes the entry, commits the change and refreshes the list.
 * The row count comes from FavoriteManager, and textview_favorite_empty supplies the empty-state
 * view.
 */
package com.draratia.comic.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TwoLineListItem;

import com.draratia.comic.R;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.preference.FavoriteManager;
import com.draratia.comic.ui.phone.WebVolumeListActivity2;
import com.draratia.comic.ui.widget.EmptyHandledListView;

public class HomeFavoriteList extends EmptyHandledListView {
	FavoriteManager mFavoriteList;

	public HomeFavoriteList(final Context activity) {
		super(activity);
	}

	@Override
	protected void initVariable() {
		// Every list position indexes straight into FavoriteManager, so rows appear in the
		// manager's order.
		mFavoriteList = FavoriteManager.getInstance(getContext());
	}

	@Override
	public void onValidItemClick(final int position) {
		final Intent intent = new Intent();
		intent.setClass(getContext(), WebVolumeListActivity2.class);

		final Bundle bundle = new Bundle();
		// The three extras are all read at the same position, so they describe one favorite.
		bundle.putString("bookListURL",
				mFavoriteList.getUrl(position));
		bundle.putString("comicName",
				mFavoriteList.getName(position));
		bundle.putInt("siteId", mFavoriteList.getSiteId(position));
		intent.putExtras(bundle);

		getContext().startActivity(intent);
	}

	@Override
	public boolean onValidItemLongClick(final int position) {
		// The menu holds only a delete entry, so index 0 is the only action.
		final CharSequence[] items = { getContext().getText(R.string.delete) };

		new AlertDialog.Builder(getContext())
				.setTitle(R.string.operations)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							mFavoriteList.remove(position);
							// commit follows remove so the deletion is persisted before refresh
							// rebuilds the rows.
							mFavoriteList.commit();
							refresh();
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
		return mFavoriteList.getCount();
	}

	@Override
	protected View getValidItemView(final int position, final View convertView,
			final ViewGroup parent) {
		// convertView is ignored, so a new row is inflated on every call.
		TwoLineListItem listItem = (TwoLineListItem) LayoutInflater.from(
				getContext()).inflate(
				android.R.layout.simple_expandable_list_item_2, this, false);
		listItem.getText1().setText(mFavoriteList.getName(position));

		final int site = mFavoriteList.getSiteId(position);
		// The stored site id is used directly as an index into ComicManager.data, so it must lie
		// within that array.
		listItem.getText2().setText(ComicManager.data[site].siteName);
		return listItem;
	}

	@Override
	protected View getEmptyItemView(final View convertView,
			final ViewGroup parent) {
		final View view = LayoutInflater.from(getContext()).inflate(
				R.layout.textview_favorite_empty, null);
		return view;
	}
}
