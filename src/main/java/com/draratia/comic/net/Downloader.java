/*
 * Downloads the page images of one comic volume into a local folder with a small pool of worker
 * threads, and reports progress to Android Handlers. initDownload runs the site's image parser,
 * sizes the per-page task and completion arrays from its page count, and fills a queue of 1-based
 * page numbers. startDownload then starts DownloadThread workers. Each worker takes pages from
 * that queue under a shared lock, downloads them through an ImageUrlDownloadTask, and posts
 * messages whose what codes DownloadEventHandler decodes. State moves through the STAT_ constants
 * held in a SyncState, and threads start only once the volume is ready. A Parcel carries only
 * names, path, site id and URL, and the parser is rebuilt from them.
 */
package com.draratia.comic.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.image.ComicImageParser;
import com.draratia.comic.sync.SyncCounter;
import com.draratia.comic.sync.SyncState;
import com.draratia.comic.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class Downloader implements Parcelable {

    /**
     * isReady relies on the numeric order here, treating READY, DOWNLOADING and COMPLETE (2 and
     * up) as ready. STAT_STOPPED and STAT_CANCELED also act as message codes, for a failed
     * initialization (-1) and a page error (-2).
     */
    public static final int STAT_STOPPED = -1;
    public static final int STAT_CANCELED = -2;
    public static final int STAT_WAITING = 0;
    public static final int STAT_INIT = 1;
    public static final int STAT_READY = 2;
    public static final int STAT_DOWNLOADING = 3;
    public static final int STAT_COMPLETE = 4;
    /**
     * Message code for a finished volume. Positive codes carry page numbers, so all event codes
     * are zero or negative.
     */
    private static final int MSG_FINISH = -5;
    private static final String TAG = "Downloader";
    private boolean IS_VERBOSE = false;
    /**
     * A page is reported as failed only once its task's fail count goes above this, that is on the
     * sixth failed attempt.
     */
    private static final int ERROR_COUNT_LIMIT = 5;
    private ComicImageParser mWebParser;
    /**
     * One task per page at index page - 1, created on demand by downloadPage and null until then.
     */
    private ImageUrlDownloadTask[] mDownloadTask;
    private String bookName = "";
    private String bookVolumeName = "";
    private String bookURL = "";
    private String downloadPath;
    private SyncState mState = new SyncState(STAT_WAITING);
    private int siteId;
    /**
     * Copy-on-write lets worker threads iterate over the handlers while another thread adds or
     * clears them.
     */
    private CopyOnWriteArrayList<Handler> mCallbackArray = new CopyOnWriteArrayList<Handler>();
    private int mMaxThreadCount;
    private boolean mIsDownloadAll;
    /**
     * Per-page completion flags at index page - 1, set by workers and counted by getProgress.
     */
    private volatile boolean[] mIsPageComplete;
    /**
     * Guards mDownloadQueue, a plain LinkedList shared by workers, requestPage and downloadAll.
     */
    private Object lock = new Object();
    /**
     * A page may be queued more than once. A duplicate costs little, because downloadPage returns
     * 1 at once for a completed page.
     */
    private LinkedList<Integer> mDownloadQueue = new LinkedList<Integer>();
    private Handler mObserveHandler;
    /**
     * Number of live workers, raised before each thread starts and lowered when it leaves its
     * loop. Both startDownload and the workers read it to cap concurrency.
     */
    private SyncCounter mOperatingThreadCount = new SyncCounter();

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together. No download arrays are restored, so initDownload must run again before
     * downloading.
     */
    private Downloader(Parcel in) {
        this.bookName = in.readString();
        this.bookVolumeName = in.readString();
        this.downloadPath = in.readString();
        this.siteId = in.readInt();
        this.bookURL = in.readString();
        mWebParser = ComicManager.getImageParser(siteId, bookURL);
        initDirectory();
    }

    /**
     * Unlike the Parcel constructor, this does not create the folder; initDownload and
     * startDownload do that.
     */
    public Downloader(String bookURL, String downloadPath, int siteId) {
        this.downloadPath = downloadPath;
        this.siteId = siteId;
        this.bookURL = bookURL;
        mWebParser = ComicManager.getImageParser(siteId, bookURL);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes only identity fields. State, queue and progress are not carried across.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(bookName);
        out.writeString(bookVolumeName);
        out.writeString(downloadPath);
        out.writeInt(siteId);
        out.writeString(bookURL);
    }

    /**
     * Initializes only from WAITING or STOPPED. From INIT it returns true without doing anything,
     * and from READY or later it returns false. On failure the state goes back to WAITING so a
     * retry is possible. Callbacks hear the result either way.
     */
    public boolean initDownload(int thCount) {
        boolean success = false;
        if (mState.get() == STAT_WAITING || mState.get() == STAT_STOPPED) {
            mState.set(STAT_INIT);
            LogUtils.v(TAG, getBookVolumeName() + "State: Initializing");
            success = mWebParser.execute();
            if (success) {
                int count = mWebParser.getPageCount();
                mDownloadTask = new ImageUrlDownloadTask[count];
                mIsPageComplete = new boolean[count];
                mDownloadQueue.clear();
                mMaxThreadCount = thCount;
                initDirectory();
                for (int i = 1; i <= mWebParser.getPageCount(); i++) {
                    mDownloadQueue.add(i);
                }
                // Moves to READY only if nothing changed the state while the parser ran, for
                // example stopDownload setting STAT_STOPPED.
                if (mState.get() == STAT_INIT) {
                    mState.set(STAT_READY);
                }
            } else {
                mState.set(STAT_WAITING);
            }
            onInitializationFinish(success);
        } else if (mState.get() == STAT_INIT) {
            success = true;
        }
        return success;
    }

    /**
     * Same as initDownload(int) but queues only the first dlCount pages. For example, 30 pages
     * with dlCount 5 gives a queue of 1 to 5. If initialization does not succeed, the queue is
     * left unchanged.
     */
    public boolean initDownload(int thCount, int dlCount) {
        boolean success = true;
        if (mState.get() != STAT_INIT) {
            success = initDownload(thCount);
            if (success) {
                mDownloadQueue.clear();
                for (int i = 1; i <= Math.min(dlCount, mWebParser.getPageCount()); i++) {
                    mDownloadQueue.add(i);
                }
            }
        }
        return success;
    }

    /**
     * Repeated calls do nothing once the folder and .nomedia exist. A failure to create .nomedia
     * is ignored.
     */
    private void initDirectory() {
        /* Create folder for downloading */
        File path = new File(downloadPath);
        if (!path.isDirectory()) {
            path.mkdirs();
        }
        /* Create file .nomedia to block media scanner */
        try {
            File file = new File(downloadPath + "/.nomedia");
            if (!file.exists()) {
                boolean success = new File(downloadPath + "/.nomedia")
                        .createNewFile();
                if (success) {
                    LogUtils.v("File .nomedia created: " + downloadPath + "/.nomedia");
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Requires a successful initDownload first, since Arrays.fill throws NullPointerException on
     * the still-null arrays. Clearing the flags and tasks does not requeue pages. A following
     * downloadAll does, because every flag now reads incomplete.
     */
    public void changeDownloadPath(String newPath) {
        downloadPath = newPath;
        Arrays.fill(mIsPageComplete, false);
        Arrays.fill(mDownloadTask, null);
        initDirectory();
    }

    /**
     * Sets the download-all flag even when the volume is not ready, so a later ready state can use
     * it. Every incomplete page is appended, even one already queued.
     */
    public void downloadAll() {
        mIsDownloadAll = true;
        if (isReady()) {
            synchronized (lock) {
                for (int i = 1; i <= mWebParser.getPageCount(); i++) {
                    if (!mIsPageComplete[i - 1]) {
                        mDownloadQueue.add(i);
                    }
                }
            }
            startDownload();
        }
    }

    // return 0 on failed, 1 on success, -1 on processing
    private int downloadPage(int page) {
        boolean isComplete = false;
        int ret = 1;

        // The first visit creates the task. With no file name, no task is stored and 0 is
        // returned, so the worker waits 2 s and retries.
        if (mDownloadTask[page - 1] == null) {
            String imageUrl = mWebParser.getImageUrl(page);
            String refUrl = mWebParser.getRefererUrl(page);
            String fileName = getFileName(page);
            if (fileName == null) {
                LogUtils.e(TAG, "null file name at page " + page);
            } else {
                String filePath = downloadPath + fileName;
                mDownloadTask[page - 1] = new ImageUrlDownloadTask(imageUrl, new File(filePath),
                        refUrl);
                isComplete = mDownloadTask[page - 1].download(false);
            }
            ret = isComplete ? 1 : 0;
        } else if (!mDownloadTask[page - 1].isComplete()) {
            // Another worker is running this task, so -1 tells the caller to drop its copy of the
            // page.
            if (mDownloadTask[page - 1].isDownloading()) {
                ret = -1;
            } else {
                isComplete = mDownloadTask[page - 1].download(false);
                ret = isComplete ? 1 : 0;
            }
        } else {
            ret = 1;
        }

        return ret;
    }

    /**
     * Used by requestPage to skip starting threads when the requested page is already in flight.
     */
    private boolean isPageDownloading(int page) {
        return mDownloadTask[page - 1] != null && !mDownloadTask[page - 1].isComplete()
                && mDownloadTask[page - 1].isDownloading();
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookVolumeName() {
        return bookVolumeName;
    }

    public String getUrl() {
        return bookURL;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * Builds a three-digit zero-padded page number plus extension, adding a dot if the extension
     * lacks one: page 7 with "jpg" gives "007.jpg". Returns null when the parser gives no
     * extension.
     */
    public String getFileName(int page) {
        String ext = mWebParser.getImageExtName(page);
        if (ext != null) {
            if (ext.length() > 1 && ext.charAt(0) != '.') {
                ext = "." + ext;
            }
            return String.format("%03d", page) + ext;
        } else {
            return null;
        }
    }

    public int getPageCount() {
        return mWebParser.getPageCount();
    }

    /**
     * Returns an integer percentage rounded down: 7 of 30 pages gives 700 / 30 = 23. It is 0
     * before initialization (0 * 100 / 1) and 0 for zero pages. It reaches 100 only when every
     * flag is set.
     */
    public int getProgress() {
        int completedPage = 0;
        int totalPage = 1;

        if (mIsPageComplete != null) {
            totalPage = mIsPageComplete.length;
            for (boolean s : mIsPageComplete) {
                if (s) {
                    completedPage++;
                }
            }
            if (totalPage == 0) {
                return 0;
            }
        }
        return (completedPage * 100) / totalPage;
    }

    public void resetState() {
        mState.set(STAT_WAITING);
    }

    public boolean isPreparing() {
        return mState.get() == STAT_INIT;
    }

    public boolean isReady() {
        return mState.get() >= STAT_READY;
    }

    public boolean isDownloadingAll() {
        return mIsDownloadAll;
    }

    /**
     * True for every state other than DOWNLOADING, including READY and COMPLETE.
     */
    public boolean isStopped() {
        return mState.get() != STAT_DOWNLOADING;
    }

    public int getState() {
        return mState.get();
    }

    /**
     * Posts STAT_CANCELED with the page in arg1, which DownloadEventHandler routes to onPageError.
     * The observer is read into a local once, so a concurrent removeCallbacks cannot null it
     * between the check and the send.
     */
    private void onDownloadError(int page) {
        LogUtils.v(TAG, "onDownloadError()");
        for (Handler callback : mCallbackArray) {
            Message msg = callback.obtainMessage(STAT_CANCELED, page, 0, this);
            callback.sendMessage(msg);
        }
        Handler observer = mObserveHandler;
        if (observer != null) {
            Message msg = observer.obtainMessage(STAT_CANCELED, page, 0, this);
            observer.sendMessage(msg);
        }
    }

    /**
     * Unlike the other events, this one goes only to the callback list, not to the observer.
     */
    private void onDownloadFinish() {
        LogUtils.v(TAG, "onDownloadFinish()");
        mState.set(STAT_COMPLETE);
        if (IS_VERBOSE)
            Log.v(TAG, getBookVolumeName() + "State: DownloadComplete");
        for (Handler callback : mCallbackArray) {
            Message msg = callback.obtainMessage(MSG_FINISH, this);
            callback.sendMessage(msg);
        }
    }

    private void onInitializationFinish(boolean success) {
        LogUtils.v(TAG, "onInitializationFinish(" + success + ")");
        // DownloadEventHandler reads what 0 or -1 as an initialization result and treats 0 as
        // success.
        int result = success ? 0 : -1;
        for (Handler callback : mCallbackArray) {
            Message msg = callback.obtainMessage(result, 0, 0, this);
            callback.sendMessage(msg);
        }
        Handler observer = mObserveHandler;
        if (observer != null) {
            Message msg = observer.obtainMessage(result, 0, 0, this);
            observer.sendMessage(msg);
        }
    }

    private void onStopped() {
        LogUtils.v(TAG, "onStopped()");
        for (Handler callback : mCallbackArray) {
            Message msg = callback.obtainMessage(-3, 0, 0, this);
            callback.sendMessage(msg);
        }
    }

    /**
     * Sets CANCELED in any state. initDownload will not run from CANCELED until resetState returns
     * it to WAITING.
     */
    private void onCanceled() {
        LogUtils.v(TAG, "onCanceled()");
        mState.set(STAT_CANCELED);
        for (Handler callback : mCallbackArray) {
            Message msg = callback.obtainMessage(-4, 0, 0, this);
            callback.sendMessage(msg);
        }
    }

    /**
     * Decodes the messages posted by Downloader. A positive what is a completed page number, with
     * the progress percentage in arg1. Pages start at 1, so they never clash with the zero or
     * negative event codes. The checks must stay in this order, because the >= STAT_STOPPED test
     * would otherwise also catch positive codes.
     */
    public abstract static class DownloadEventHandler extends Handler {

        public DownloadEventHandler() {
            super();
        }

        public DownloadEventHandler(Looper L) {
            super(L);
        }

        public void handleMessage(Message msg) {
            Downloader d = (Downloader) msg.obj;
            if (msg.what > 0) {
                onPageComplete(d, msg.what, msg.arg1);
            } else if (msg.what >= STAT_STOPPED) {
                onInitializationFinish(d, msg.what == 0);
            } else if (msg.what == STAT_CANCELED) {
                onPageError(d, msg.arg1);
            } else if (msg.what == -3) {
                onStopped(d);
            } else if (msg.what == -4) {
                onCanceled(d);
            } else if (msg.what == MSG_FINISH) {
                onFinished(d);
            }
        }

        public abstract void onInitializationFinish(Downloader downloader, boolean success);

        public abstract void onPageComplete(Downloader downloader, int page, int progress);

        public void onPageError(Downloader downloader, int page) {
        }

        public void onStopped(Downloader downloader) {
        }

        public void onCanceled(Downloader downloader) {
        }

        public void onFinished(Downloader downloader) {
        }

    }

    /**
     * Puts the page at the front of the queue so the next free worker takes it. Out-of-range pages
     * are not queued. startDownload does nothing until the volume is ready.
     */
    public void requestPage(int page) {
        synchronized (lock) {
            if (page >= 1 && page <= getPageCount()) {
                this.mDownloadQueue.addFirst(page);
            }
        }
        if (IS_VERBOSE)
            Log.v(TAG, "onPageRequested: " + page);
        if (!isPageDownloading(page)) {
            startDownload();
        }
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookVolumeName(String bookVolumeName) {
        this.bookVolumeName = bookVolumeName;
    }

    public void setObserveHandler(Handler handler) {
        this.mObserveHandler = handler;
    }

    public void addCallbackHandler(Handler handler) {
        this.mCallbackArray.add(handler);
    }

    /**
     * Clears only the callback list. The observer stays; removeCallbacks clears both.
     */
    public void removeCallbackHandlers() {
        this.mCallbackArray.clear();
    }

    /**
     * Starts enough workers to bring the live count up to min(mMaxThreadCount, queue size). For
     * example, with a cap of 3, one live worker and 10 queued pages, the loop runs for i = 1 and 2
     * and starts two threads. With two live workers and one queued page, it starts none.
     */
    public void startDownload() {
        initDirectory();
        if (this.isReady()) {
            mState.set(STAT_DOWNLOADING);
            if (IS_VERBOSE)
                Log.v(TAG, getBookVolumeName() + "State: Downloading");
            int maxIndex;
            synchronized (lock) {
                maxIndex = mDownloadQueue.size();
            }
            for (int i = mOperatingThreadCount.getCount(); i < Math.min(mMaxThreadCount, maxIndex); i++) {
                // The count is raised on this thread before the start, not inside run. As a
                // result, a thread never sees a count that does not yet include itself.
                mOperatingThreadCount.increase();
                new DownloadThread().start();
            }
        }
    }

    /**
     * A worker that takes pages until the queue is empty, the state leaves DOWNLOADING, or the
     * live count is over the cap. A stop therefore takes effect after the current page.
     */
    private class DownloadThread extends Thread {
        public DownloadThread() {
            super("DownloadThread");
        }

        @Override
        public void run() {
            int result = -1;
            int pageIndex = 0;
            LogUtils.v(TAG, getBookVolumeName() + ": Thread started " + getId());
            while (mState.get() == STAT_DOWNLOADING
                    && mOperatingThreadCount.getCount() <= mMaxThreadCount) {
                synchronized (lock) {
                    if (mDownloadQueue.size() > 0) {
                        pageIndex = mDownloadQueue.getFirst();
                        mDownloadQueue.removeFirst();
                    } else {
                        break;
                    }
                }
                LogUtils.v(TAG,
                        getBookVolumeName() + ": Thread " + getId() + " downloading page "
                                + pageIndex);
                result = downloadPage(pageIndex);
                switch (result) {
                    // A failed attempt. Past the error limit, the page is reported. In
                    // download-all mode it is appended back to the queue after a 20 s wait;
                    // otherwise it is dropped.
                    case 0:
                        if (mDownloadTask[pageIndex - 1] != null
                                && mDownloadTask[pageIndex - 1].getFailCount() > ERROR_COUNT_LIMIT) {
                            onDownloadError(pageIndex);
                            if (mIsDownloadAll) {
                                try {
                                    sleep(20000);
                                    mOperatingThreadCount.decrease();
                                } catch (InterruptedException e) {
                                } finally {
                                    mOperatingThreadCount.increase();
                                }
                                synchronized (lock) {
                                    mDownloadQueue.add(pageIndex);
                                }
                            }
                        } else {
                            // Under the limit, the page goes back to the front for an immediate
                            // retry. A missing task, from a null file name, waits 2 s first so the
                            // retry does not spin.
                            if (mDownloadTask[pageIndex - 1] == null) {
                                try {
                                    sleep(2000);
                                } catch (InterruptedException e) {
                                }
                            }
                            synchronized (lock) {
                                mDownloadQueue.addFirst(pageIndex);
                            }
                        }
                        break;
                    case 1:
                        // Marks the page done and posts its number with the current progress to
                        // every callback and the observer.
                        mIsPageComplete[pageIndex - 1] = true;
                        for (Handler callback : mCallbackArray) {
                            Message msg = callback.obtainMessage(pageIndex,
                                    getProgress(), 0, Downloader.this);
                            callback.sendMessage(msg);
                        }
                        Handler observer = mObserveHandler;
                        if (observer != null) {
                            Message msg = observer.obtainMessage(pageIndex, getProgress(),
                                    0, Downloader.this);
                            observer.sendMessage(msg);
                        }
                        break;
                    // -1: another worker owns this page, so this worker moves on.
                    default:
                        break;
                }
            }
            mOperatingThreadCount.decrease();
            LogUtils.v(TAG, getBookVolumeName() + ": Thread stopped " + getId());
            // Only the last worker to exit decides the outcome. At 100% the volume is COMPLETE and
            // the finish message is sent. Otherwise the state returns to READY, and in
            // download-all mode downloadAll requeues the missing pages and restarts workers. Other
            // states, such as STOPPED, are left as they are.
            if (mOperatingThreadCount.getCount() == 0) {
                switch (mState.get()) {
                    case STAT_DOWNLOADING:
                        int progress = getProgress();
                        if (progress == 100) {
                            onDownloadFinish();
                        } else {
                            mState.set(STAT_READY);
                            if (progress != 100 && mIsDownloadAll) {
                                downloadAll();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Acts only from DOWNLOADING, INIT or WAITING, and does nothing from READY or COMPLETE. Each
     * task is told to cancel on a separate thread. Workers see STOPPED and exit after their
     * current page.
     */
    public void stopDownload() {
        if (mState.get() == STAT_DOWNLOADING || mState.get() == STAT_INIT
                || mState.get() == STAT_WAITING) {
            mState.set(STAT_STOPPED);
            if (IS_VERBOSE)
                Log.v(TAG, getBookVolumeName() + "State: Stopped");
            if (mDownloadTask != null) {
                new Thread() {
                    @Override
                    public void run() {
                        for (ImageUrlDownloadTask task : mDownloadTask) {
                            if (task != null) {
                                task.cancel();
                            }
                        }
                    }
                }.start();
            }
            onStopped();
        }
    }

    /**
     * The stopped (-3) and canceled (-4) messages are posted before the handlers are removed, so
     * they are still delivered.
     */
    public void cancel() {
        stopDownload();
        onCanceled();
        removeCallbacks();
    }

    public void removeCallbacks() {
        mObserveHandler = null;
        mCallbackArray.clear();
    }

    /**
     * Required by Parcelable; rebuilds a Downloader through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Downloader> CREATOR
    = new Parcelable.Creator<Downloader>() {
        public Downloader createFromParcel(Parcel in) {
            return new Downloader(in);
        }

        public Downloader[] newArray(int size) {
            return new Downloader[size];
        }
    };

}
