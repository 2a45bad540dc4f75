/*
 * Holds a comic's volumes as parallel name and url lists, with a checked flag per row for
 * multi-select and a saved gallery state that supplies the reading page. Callers add entries and
 * then call init once; init sizes both arrays and loads each state under the key from
 * createGalleryStateKey, which subclasses override. The list adapter sees one more row than there
 * are volumes, and that row is drawn as an invisible placeholder.
 */
package com.draratia.comic.parser.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draratia.comic.ui.item.VolumeListItem;
import com.draratia.comic.ui.widget.ImageGallery;

import java.util.ArrayList;
import java.util.Arrays;

public class VolumeListData {

	protected ArrayList<String> volumeNameArray = new ArrayList<String>();
	protected ArrayList<String> volumeUrlArray = new ArrayList<String>();

	/**
	 * Indexed like the url list. A null entry shows no page, and cancelRecords sets entries to
	 * null.
	 */
	protected ImageGallery.GalleryState[] stateArray;

	protected int lastOpenedPosition = 0;

	public void add(String name, String url) {
		volumeNameArray.add(name);
		volumeUrlArray.add(url);
	}

	public int size() {
		return volumeNameArray.size();
	}

	public void init(Context baseContext) {
		int count = volumeNameArray.size();

		// itemChecked and stateArray are created only here, so entries added after init fall
		// outside their bounds.
		itemChecked = new boolean[count];
		stateArray = new ImageGallery.GalleryState[count];

		for (int i = 0; i < count; i++) {
			String volume = volumeUrlArray.get(i);
			String key = createGalleryStateKey(volume);
			
			stateArray[i] = ImageGallery.GalleryState.getGalleryState(baseContext, key);
		}
	}

	public VolumeListItem getView(Context context, int position, View convertView, ViewGroup parent) {
		VolumeListItem retView;
		
		// getCount is the size plus one, so with 3 volumes positions 0 to 2 are real rows and
		// position 3 is the placeholder.
		if (position == getCount() - 1) {
			// the last item is an invisible placeholder
			retView = new VolumeListItem(context);
			retView.setVisibility(View.INVISIBLE);
		} else {
			retView = new VolumeListItem(context);
			retView.setTitle(volumeNameArray.get(position));

			ImageGallery.GalleryState state = stateArray[position];
			if (state != null) {
				retView.setPage(state.getPage());
			}
			retView.setListener(null);
			retView.setChecked(itemChecked[position]);
		}

		return retView;
	}

	public int getCount() {
		return volumeNameArray.size() + 1;
	}

	// multiple selection support

	private boolean[] itemChecked;

	public int getCheckedCount() {
		int count = 0;
		for (boolean check : itemChecked) {
			if (check) {
				count++;
			}
		}

		return count;
	}

	public void setChecked(int position, boolean isChecked) {
		// Out-of-range positions, such as the placeholder row, are ignored.
		if (position < itemChecked.length && position >= 0) {
			itemChecked[position] = isChecked;
		}
	}

	protected ArrayList<Integer> getCheckedPositionArray() {
		ArrayList<Integer> array = new ArrayList<Integer>();

		for (int i = 0; i < volumeNameArray.size(); i++) {
			if (itemChecked[i]) {
				array.add(i);
			}
		}

		return array;
	}

	public void checkAllItem() {
		Arrays.fill(itemChecked, true);
	}

	public void clearAllChecked() {
		Arrays.fill(itemChecked, false);
	}
	
	protected String createGalleryStateKey(String url) {
		return url;
	}

	/**
	 * Reloads the stored state for the last opened row so that its page shows reading done since
	 * then. The bounds check covers an empty list.
	 */
	public void updateLastOpenedItem(Context baseContext) {
		if (volumeNameArray.size() > lastOpenedPosition && lastOpenedPosition >= 0) {
			String key = createGalleryStateKey(volumeUrlArray.get(lastOpenedPosition));
			
			stateArray[lastOpenedPosition] = ImageGallery.GalleryState.getGalleryState(baseContext, key);
		}
	}

	/**
	 * Clears the row in memory, and removes the stored record only when one had been loaded.
	 */
	public void cancelRecords(Context baseContext, int position) {
		ImageGallery.GalleryState state = stateArray[position];
		stateArray[position] = null;

		if (state != null) {
			ImageGallery.GalleryState.removeFromPref(baseContext,
					createGalleryStateKey(volumeUrlArray.get(position)));
		}
	}

	public void cancelSelectedRecords(Context baseContext) {
		ArrayList<Integer> array = getCheckedPositionArray();
		for (int i : array) {
			cancelRecords(baseContext, i);
		}
		clearAllChecked();
	}
}
