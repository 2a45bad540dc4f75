/*
 * Shows a comic volume fetched by a Downloader as a paged gallery. onCreate takes the downloader
 * from DownloadManager, or from the intent when none is held there. If it is not ready, a progress
 * dialog is shown and a DownloadEventHandler builds the gallery once initialization reports
 * success; otherwise the gallery is built at once. The gallery state is loaded from and saved to
 * preferences under the downloader's URL. Once WebGallery.onCreate runs, observeHandler is
 * replaced by one that tracks single page downloads; the current handler is attached on resume and
 * detached on pause, and on destroy the download stops unless the whole book is being downloaded.
 */
package com.draratia.comic.ui.phone;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.net.DownloadManager;
import com.draratia.comic.net.Downloader;
import com.draratia.comic.ui.activity.helper.ActivityHelper;
import com.draratia.comic.ui.activity.helper.ViewerActivityHelper;
import com.draratia.comic.ui.widget.GalleryImageView;
import com.draratia.comic.ui.widget.ImageGallery;
import com.draratia.comic.util.BitmapManager;
import com.draratia.comic.util.FileUtils;

import java.io.File;
import java.util.Arrays;

public class ComicWebGalleryActivity extends Activity {
	private static final String TAG = "ComicBricks.WebGallery";
    
	/**
	 * Supplies the page count, file names, download path and the URL that serves as the preference
	 * key.
	 */
	private Downloader mDownloader;
	private WebGallery mGallery;
    /**
     * Both names form the download folder; the volume name is also the title and the book name
     * stored in the gallery state.
     */
    private String bookName = "", bookVolumeName = "";
    private ImageGallery.GalleryState mGalleryState;

    /**
     * Starts as the handler that builds the gallery and is replaced by WebGallery.onCreate;
     * onResume and onPause attach and detach whichever one it holds.
     */
    private Downloader.DownloadEventHandler observeHandler = null;
    
    private ActivityHelper mActivityHelper = ViewerActivityHelper.getInstance(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityHelper.onCreate(savedInstanceState);
        mDownloader = DownloadManager.getDownloader();
        if (mDownloader == null) {
        	// Fallback used only when DownloadManager holds no downloader.
        	mDownloader = (Downloader) getIntent().getParcelableExtra("downloader");
        }
        bookName = mDownloader.getBookName();
        bookVolumeName = mDownloader.getBookVolumeName();
        
        // reload page
        final Object lastInstance = this.getLastNonConfigurationInstance();
        if (lastInstance != null) {
        	// Only the gallery state is retained; the downloader is fetched again above.
        	OrientationArguments arg = (OrientationArguments) lastInstance;
        	mGalleryState = arg.galleryState;
        }
        
        // Just show the name on title bar
        if (bookVolumeName != null) {
        	setTitle(bookVolumeName);
        }
        
        // support action bar
     	if (ComicBricks.isHoneycomb()) {
     		ActionBar actionBar = getActionBar();
     		if (actionBar != null) {
     			actionBar.setDisplayHomeAsUpEnabled(true);
     		}
     	}
        
        // first time to load, haven't prepared!
        if (!mDownloader.isReady()) {
        	// Dialog id 0 is the indeterminate progress dialog from onCreateDialog; it is
        	// dismissed when the gallery is added.
        	showDialog(0);
        	observeHandler = new Downloader.DownloadEventHandler() {
        		@Override
        		public void onPageComplete(final Downloader downloader, int completePage, int totalPage) {
        			// A page count of zero or less is treated as a failure, and the activity
        			// closes with an error message.
        			if (mDownloader.getPageCount() <= 0) {
        				onWebParsingError();
        				return;
        			}
        			// Only the first call builds the gallery; later calls find mGallery set and do
        			// nothing.
        			if (mGallery == null) {
        				if (mGalleryState == null) {
        					// A fresh state is filled from preferences stored under the downloader
        					// URL, the same key onPause writes.
        					mGalleryState = new ImageGallery.GalleryState();
        					mGalleryState.loadFromPref(getApplicationContext(), mDownloader.getUrl());
        					mGalleryState.setBookName(bookVolumeName);
        				}
        				mGallery = new WebGallery(ComicWebGalleryActivity.this, 
        						mGalleryState, mDownloader.getPageCount());
        				addContentView(mGallery, new ViewGroup.LayoutParams(
        						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        				dismissDialog(0);
        				mGallery.showWidgetForPeriod(1500);
                	}
        		}
        		
        		public void onInitializationFinish(final Downloader downloader, boolean success) {
        			if (success) {
        				// Success reuses onPageComplete with page numbers 0 to run the page-count
        				// check and build the gallery.
        				onPageComplete(downloader, 0, 0);
        			} else {
        				onWebParsingError();
        			}
        		}
        	};
        	mDownloader.setObserveHandler(observeHandler);
        	// A downloader that is already preparing only needs the handler; otherwise a download
        	// task is started.
        	if (!mDownloader.isPreparing()) {
        		DownloadManager.startDownloadTask(mDownloader, 3);
        	}
        }
        
        // Covers a downloader that is ready here, with the same page-count check and state loading
        // as the handler.
        if (mDownloader.isReady() && mGallery == null) {
        	if (mDownloader.getPageCount() <= 0) {
				onWebParsingError();
				return;
			}
			if (mGalleryState == null) {
				mGalleryState = new ImageGallery.GalleryState();
				mGalleryState.loadFromPref(getApplicationContext(), mDownloader.getUrl());
				mGalleryState.setBookName(bookVolumeName);
			}
			mGallery = new WebGallery(this, 
					mGalleryState, mDownloader.getPageCount());
			addContentView(mGallery, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			mGallery.showWidgetForPeriod(1500);        	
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
	
	// just return the necessary arguments
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns null when no gallery exists yet, so the next instance starts as on a first
		// launch.
		OrientationArguments arg = null;
		if (mGallery != null) {
			// The state is taken before the bitmaps are recycled; the next instance builds its own
			// WebGallery from it.
			arg = new OrientationArguments(mGallery.getState());
			// free bitmap
			mGallery.recycleBitmap();
		}
		return arg;
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_web_viewer, menu);

		boolean rtlMode;
		if (mGallery != null) {
			rtlMode = mGallery.getReadingDirection();
		} else {
			// Without a gallery, the direction comes from the state stored under the URL.
			ImageGallery.GalleryState state = 
				new ImageGallery.GalleryState(getBaseContext(), mDownloader.getUrl());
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
		// Unlike the local viewer, this defaults to false, so a menu press before the gallery
		// exists reports the item as not handled, except the Up button, which leaves.
		boolean handled = false;

		// Every case except Up uses mGallery, so only Up gets through while the gallery is
		// missing.
		if (mGallery != null || item.getItemId() == android.R.id.home) {
			int id = item.getItemId();
			switch (id) {
			// Action Bar Up button
			case android.R.id.home:
				finish();
				handled = true;
				break;
			case R.id.menu_refresh:
				mGallery.refresh();
				handled = true;
				break;
			case R.id.menu_read_direction:
				mGallery.changeReadingDirection();
				if (mGallery.getReadingDirection()) {
					item.setIcon(ViewerActivityHelper.RES_IC_OPTION_SLIDE_RIGHT);
					Toast.makeText(getApplicationContext(), R.string.readingdirectionright, Toast.LENGTH_SHORT).show();
				} else {
					item.setIcon(ViewerActivityHelper.RES_IC_OPTION_SLIDE_LEFT);
					Toast.makeText(getApplicationContext(), R.string.readingdirectionleft, Toast.LENGTH_SHORT).show();
				}
				handled = true;
				break;
			case R.id.menu_scale:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.scale);
				
				builder.setItems(R.array.scale_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						mGallery.scale(item);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				handled = true;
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
						mGallery.jumpPage(item+1);
						mGallery.showWidgetForPeriod(1500);
					}
				});
				AlertDialog pageAlert = pageBuilder.create();
				pageAlert.show();
				handled = true;
				break;
			case R.id.menu_download:
				Toast.makeText(getApplicationContext(), R.string.downloadthebook,
						Toast.LENGTH_SHORT).show();
				String downloadPath = FileUtils.createComicPath(getApplicationContext());
				// The target folder is the comic path followed by the book and volume names,
				// ending in a slash.
				downloadPath += bookName+"/"+bookVolumeName +"/";
				// skip if already downloading into this path or downloading all pages
				if (!downloadPath.equals(mDownloader.getDownloadPath()) && !mDownloader.isDownloadingAll()) {
					mDownloader.changeDownloadPath(downloadPath);
					DownloadManager.getInstance().startService(this, mDownloader);
				}
				handled = true;
				break;
			default:
				handled = mActivityHelper.onOptionsItemSelected(item);
				break;
			}
		}
		
		return handled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reattaches the handler removed in onPause; it is either the gallery-building one or the
		// page-tracking one from WebGallery.onCreate.
		mDownloader.setObserveHandler(observeHandler);
		// An initialization that finished while paused was not reported, so a downloader that is
		// ready by now builds the gallery here.
		if (mGallery == null && observeHandler != null && mDownloader.isReady()) {
			observeHandler.onPageComplete(mDownloader, 0, 0);
		}
	}

	@Override
    public void onPause() {
        super.onPause();
        // Detached so no event handling runs while the activity is paused.
        mDownloader.setObserveHandler(null);
        if (mGallery != null) {
			// With automatic page recording on, the state is stored under the URL; otherwise the
			// stored entry is removed.
			if (ImageGallery.GalleryState.isAutoRecordPage(getBaseContext())) {
				mGallery.getState().saveToPref(getBaseContext(),mDownloader.getUrl());
			} else {
				ImageGallery.GalleryState.removeFromPref(getBaseContext(), mDownloader.getUrl());
			}
		}
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		// Bitmaps are freed while the activity is hidden; onRestart refreshes the gallery to
		// reload them.
		if (mGallery != null) {
			mGallery.recycleBitmap();
		}
	}

	@Override
    protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		// Only id 0 is handled; any other id yields null.
		switch(id) {
		case 0:
			dialog = new ProgressDialog(this);
	    	dialog.setMessage(getText(R.string.waitloading));
	    	dialog.setIndeterminate(true);
	    	dialog.setCancelable(true);
	    	break;
		}
        return dialog;
    }
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (mDownloader != null) {
    		// A download of the whole book keeps running after the viewer closes; otherwise page
    		// fetching stops with it.
    		if (!mDownloader.isDownloadingAll()) {
    			mDownloader.stopDownload();
    		}
    	}
    }

    private void onWebParsingError() {
    	// finish only schedules the close, so the toast below is still shown.
    	finish();
		Toast.makeText(ComicWebGalleryActivity.this, R.string.internet_error_occured, Toast.LENGTH_LONG).show();
    }
    
    public class WebGallery extends ImageGallery {
		private int[] ivWait;

		public WebGallery(Context context, GalleryState state, int totalPageCount) {
			super(context, state, totalPageCount);
		}
		
		/**
		 * Replaces the activity's observeHandler with page-level tracking and registers it, so
		 * from then on the gallery-building handler no longer receives events.
		 */
		public void onCreate() {
			ivWait = new int[3];
			Arrays.fill(ivWait, 0);
			
			observeHandler = new Downloader.DownloadEventHandler() {
				// Lets the gallery mark a page whose download failed.
				public void onPageError(Downloader downloader, int imageNumber) {
					mGallery.notifyPageError(imageNumber);
				}
				
				public void onPageComplete(Downloader downloader, int completedImage, int totalImage) {
					// Only positive page numbers name a page; a 0 is skipped.
					if (completedImage > 0) {
						// A finished page that is on screen and still loading is redrawn now;
						// other pages are drawn when they are shown.
						if (completedImage == getCurrentPage()) {
							if (isCurrentPageLoading()) {
								refresh();
							}
						}
						// Page numbers are 1-based, so page 5 clears entry 4 of the loading flags.
						mIsPageLoading[completedImage-1] = false;
						Log.v(TAG, "PageComplete: Page"+completedImage);
					}
				}
				
				public void onInitializationFinish(Downloader downloader, boolean success) {
				}
			};
			
			mDownloader.setObserveHandler(observeHandler);
		}
		
		@Override
		protected void prepareImage(int imageNumber) {
			// Preparing a page here only means requesting it from the downloader.
			mDownloader.requestPage(imageNumber);	
		}
		
		protected boolean loadImageView(GalleryImageView iv, int imageNumber) {
			boolean hasImage = false;
			// A null name means the downloader has no file for this page yet.
			final String fileName = mDownloader.getFileName(imageNumber);
			if (fileName == null) {
				// The background is reset before the border is set, and the view is cleared so a
				// previous page's image does not stay; the page is then requested and false
				// returned.
				iv.setBackgroundResource(0);
				iv.setBackgroundResource(R.drawable.bg_img_border);
				iv.clear();
				mDownloader.requestPage(imageNumber);
			} else {
				// The file name is joined straight onto the download path, so that path must end
				// with a separator, as the one built for the download menu does.
				final String fullPath = mDownloader.getDownloadPath()+fileName;
				File fp = new File(fullPath);
				if (fp.exists()) {
					hasImage = true;
					iv.setBackgroundResource(0);
					BitmapManager bm = BitmapManager.instance();
					bm.loadImageFile(iv, fp);
				} else {
					iv.setBackgroundResource(0);
					iv.setBackgroundResource(R.drawable.bg_img_border);
					iv.clear();
					// request the page again so it gets downloaded
					mDownloader.requestPage(imageNumber);
				}
			}
			return hasImage;
		}
	};

	/**
	 * Carries the gallery state from one instance to the next across a configuration change.
	 */
	private class OrientationArguments {
		public ImageGallery.GalleryState galleryState;
		public OrientationArguments(ImageGallery.GalleryState state) {
			galleryState = state;
		}
	}
}
