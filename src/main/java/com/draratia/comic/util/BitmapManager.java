/*
 * Decodes image files into bitmaps on background threads while keeping an estimated total of live
 * bitmap bytes under a fixed budget, and lets callers cancel decoding per thread. Sizes are
 * estimated at two bytes per pixel, matching the RGB_565 config that getDecodingOption requests.
 * preloadImageFile records sampling options for an ImageView in a weak map. loadImageFile reuses
 * that entry or replaces it, picks a full-size sample factor and starts a DecodingThread. That
 * thread waits for budget in decodeFile and posts the bitmap to an ImageViewLoader handler, which
 * sets it on the view and drops the map entry. The ImageRecycler subtracts a bitmap's bytes when
 * the view releases it. All access goes through the instance() singleton.
 */
package com.draratia.comic.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.draratia.comic.ui.widget.ImageViewTouchBase;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.WeakHashMap;

/**
 * Utilities for decoding images.
 */
public class BitmapManager {
    private static final String TAG = "BitmapManager";
    /**
     * Weak keys let an entry disappear once its thread is garbage-collected; the synchronized
     * methods below guard every access.
     */
    private final WeakHashMap<Thread, ThreadStatus> mThreadStatus = new WeakHashMap<Thread, ThreadStatus>();
    /**
     * Holds at most one pending decode per view; weak keys let a discarded view drop its entry.
     */
    private final WeakHashMap<ImageView, DecodeArguments> mDecodeArgumentsMap;

	/**
	 * getDecodingOption halves the image until each side is strictly below 2048, because its loop
	 * condition uses >=.
	 */
	public static final int MAX_WIDTH = 2048;
	public static final int MAX_HEIGHT = 2048;

    /**
     * When the VM's maximum heap is under 20,000,000 bytes, IMAGE_MAX_SIZE falls back to the
     * reduced limit.
     */
    public static final long PREFERED_HEAP_SIZE = 20000000;
	public static final long MAX_HEAP_SIZE = Runtime.getRuntime().maxMemory();
	public static final boolean IS_SMALL_HEAP = MAX_HEAP_SIZE < PREFERED_HEAP_SIZE;
	/**
	 * 3,072,000 bytes, which is 1,536,000 pixels at two bytes each.
	 */
	public static final long REDUCED_IMAGE_MAX_SIZE = 1024 * 3 * 1000;
	/**
	 * 8,192,000 bytes, which is 4,096,000 pixels at two bytes each.
	 */
	public static final long PREFERED_IMAGE_MAX_SIZE = 1024 * 8 * 1000;
	public static final long IMAGE_MAX_SIZE = IS_SMALL_HEAP ? REDUCED_IMAGE_MAX_SIZE : PREFERED_IMAGE_MAX_SIZE;
	/**
	 * 307,200 bytes, which is 153,600 pixels; a 480x320 image fits exactly.
	 */
	public static final long PREVIEW_IMAGE_MAX_SIZE = 300 * 1024;
	/**
	 * Twice the single-image limit, so about two full-size bitmaps can be held at once; on a large
	 * heap this is 16,384,000 bytes.
	 */
	public static final long MAX_BITMAP_TOTAL_SIZE = IMAGE_MAX_SIZE * 2;
	
    /**
     * Sum of the reserved estimates of decoded bitmaps that have not been recycled; decodeFile
     * adds to it and ImageRecycler subtracts from it.
     */
    private volatile long mBitmapTotalSize;

    /**
     * CANCEL makes canThreadDecoding return false for that thread until allowThreadDecoding resets
     * it.
     */
    private enum State {
        CANCEL, ALLOW
    }
    
    /**
     * Installed on each ImageViewTouchBase by loadImageFile, so bitmaps the view gives up return
     * their bytes to the budget.
     */
    private class ImageRecycler implements ImageViewTouchBase.Recycler
    {
		@Override
		public void recycle(Bitmap b) 
		{
			// The long cast makes the multiplication run in long; two bytes per pixel matches the
			// RGB_565 estimate used when reserving.
			long bitmapSize = (long) b.getWidth() * b.getHeight() * 2;

			b.recycle();
			mBitmapTotalSize -= bitmapSize;
			
			Log.i("ComicBricks", "Bitmap recycled: " + bitmapSize + " bytes, Total Bitmap Size = " + mBitmapTotalSize + " bytes");
			Log.d("ComicBricks", "NativeHeap: " + Debug.getNativeHeapSize()/1024 + " K" +
					" Free: " + Debug.getNativeHeapFreeSize()/1024 + "K" +
					" Allocated: " + Debug.getNativeHeapAllocatedSize()/1024 + "K");
		}
    	
    }

    /**
     * mOptions is set only while a decode runs, so a cancel can abort it; mThumbRequesting is read
     * and written under this object's own monitor.
     */
    private static class ThreadStatus {
        public State mState = State.ALLOW;
        public BitmapFactory.Options mOptions;
        public boolean mThumbRequesting;

		@Override
		public String toString() {
			String s;
			if (mState == State.CANCEL)
				s = "Cancel";
			else if (mState == State.ALLOW)
				s = "Allow";
			else
				s = "?";
			s = "thread state = " + s + ", options = " + mOptions;
			return s;
		}
        
        
    }

    /**
     * Creates a status in the ALLOW state on first use, so a thread with no prior record may
     * decode.
     */
    private synchronized ThreadStatus getOrCreateThreadStatus(Thread t) {
        ThreadStatus status = mThreadStatus.get(t);
        if (status == null) {
            status = new ThreadStatus();
            mThreadStatus.put(t, status);
        }
        return status;
    }

    private synchronized void setDecodingOptions(Thread t,
            BitmapFactory.Options options) {
        getOrCreateThreadStatus(t).mOptions = options;
    }

    /* package */synchronized void removeDecodingOptions(Thread t) {
        // Expects an entry to exist; decodeFileDescriptor and decodeFile both create one through
        // setDecodingOptions on the same thread first.
        mThreadStatus.get(t).mOptions = null;
    }

    public synchronized boolean canThreadDecoding(Thread t) {
        ThreadStatus status = mThreadStatus.get(t);
        // A thread never seen before counts as allowed.
        return (status == null) || (status.mState != State.CANCEL);
    }

    public synchronized void allowThreadDecoding(Thread t) {
        getOrCreateThreadStatus(t).mState = State.ALLOW;
    }

    /*
     * N.B. This method will NOT remove the thread status from mThreadStatus
     * in any case.
     */
    public synchronized void cancelThreadDecoding(Thread t, ContentResolver cr) {
        // Creating the entry when it is missing means a thread cancelled before it starts decoding
        // is still refused later.
        ThreadStatus status = getOrCreateThreadStatus(t);
        status.mState = State.CANCEL;
        if (status.mOptions != null) {
            // Asks BitmapFactory to abort a decode that is already using these options on the
            // other thread.
            status.mOptions.requestCancelDecode();
        }
        notifyAll();
        // wait in 200ms steps for the thumbnail request to finish
        try {
            // The wait releases only the status monitor, which is enough because getThumbnail
            // clears the flag while holding just that monitor; each pass re-issues both cancels
            // and waits at most 200 ms.
            synchronized (status) {
                while (status.mThumbRequesting) {
                    MediaStore.Images.Thumbnails.cancelThumbnailRequest(cr, -1,
                            t.getId());
                    MediaStore.Video.Thumbnails.cancelThumbnailRequest(cr, -1,
                            t.getId());
                    status.wait(200);
                }
            }
        } catch (InterruptedException ex) {
            // ignore it.
        }
    }

    /**
     * Passes the calling thread's id as the provider's group id, so cancelThreadDecoding can
     * cancel that request by the same id.
     */
    public Bitmap getThumbnail(ContentResolver cr, long origId, int kind,
			BitmapFactory.Options options, boolean isVideo) {
        Thread t = Thread.currentThread();
        ThreadStatus status = getOrCreateThreadStatus(t);
        if (!canThreadDecoding(t)) {
            Log.d(TAG, "Thread " + t + " is not allowed to decode.");
            return null;
        }

        Bitmap b = null;
        
        try {
            synchronized (status) {
                status.mThumbRequesting = true;
            }
            if (isVideo) {
                b = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, t.getId(), kind,
                        null);
            } else {
                b = MediaStore.Images.Thumbnails.getThumbnail(cr, origId, t.getId(), kind,
                        null);
            }
        } finally {
            synchronized (status) {
                status.mThumbRequesting = false;
                status.notifyAll();
            }
        }
        
        return b;
    }

	/**
	 * Lazily creates the single instance under the class lock.
	 */
	public static synchronized BitmapManager instance() {
		if (sManager == null) {
			sManager = new BitmapManager();
		}
		return sManager;
	}

	public Bitmap decodeFileDescriptor(FileDescriptor fd,
			BitmapFactory.Options options) {
		// Options that were already cancelled stop the decode before anything is registered.
		if (options.mCancel) {
			return null;
		}
		Thread thread = Thread.currentThread();

		if (!canThreadDecoding(thread)) {
			Log.d(TAG, "Thread " + thread + " is not allowed to decode.");
			return null;
		}
		// Registers the options so cancelThreadDecoding from another thread can abort this decode.
		setDecodingOptions(thread, options);

		Bitmap b = BitmapFactory.decodeFileDescriptor(fd, null, options);

		removeDecodingOptions(thread);

		return b;
    }

    /**
     * Requires options and size already filled in by getDecodingOption; returns null when
     * cancelled, refused, out of budget or on a failed read.
     */
    private Bitmap decodeFile(DecodeArguments arguments) {
    	File file = arguments.file;
    	BitmapFactory.Options options = arguments.options;
        if (options.mCancel) {
            return null;
        }
        Thread thread = Thread.currentThread();
        if (!canThreadDecoding(thread)) {
            Log.d(TAG, "Thread " + thread + " is not allowed to decode.");
            return null;
        }
        setDecodingOptions(thread, options);
        Bitmap bitmap = null;
        // wait until the total bitmap budget allows this decode
        for (int retryCount = 0;;)
		{
			// Example on a large heap: with 10,000,000 bytes held and 8,000,000 needed, 18,000,000
			// exceeds 16,384,000, so the thread sleeps until the recycler frees memory.
			if (mBitmapTotalSize + arguments.size > MAX_BITMAP_TOTAL_SIZE)
			{
				// The 30th failed check returns before sleeping, so a thread waits at most 29
				// half-second sleeps, about 14.5 seconds.
				if (++retryCount >= 30)
				{
					return null;
				}
				try
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
				}
				Log.e("ComicBricks", "Bitmap memory exceeds");
				// Checking for cancellation after each sleep lets a replaced request stop waiting
				// early.
				if (arguments.isCanceled)
				{
					return null;
				}
				else
				{
					continue;
				}
			}
			// The reservation is made before decoding so other decoding threads see it in their
			// budget checks.
			mBitmapTotalSize += arguments.size;
			long nativeSize = Debug.getNativeHeapAllocatedSize();
			Log.i("ComicBricks", arguments.decodingThread.toString() +
					": Native Heap Allocated Size = " + nativeSize / 1024 + " KB" +
					" ;Allocate " + arguments.size + " bytes to decode bitmap" +
					"; Total Bitmap Size = " + mBitmapTotalSize);
			boolean shouldRetry = false;
			// shouldRetry is never set, so this body runs once; stream errors and running out of
			// memory leave bitmap null.
			do
			{
				try
				{
					FileInputStream isFile = new FileInputStream(file);
					try
					{
						bitmap = BitmapFactory.decodeStream(isFile, null, options);
					} catch (OutOfMemoryError e)
					{
						Log.e("ComicBricks", "Out of memory decoding " + file);
					} finally
					{
						isFile.close();
					}
				} catch (FileNotFoundException e)
				{
					Log.e("ComicBricks", "Image file not found: " + file);
				} catch (IOException e)
				{
					Log.e("ComicBricks", "Image file not read: " + file, e);
				}
			} while (shouldRetry);
			// A failed or cancelled decode gives its reservation back, and a bitmap finished after
			// cancellation is recycled rather than delivered.
			if (bitmap == null || arguments.isCanceled)
			{
				mBitmapTotalSize -= arguments.size;
				if (bitmap != null)
				{
					bitmap.recycle();
				}
				bitmap = null;
			}
			break;
        }
        removeDecodingOptions(thread);

        return bitmap;
    }

    /**
     * A bounds-only decode reads the dimensions, then the sample factor doubles until the estimate
     * fits imageSize and both sides are under 2048. Example: a 3000x2000 file is 12,000,000 bytes;
     * under 8,192,000 one halving gives scale 2 and 3,000,000 bytes. Under the 307,200-byte
     * preview limit it reaches scale 8, 375x250 and 187,500 bytes.
     */
    private static void getDecodingOption(DecodeArguments arguments, long imageSize)
    {
    	int scale = 1;
    	long size = 0;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        File file = arguments.file;
        try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream isFile = new FileInputStream(file);
			BitmapFactory.decodeStream(isFile, null, options);
			isFile.close();
			int outWidth = options.outWidth;
			int outHeight = options.outHeight;
			size = outWidth * outHeight * 2;
			while (size > imageSize || outWidth >= MAX_WIDTH || outHeight >= MAX_HEIGHT)
			{
				scale *= 2;
				outWidth  /= 2;
				outHeight /= 2;
				// Halving both sides quarters the pixel count, so the estimate is divided by four
				// along with them.
				size /= 4;
			}
			
			if (arguments.previewedBitmap != null)
			{
				arguments.previewedBitmap = null;
			}
			
			decodeOptions.inSampleSize = scale;
	        decodeOptions.inPurgeable = true;
	        decodeOptions.inInputShareable = true;
	        // RGB_565 stores two bytes per pixel, which is what the size estimate and the recycler
	        // both assume.
	        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		} catch (FileNotFoundException e)
		{
			e. printStackTrace();
		} catch (IOException e)
		{
		}
		// Stored even after an I/O exception, leaving default options and size 0, so such a decode
		// reserves no budget.
		arguments.options = decodeOptions;
		arguments.size = size;
    }
    
    /**
     * Only computes preview-sized options and marks the entry as a preview; no thread is started,
     * and a later loadImageFile for the same view may reuse the entry.
     */
    public void preloadImageFile(ImageView imageView, File file)
    {
        DecodeArguments arguments = new DecodeArguments(file);
        arguments.isPreviewed = true;
        mDecodeArgumentsMap.put(imageView, arguments);
        getDecodingOption(arguments, PREVIEW_IMAGE_MAX_SIZE);
    }

    public void loadImageFile(ImageViewTouchBase imageView, File file)
    {
        // Every loaded view gets the shared recycler, so its released bitmaps reduce
        // mBitmapTotalSize.
        imageView.setRecycler(mImageRecycler);
        DecodeArguments arguments = mDecodeArgumentsMap.get(imageView);
        if (arguments == null)
		{
			arguments = new DecodeArguments(file);
			mDecodeArgumentsMap.put(imageView, arguments);
		}
        else
        {
        	// Only an idle preview entry is kept; any other entry, or one with a decode running,
        	// is cancelled and replaced so its result is discarded.
        	if (!arguments.isPreviewed || arguments.decodingThread != null)
        	{
        		arguments.cancelDecoding();
        		arguments = new DecodeArguments(file);
        		mDecodeArgumentsMap.put(imageView, arguments);
        	}
        }
        // The options are recomputed for the full-size limit even when a preview entry is reused.
        getDecodingOption(arguments, IMAGE_MAX_SIZE);
        // The no-argument Handler constructor binds to the calling thread's Looper, so this method
        // must be called from a thread that has one, such as the UI thread.
        ImageViewLoader imageViewLoader = new ImageViewLoader(imageView);
        DecodingThread decodingThread = new DecodingThread(arguments, imageViewLoader);
        // Set before start so a cancelDecoding issued right after this call can reach the thread.
        arguments.decodingThread = decodingThread;
        decodingThread.start();
    }

	private static class ImageViewLoader extends Handler {

        ImageView mImageView;

        public ImageViewLoader(ImageView imageView) {
            this.mImageView = imageView;
        }

        @Override
        public void handleMessage(Message message) {
            Bitmap bitmap = (Bitmap) message.obj;
            // Recycled bitmaps are skipped; after a successful set the view's entry is removed so
            // the next load starts fresh.
            if (bitmap != null && mImageView != null && !bitmap.isRecycled()) {
                if (mImageView instanceof ImageViewTouchBase) {
                    ((ImageViewTouchBase) mImageView).setImageBitmapResetBase(
                            bitmap, true);
                } else {
                    mImageView.setImageBitmap(bitmap);
                }
                instance().mDecodeArgumentsMap.remove(mImageView);
            }
        }
    }

    private static class DecodingThread extends Thread {

        ImageViewLoader mHandler;
        DecodeArguments mDecodeArguments;

        public DecodingThread(DecodeArguments decodeArguments, ImageViewLoader handler) {
            super("DecodingThread");
            this.mDecodeArguments = decodeArguments;
            this.mHandler = handler;
        }

        @Override
        public void run() {
        	Bitmap bitmap = null;
            BitmapManager bitmapManager = BitmapManager.instance();
            if (mDecodeArguments != null)
			{
				bitmap = bitmapManager.decodeFile(mDecodeArguments);
				// Clearing the reference marks the entry idle, so a later cancelDecoding does not
				// mark a finished thread as cancelled.
				mDecodeArguments.decodingThread = null;
			}
            if (bitmap != null) {
                // Only non-null bitmaps are posted, so a failed or cancelled decode leaves the
                // view unchanged.
                mHandler.sendMessage(mHandler.obtainMessage(0, bitmap));
            }
        }
    }

    private static BitmapManager sManager = null;

    /**
     * The private constructor forces use of instance(), so one budget and one view map are shared
     * across the app.
     */
    private BitmapManager() {
    	mBitmapTotalSize = 0;
    	mDecodeArgumentsMap = new WeakHashMap<ImageView, DecodeArguments>();
        mImageRecycler = new ImageRecycler();
    }

	/**
	 * Per-view request state shared between the caller that creates it and its DecodingThread.
	 */
	private static class DecodeArguments
	{
		public final File file;
		public BitmapFactory.Options options;
		public volatile boolean isPreviewed = false;
		public long size;
		public Bitmap previewedBitmap;
		public Thread decodingThread;
		public boolean isCanceled = false;

		public DecodeArguments(File file)
		{
			this.file = file;
		}

		/**
		 * Cancels the thread with a null ContentResolver; that thread's status stays CANCEL, and
		 * each new load uses a fresh thread.
		 */
		public void cancelDecoding()
		{
			if (decodingThread != null)
			{
				instance().cancelThreadDecoding(decodingThread, null);
			}
			isCanceled  = true;
			
			if (previewedBitmap != null)
			{
				previewedBitmap.recycle();
			}
		}
	}
	
	/**
	 * One recycler instance is shared by every view that loadImageFile handles.
	 */
	private ImageRecycler mImageRecycler;
}
