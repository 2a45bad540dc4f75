/*
 * Shows the pictures of one local directory as a paged gallery. onCreate reads the directory path
 * from the intent extras. On a fresh start loadData scans that directory into mPagePath, ordered
 * by the number before each file name's first dot, and LocalGallery then loads page N from entry
 * N-1 of that list. On pause the gallery state is saved to preferences under the directory path,
 * or removed when automatic page recording is off. Bitmaps are recycled on stop and reloaded on
 * restart, and across a configuration change Argument hands the state and page list to the next
 * instance so the directory is not scanned again.
 */
package com.draratia.comic.ui.phone;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.ui.activity.helper.ActivityHelper;
import com.draratia.comic.ui.activity.helper.ViewerActivityHelper;
import com.draratia.comic.ui.widget.GalleryImageView;
import com.draratia.comic.ui.widget.ImageGallery;
import com.draratia.comic.util.BitmapManager;
import com.draratia.comic.util.FileUtils;

import java.io.File;
import java.util.LinkedList;

public class ComicLocalGalleryActivity extends Activity {

	/**
	 * File paths of the pages in display order, where index 0 is page 1; filled by loadData or
	 * taken over from the previous instance.
	 */
	private LinkedList<String> mPagePath;
	private String mBookDir;
	private String mBookName;
	/**
	 * Preference key for the gallery state; it is the directory path itself, so each directory
	 * keeps its own saved entry.
	 */
	private String mGalleryStateKey;
	/**
	 * Stays null when the directory yields no pictures, and each lifecycle and menu method below
	 * checks it before use.
	 */
	private LocalGallery mGallery;

	private ActivityHelper mActivityHelper = ViewerActivityHelper.getInstance(this);
	
	public ComicLocalGalleryActivity() {
		mPagePath = new LinkedList<String>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityHelper.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		mBookDir = bundle.getString("bookDir");
		mGalleryStateKey = mBookDir;
		
		ImageGallery.GalleryState galleryState;
		// A non-null value is the Argument returned by onRetainNonConfigurationInstance of the
		// instance torn down by a configuration change.
		Object lastInstance = this.getLastNonConfigurationInstance();
		if (lastInstance == null) {
			loadData();
			// With nothing to show, the activity stays open with no content view and mGallery left
			// null.
			if (mPagePath.size() == 0) {
				Toast.makeText(getApplicationContext(), "No image in this directory", 
						Toast.LENGTH_SHORT).show();
				return;
			}
			galleryState = new ImageGallery.GalleryState(getBaseContext(), mGalleryStateKey);
			galleryState.setBookName(mBookName);
		} else {
			// Reuses the previous instance's sorted page list, so the directory is not listed and
			// sorted again.
			Argument arg = (Argument) lastInstance;
			mPagePath = arg.pagePath;
			galleryState = arg.state;
			// No state is kept when the directory had no pictures, so there is still no gallery.
			if (galleryState == null) {
				return;
			}
			// mBookName is not set on this path otherwise, so it is read back from the state where
			// the first instance stored it.
			mBookName = galleryState.getBookName();
		}
		
		// The page count is fixed here from the list size; LocalGallery asks for pages by 1-based
		// number.
		mGallery = new LocalGallery(this, galleryState, mPagePath.size());
		addContentView(mGallery, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mGallery.showWidgetForPeriod(1500);
		
		if (mBookName != null) {
			setTitle(mBookName);
		}
		
		// support action bar
		if (ComicBricks.isHoneycomb()) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		if (mGallery != null) {
			// recreate bitmap in the gallery
			mGallery.refresh();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mGallery != null) {
			// With automatic page recording on, the current state is stored under the directory
			// key; otherwise any stored entry for this directory is dropped.
			if (ImageGallery.GalleryState.isAutoRecordPage(getBaseContext())) {
				mGallery.getState().saveToPref(getBaseContext(), mGalleryStateKey);
			} else {
				ImageGallery.GalleryState.removeFromPref(getBaseContext(), mGalleryStateKey);
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Bitmaps are freed while the activity is hidden; onRestart calls refresh to load them
		// again.
		if (mGallery != null) {
			mGallery.recycleBitmap();
		}
	}
	
	private void loadData() {
		mPagePath.clear();
		File bookDir = new File(mBookDir);
		mBookName = bookDir.getName();
		File[] fileList = bookDir.listFiles();
		// listFiles gives null when the path is not a readable directory; the list then stays
		// empty and onCreate shows the no-image message.
		if (fileList == null) {
			return;
		}
		
		LinkedList<Integer> pageNumber = new LinkedList<Integer>();
		// Positions in fileList of pictures whose name prefix is not an integer; they are appended
		// after the sorted pages.
		LinkedList<Integer> errorCase = new LinkedList<Integer>();
		int i, j;
		for (i = 0; i < fileList.length; i++) {
			if (!FileUtils.isPicture(fileList[i])) continue;
			final String fileName = fileList[i].getName();
			
			/*
			 * page number is the name before the first dot:
			 * 01.jpg --> 01
			 */
			final String subString = fileName.substring(0, fileName.indexOf("."));
			int number = -1;
			try {
				// A prefix such as cover, or a number too large for an int, throws here and sends
				// the file to errorCase.
				number = Integer.parseInt(subString);
			} catch (NumberFormatException e) {
				errorCase.add(i);
				continue;
			}
			// Finds the first position whose number is not smaller, keeping pageNumber ascending:
			// with [1, 3] and number 2, j stops at 1 and the list becomes [1, 2, 3]. An equal
			// number goes in front of the existing one.
			for (j = 0; j < pageNumber.size(); j++) {
				if (number > pageNumber.get(j)) continue;
				else break;
			}
			
			// mPagePath gets the path at the same index, so the two lists stay parallel.
			pageNumber.add(j, number);
			mPagePath.add(j, fileList[i].getPath());
			if (pageNumber.size() == 0) {
				pageNumber.add(number);
				mPagePath.add(fileList[i].getPath());
			}
		}
		// Unnumbered pictures follow the numbered ones, in the order listFiles returned them.
		for (i = 0; i < errorCase.size(); i++) {
			mPagePath.add(fileList[errorCase.get(i)].getPath());
		}
		if (errorCase.size() != 0) {
			Toast.makeText(getApplicationContext(), 
			"File Name Parsing Error!\nPlease check that the file names are a sequence of number", 
			Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The state stays null when no gallery was built, which the next onCreate checks before
		// building anything.
		Argument arg = new Argument();

		if (mGallery != null) {
			// Bitmaps are freed because the view goes away with this instance; the next instance
			// builds a new gallery from the state.
			mGallery.recycleBitmap();
			arg.state = mGallery.getState();
		}	
		arg.pagePath = mPagePath;
		return arg;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_local_viewer, menu);

		boolean rtlMode;
		// Without a gallery the direction comes from a GalleryState keyed by the directory path,
		// the same key used for saving.
		if (mGallery != null) {
			rtlMode = mGallery.getReadingDirection();
		} else {
			ImageGallery.GalleryState state = 
				new ImageGallery.GalleryState(getBaseContext(), mBookDir);
			rtlMode = state.getReadDirection();
		}
		if (rtlMode) {
			menu.findItem(R.id.menu_read_direction).
				setIcon(ViewerActivityHelper.RES_IC_OPTION_SLIDE_RIGHT);
		} else {
			menu.findItem(R.id.menu_read_direction).
				setIcon(ViewerActivityHelper.RES_IC_OPTION_SLIDE_LEFT);
		}
		
		mActivityHelper.onPostCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When there is no gallery, every item, including Up, reports handled without any action.
		boolean handled = true;

		if (mGallery != null) {
			int id = item.getItemId();
			switch (id) {
			// Action Bar Up button
			case android.R.id.home:
				finish();
				handled = true;
				break;
			case R.id.menu_read_direction:
				mGallery.changeReadingDirection();
				if (mGallery.getReadingDirection()) {
					item.setIcon(ViewerActivityHelper.RES_IC_OPTION_SLIDE_RIGHT);
					Toast.makeText(getApplicationContext(), R.string.readingdirectionright, 
							Toast.LENGTH_SHORT).show();
				} else {
					item.setIcon(ViewerActivityHelper.RES_IC_OPTION_SLIDE_LEFT);
					Toast.makeText(getApplicationContext(), R.string.readingdirectionleft, 
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.menu_scale:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.scale);
				
				builder.setItems(R.array.scale_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// item is the index of the chosen entry in the scale_items array.
						mGallery.scale(item);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case R.id.menu_page:
				final int pageCount = mGallery.getPageCount();
				final String[] pageItems = new String[pageCount];
				for (int i = 1; i <= pageCount; i++) {
					pageItems[i-1] = "Page"+i;
				}
				AlertDialog.Builder pageBuilder = new AlertDialog.Builder(this);
				pageBuilder.setTitle(R.string.gotopage);
				pageBuilder.setItems(pageItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The list index is 0-based while pages are 1-based: picking the third
						// entry (index 2) jumps to page 3.
						mGallery.jumpPage(item+1);
						mGallery.showWidgetForPeriod(1500);
					}
				});
				AlertDialog pageAlert = pageBuilder.create();
				pageAlert.show();
				break;
			default:
				handled = mActivityHelper.onOptionsItemSelected(item);
				break;
			}
		}
		
		return handled;
	}
	
	/**
	 * Holds what survives a configuration change: the gallery state and the ordered page paths.
	 */
	private static class Argument {
		public ImageGallery.GalleryState state;
		public LinkedList<String> pagePath;
	}
	
	public class LocalGallery extends ImageGallery {
		
		public LocalGallery(Context context, GalleryState state, int totalPageCount) {
			super(context, state, totalPageCount);
		}
		
		/**
		 * Returns false without touching the view when the file is gone; otherwise hands loading
		 * to BitmapManager and returns true. Page 1 reads mPagePath entry 0.
		 */
		protected boolean loadImageView(GalleryImageView iv, int imageNumber) {
			boolean hasImage = false;
			final String filePath = mPagePath.get(imageNumber-1);
			File fp = new File(filePath);
			if (fp.exists()) {
				hasImage = true;
				BitmapManager bm = BitmapManager.instance();
				bm.loadImageFile(iv, fp);
			}
			return hasImage;
		}
	}
}
