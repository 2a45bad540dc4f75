/*
 * Singleton that tracks Downloader tasks across lists for all, waiting, downloading, finished,
 * stopped and canceled tasks, and drives DownloadService. Tasks enter the waiting list through
 * addDownloadTask (appended) or startService (put first); the service takes them with
 * getReadyTask, which moves them to downloading and attaches the manager's event handler, whose
 * callbacks run on a background HandlerThread. Finishing, stopping or cancelling calls
 * scheduleService, which after a 2 second debounce on the main thread starts the service once per
 * free slot below MAX_COUNT. The static startDownloadTask helpers retry initialization every 3
 * seconds on a new thread, then download.
 */
package com.draratia.comic.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.DownloadService;
import com.draratia.comic.ui.phone.ComicWebGalleryActivity;

import java.util.Vector;

public class DownloadManager {
	
	/**
	 * Cap on tasks in the downloading list used by the scheduler; the two thread counts are passed
	 * to initDownload by the two startDownloadTask overloads.
	 */
	private static final int MAX_COUNT = 3;
	private static final int ACTIVITY_THREAD_COUNT = 5;
	private static final int SERVICE_THREAD_COUNT = 3;
	
	private static DownloadManager sInstance = null;
	public static DownloadManager getInstance()
	{
		// Created lazily on first call; the constructor starts the background event thread.
		if (sInstance == null)
			sInstance = new DownloadManager();
		
		return sInstance;
	}
	
	/**
	 * Set by startNewDownloadActivity and read back through getDownloader.
	 */
	private static Downloader sFrontTaskDownloader = null;
	
	// record all the tasks
	private final Vector<Downloader> mDownloaderArray = new Vector<Downloader>();
	
	// record the states of all tasks
	private final Vector<Downloader> mWaitingQueue = new Vector<Downloader>();
	/**
	 * mDownloaderArray keeps every task until it is canceled or removed as finished; these lists
	 * record which state each task is in.
	 */
	private final Vector<Downloader> mDownloadQueue = new Vector<Downloader>();
	private final Vector<Downloader> mFinishedQueue = new Vector<Downloader>();
	private final Vector<Downloader> mStoppedQueue = new Vector<Downloader>();
	private final Vector<Downloader> mCanceledQueue = new Vector<Downloader>();
	
	/**
	 * Bound to the main looper, so the schedule runnable always runs on the main thread.
	 */
	private final Handler mMainThreadHandler = new Handler(ComicBricks.getInstance().getMainLooper());
	private Runnable mScheduleRunnable = new Runnable () {

		@Override
		public void run() {
			// Example: 1 downloading and 5 waiting gives toStartCount 2 and count min(2, 5) = 2,
			// so two start intents go to DownloadService.
			int existingCount = mDownloadQueue.size();
			
			if ( existingCount < MAX_COUNT )
			{
				Context context = ComicBricks.getInstance();
				int toStartCount = MAX_COUNT - existingCount;
				int count = Math.min(toStartCount, mWaitingQueue.size());
				
				for (int i=0; i<count; i++)
				{
					// start the service
					Intent intent = new Intent(context, DownloadService.class);
					context.startService(intent);
				}
			}
		}
		
	};
	
	private DownloadManagerEventHandler mDownloaderEventHandler;
	private class DownloadManagerEventHandler extends Downloader.DownloadEventHandler {
		
		public DownloadManagerEventHandler(Looper looper) {
			super(looper);
		}
		
		public void onPageComplete(Downloader downloader, int page, int progress) {
		}
		
		public void onInitializationFinish(Downloader downloader, boolean status) {
			
		}
		
		public void onPageError(Downloader downloader, int page) {
			// A single page error stops the whole task and moves it to the stopped list.
			stopTask(downloader);
		}
		
		public void onStopped(Downloader downloader) {
		}
		
		public void onCanceled(Downloader downloader) {
			
		}

		public void onFinished(Downloader downloader) {
			// Frees a download slot, then schedules a run so a waiting task can take it.
			mDownloadQueue.removeElement(downloader);
			mFinishedQueue.add(downloader);
			scheduleService();
		}
	};
	
	/**
	 * Downloader events are handled on a background thread
	 */
	private DownloadManager()
	{
		HandlerThread thread = new HandlerThread("DownloadManager", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		
		// getLooper waits until the new thread has prepared its looper, so the handler below is
		// never given a null looper.
		Looper looper = thread.getLooper();
		mDownloaderEventHandler = new DownloadManagerEventHandler(looper);
	}
	
	public void addDownloadTask(Downloader downloader)
	{
		// A task already known, such as one stopped earlier, is taken off the stopped list rather
		// than added twice to the full list.
		if (mDownloaderArray.contains(downloader)) // this could happen when the previous is stopped
		{
			mStoppedQueue.removeElement(downloader);
		}
		else {
			mDownloaderArray.add(downloader);
		}
		
		mWaitingQueue.add(downloader);
		// State is reset before the task can be handed out by getReadyTask.
		downloader.resetState();
		
		scheduleService();
	}
	
	public void startNewDownloadActivity(Context context, Downloader downloader)
	{
		sFrontTaskDownloader = downloader;
		
		Bundle b = new Bundle();
		// The gallery gets the downloader as a Parcelable; the same object is also reachable
		// through getDownloader.
		b.putParcelable("downloader", downloader);
		
		Intent intent = new Intent(context, ComicWebGalleryActivity.class);
		intent.putExtras(b);
		
		context.startActivity(intent);
	}
	
	public void startService(Context context, Downloader downloader)
	{
		// the last task added has highest priority
		mWaitingQueue.add(0, downloader);
		// Unlike addDownloadTask, this neither resets state nor clears the stopped list, and
		// starts the service at once without the scheduling delay.
		if (!mDownloaderArray.contains(downloader))
			mDownloaderArray.add(downloader);
		
		// start the service
		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}
	
	public static Downloader getDownloader() {
		return sFrontTaskDownloader;
	}
	
	public Downloader getReadyTask()
	{
		Downloader dl = null;
		// Returns null when nothing is waiting.
		if (mWaitingQueue.size() > 0)
		{
			dl = mWaitingQueue.get(0);
			mWaitingQueue.remove(0);
			mDownloadQueue.add(dl);
			
			// Each hand-out attaches the manager's handler so page errors and finishes reach this
			// class.
			dl.addCallbackHandler(mDownloaderEventHandler);
		}
		return dl;
	}
	
	private void scheduleService()
	{
		// Dropping the pending run first collapses rapid calls into one run 2000 ms after the last
		// call.
		mMainThreadHandler.removeCallbacks(mScheduleRunnable);
		mMainThreadHandler.postDelayed(mScheduleRunnable, 2000);
	}
	
	public Vector<Downloader> getTaskList()
	{
		// Returns the live Vector, not a copy.
		return mDownloaderArray;
	}
	
	/**
	 * Stop a task
	 * 
	 * @param downloader
	 */
	public void stopTask(Downloader downloader)
	{
		downloader.stopDownload();
		mDownloadQueue.removeElement(downloader);
		// Also removed from waiting, so a stopped task can't be handed out later.
		mWaitingQueue.removeElement(downloader);
		mStoppedQueue.add(downloader);
		
		scheduleService();
	}
	
	/**
	 * Cancel the task
	 * 
	 * @param downloader
	 */
	public void cancelTask(Downloader downloader)
	{
		downloader.cancel();
		mDownloadQueue.removeElement(downloader);
		mWaitingQueue.removeElement(downloader);
		mCanceledQueue.add(downloader);
		// Cancelling, unlike stopping, drops the task from the full list, so a later
		// addDownloadTask treats it as new.
		mDownloaderArray.removeElement(downloader);
		
		scheduleService();
	}
	
	public void removeFinished(Downloader downloader)
	{
		mDownloaderArray.removeElement(downloader);
		mFinishedQueue.removeElement(downloader);
	}
	
	public void removeFinished()
	{
		// Clears only the finished list; those tasks stay in the full list returned by
		// getTaskList.
		mFinishedQueue.clear();
	}
	
	/**
	 * Start downloading with default thread count and in new thread
	 * 
	 * @param downloader
	 */
	public static void startDownloadTask(final Downloader downloader)
	{
		Thread t = new Thread() {
			public void run() {
				// init the Downloader
				while( !downloader.isReady() && !downloader.initDownload(SERVICE_THREAD_COUNT) ) {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Downloads every page, whereas the overload below calls startDownload after
				// initializing with downloadCount.
				downloader.downloadAll();
			}
		};
		t.start();
	}
	
	/**
	 * Start downloading
	 * 
	 * @param downloader
	 * @param downloadCount
	 */
	public static void startDownloadTask(final Downloader downloader, final int downloadCount)
	{
		Thread t = new Thread() {
			public void run() {
				// init the Downloader
				while( !downloader.isReady() && !downloader.initDownload(ACTIVITY_THREAD_COUNT, downloadCount) ) {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				downloader.startDownload();
			}
		};
		t.start();
	}
}
