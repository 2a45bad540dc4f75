package com.draratia.comic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.widget.RemoteViews;

import com.draratia.comic.net.DownloadManager;
import com.draratia.comic.net.Downloader;
import com.draratia.comic.ui.widget.StatusBarProgressRemoteView;

import java.util.ArrayList;

public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	
    private NotificationManager mNM;

    @Override
    public void onCreate() {
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
		        Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		
		// Get the HandlerThread's Looper and use it for our Handler 
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
    }
    
    private int mLastStartId;
    
    // startId list
    private ArrayList<Integer> mStartIdList = new ArrayList<Integer>();
    
    // Stops the service only once every pending start request has finished
    private void stopSelfOutOfOrder(int startId) {
    	mStartIdList.remove(new Integer(startId));
    	if (mStartIdList.size() <= 0) {
    		stopSelf();
    	}	
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	mStartIdList.add(startId);
		mLastStartId = startId;
		// For each start request, send a message to start a job and deliver the 
		// start ID so we know which request we're stopping when we finish the job
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.arg2 = flags;
		msg.obj = intent.getExtras();
		mServiceHandler.sendMessage(msg);
		
		if (intent.getBooleanExtra("fail", false) && ((flags&START_FLAG_RETRY) == 0)) {
	        // Simulate crash when start the service for the first time.
	        Process.killProcess(Process.myPid());
        }
		
        return intent.getBooleanExtra("redeliver", false) ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }
    

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mServiceLooper.quit();
    	Log.i(TAG, "Service OnDestroy");
    	sCommandCount+=mLastStartId;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    // Notification ID base, to avoid conflicts with notifications of earlier runs
    private static int sCommandCount = 0; 
    
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    
    /**
     * Show a notification with side progress bar while the task is in progress.
     */
    private Notification showProgressNotification(NotificationManager nm, int startId, String text
    		, int icon, Intent intent) {
        Notification notification = new Notification(icon, text,
				System.currentTimeMillis());
		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		RemoteViews contentView = new StatusBarProgressRemoteView(
				getPackageName());
		contentView.setImageViewResource(R.id.statusImageView, icon);
		contentView.setProgressBar(R.id.statusProgressBar, 100, 0, false);
		contentView.setTextViewText(R.id.statusTextView, text);
		contentView.setTextViewText(R.id.statusProgressText, "0%");
		notification.contentView = contentView;
	
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
		nm.notify(sCommandCount +startId, notification);
		return notification;
    }
    
    /**
     * Show a plain notification, used when a download has completed.
     */
    private void showNotification(NotificationManager nm, int startId, String text, String title
    		, int icon, Intent intent) {
        Notification notification = new Notification(icon, text, System.currentTimeMillis());
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        notification.setLatestEventInfo(this, title, text, contentIntent);
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        nm.notify(sCommandCount + startId, notification);
    }
    
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
        	final int startId = msg.arg1;
        	final int flags = msg.arg2;
        	final Downloader mDownloader = DownloadManager.getInstance().getReadyTask();
            
        	if (mDownloader == null) {
        		Log.e(TAG, "Service Done with #" + startId + ": Getting task failed");
                // no ready task to download
                stopSelfOutOfOrder(startId);
                return;
        	}
            
        	// notification text
            String text;
            
            // book name
            final String bookName = mDownloader.getBookVolumeName();
        	
        	if ((flags & Service.START_FLAG_REDELIVERY) == 0) {
        		text = getText(R.string.initializing) + " : " + bookName;
        	} else {
        		text = getText(R.string.initializing) + " : " + bookName;
        	}

			// The PendingIntent to launch our activity if the user selects this
			// notification
			final Intent intent = ComicBricks.getDownloadManagerActivityIntent();
			final Notification notification = showProgressNotification(mNM, startId,
					text, 	android.R.drawable.stat_sys_download, intent);
			
			Downloader.DownloadEventHandler observeHandler = new Downloader.DownloadEventHandler() {
				private long lastEventTime = System.currentTimeMillis();
				// Page notices of several threads can come out of order, so one with a lower
				// progress may follow the last page's; it must not replace the done notification.
				private boolean finished = false;
				@Override
				public void onPageComplete(Downloader downloader, int pageIndex, int progressNumber) {
					if (finished)
						return;
					// show the progress in notification status bar, at most every 500 ms
					long time = System.currentTimeMillis();
					if (time - lastEventTime >= 500) {
						notification.contentView.setProgressBar(R.id.statusProgressBar, 100, progressNumber, false);
						notification.contentView.setTextViewText(R.id.statusProgressText, progressNumber + "%");
						lastEventTime = time;
					}
					mNM.notify(startId + sCommandCount, notification);
					if (progressNumber >= 100) {
						finished = true;
						Intent intent = ComicBricks.getDownloadManagerActivityIntent();
			            // Set the info for the views that show in the notification panel.
						String doneText = getText(R.string.download_complete) + " : " + bookName;
			            showNotification(mNM, startId, doneText, bookName, android.R.drawable.stat_sys_download_done, intent);
			            stopSelfOutOfOrder(startId);
					}
				}

				@Override
				public void onInitializationFinish(Downloader downloader, boolean success) {
					notification.contentView.setProgressBar(R.id.statusProgressBar, 100, 0, false);
					notification.contentView.setTextViewText(R.id.statusTextView, getText(R.string.downloading) + " : " + bookName);
					notification.contentView.setTextViewText(R.id.statusProgressText, "0%");
					mNM.notify(startId + sCommandCount, notification);
				}

				@Override
				public void onPageError(Downloader downloader, int pageIndex) {
					
					super.onPageError(downloader, pageIndex);
				}

				@Override
				public void onStopped(Downloader downloader) {
					super.onStopped(downloader);
					mNM.cancel(startId + sCommandCount);
					stopSelfOutOfOrder(startId);
				}

				@Override
				public void onCanceled(Downloader downloader) {
					super.onCanceled(downloader);
					mNM.cancel(startId + sCommandCount);
					stopSelfOutOfOrder(startId);
				}
			};
			
			mDownloader.addCallbackHandler(observeHandler);
			DownloadManager.startDownloadTask(mDownloader);
        }
    }
}
