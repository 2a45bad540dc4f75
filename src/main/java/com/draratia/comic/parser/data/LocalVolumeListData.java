/*
 * Lists a comic folder on local storage as volumes, one per subfolder that contains pictures, and
 * opens or deletes them. createInstance fills the name and path lists, then calls init so the
 * inherited checked and gallery-state arrays match the list size. Deletion runs on a background
 * thread and reports back through a Handler.
 */
package com.draratia.comic.parser.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draratia.comic.ui.phone.ComicLocalGalleryActivity;
import com.draratia.comic.ui.phone.VolumeListActivity2;
import com.draratia.comic.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class LocalVolumeListData extends VolumeListData {

	public static LocalVolumeListData createInstance(Context baseContext, String comicPath) {
		LocalVolumeListData listData = new LocalVolumeListData(comicPath);
		
		File file = new File(comicPath);

		// listFiles returns null when the path is not a readable directory; the list then stays
		// empty.
		File[] subDir = file.listFiles();
		if (subDir == null)
			subDir = new File[0];

		FileUtils.sortByName(subDir, false);

		// Each kept entry uses the folder name as its title and the absolute path as its url.
		for (int i = 0; i < subDir.length; i++) {
			if (FileUtils.isContainingPicture(subDir[i])) {
				String path = subDir[i].getAbsolutePath();
				listData.add(subDir[i].getName(), path);
			}
		}
		
		// init must follow the last add, because it sizes the checked and state arrays from the
		// current list.
		listData.init(baseContext);
		
		return listData;
	}

	private LocalVolumeListData(String comicPath) {
	}
	
	/**
	 * Appending "/" makes the state key match the "bookDir" value that readItem passes to the
	 * gallery, which also ends with "/".
	 */
	@Override
	protected String createGalleryStateKey(String url) {
		return url + "/";
	}

	public void readItem(Activity context, int position) {
		File f = new File(volumeUrlArray.get(position));
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// A folder of pictures opens in the local gallery, and any other folder opens another
		// volume list rooted at it.
		if (FileUtils.isPictureDir(f)) {
			intent.setClass(context, ComicLocalGalleryActivity.class);
			bundle.putString("bookDir", volumeUrlArray.get(position) + "/");
		} else {
			intent.setClass(context, VolumeListActivity2.class);
			bundle.putString("comicDir", f.getAbsolutePath());
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
		
		// Recorded so that updateLastOpenedItem can later reload this row's reading state.
		lastOpenedPosition = position;
	}

	public void deleteItem(int position, final Runnable callback) {
		// The Handler is created on the calling thread, so the callback runs on that thread's
		// looper after the worker has finished deleting.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (callback != null) {
					callback.run();
				}
			}
		};
		final int pos = position;

		Thread t = new Thread() {
			public void run() {

				File f = new File(volumeUrlArray.get(pos));
				
				FileUtils.deleteRecursively(f);
				
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	public void deleteSelectedItems(final Runnable callback) {
		// Positions are captured before the thread starts, and clearAllChecked runs right after
		// start, so clearing the selection does not change what gets deleted.
		final ArrayList<Integer> array = getCheckedPositionArray();
		
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (callback != null) {
					callback.run();
				}
			}
		};
		// run deletion in a separate thread
		Thread t = new Thread() {
			public void run() {
				for (int i : array) {
					File f = new File(volumeUrlArray.get(i));
					
					FileUtils.deleteRecursively(f);
				}
				handler.sendEmptyMessage(0);
			}
		};
		t.start();

		clearAllChecked();
	}

}
