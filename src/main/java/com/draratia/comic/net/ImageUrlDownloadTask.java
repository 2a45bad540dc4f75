/*
 * Downloads one image URL to a target file, sending a referer. It remembers whether it finished,
 * whether an attempt is running, and how many attempts failed. download is synchronized, so
 * attempts on one task run one at a time. cancel sets the AtomicBoolean passed to NetUtils, and
 * each new download call clears it.
 */
package com.draratia.comic.net;

import com.draratia.comic.util.NetUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageUrlDownloadTask {

    private String mImageUrl;
    private String mRefererUrl;
    private volatile boolean mIsComplete = false;
    private volatile boolean mIsDownloading = false;
    private File mTargetFile;
    private int mFailedCount;
    private final AtomicBoolean mIsCanceled = new AtomicBoolean(false);

    public ImageUrlDownloadTask(String imageURL, File targetFile, String refererURL) {
        mImageUrl = imageURL;
        mTargetFile = targetFile;
        mRefererUrl = refererURL;
    }

    /**
     * Returns true if the task was already complete, if NetUtils succeeds, or if it reports that
     * the file exists. A MalformedURLException counts as a failure. On success, recycle drops the
     * URLs and file, and mIsComplete stops any further attempt.
     */
    public synchronized boolean download(boolean overWrite) {
        boolean success = true;
        synchronized (mIsCanceled) {
            // cancel locks only mIsCanceled, not this task, so it can stop an attempt in progress.
            // A cancel issued before this call is cleared here.
            mIsCanceled.set(false);
        }
        if (!mIsComplete) {
            if (mIsDownloading) {
                success = false;
            } else {
                mIsDownloading = true;
                success = false;
                try {
                    success = NetUtils.downloadURLBitmap(mImageUrl, mTargetFile, mRefererUrl,
                            overWrite, mIsCanceled);
                } catch (MalformedURLException e) {
                } catch (NetUtils.FileExistException e) {
                    success = true;
                }
                mIsDownloading = false;
                if (success) {
                    recycle();
                    mIsComplete = true;
                } else {
                    mFailedCount++;
                }
            }
        } else {
            success = true;
        }
        return success;
    }

    public int getFailCount() {
        return mFailedCount;
    }

    public boolean isComplete() {
        return mIsComplete;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public void recycle() {
        mImageUrl = null;
        mRefererUrl = null;
        mTargetFile = null;
    }

    public void cancel() {
        synchronized (mIsCanceled) {
            mIsCanceled.set(true);
        }
    }

}
