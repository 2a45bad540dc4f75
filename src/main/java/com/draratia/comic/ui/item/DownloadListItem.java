/*
 * Shows one download task as a row: title, state text, percent text, progress bar, a state button
 * and a cancel button. setDownloader binds a Downloader, and refresh maps its integer state and
 * progress onto the widgets. The buttons send the task to the shared DownloadManager, either to
 * resume, stop, cancel or remove it. They then tell an optional EventListener and redraw the row.
 * The state codes in use are -1 stopped, 1 and 2 initializing, 3 downloading and 4 complete; any
 * other value is shown as waiting.
 */
package com.draratia.comic.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.net.DownloadManager;
import com.draratia.comic.net.Downloader;

/**
 * 用于显示下载任务的信息和状态
 * */
public class DownloadListItem extends LinearLayout {

    private TextView textTitle,textState,textProgress;
    private ProgressBar progressBar;
    private ImageButton mButtonState;
    private Button mButtonCancel;
    private Downloader mDownloader;
    private EventListener mEventListener;
    
    private static final int RES_DRAWABLE_PLAY = R.drawable.ic_media_play;
    private static final int RES_DRAWABLE_PAUSE = R.drawable.ic_media_pause;
    private static final int RES_DRAWABLE_CLEAR = R.drawable.ic_menu_refresh;
    
    /**
     * Toggles the task. A stopped task (-1) is queued again, a complete task (4) is left as it is,
     * and any other state is stopped. The icon refresh picks for each state matches this action.
     */
    private View.OnClickListener mOnStateButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDownloader != null) {
                int state = mDownloader.getState();
                DownloadManager manager = DownloadManager.getInstance();
                switch (state) {
                case Downloader.STAT_STOPPED: // stopped: resume
                    manager.addDownloadTask(mDownloader);
                    break;
                case Downloader.STAT_COMPLETE: // complete
                    break;
                default:
                    manager.stopTask(mDownloader);
                    break;
                }
            }
            // The event listener runs before this row redraws, so the owner can rebuild or refresh
            // other rows first.
            if (mEventListener != null) {
                mEventListener.onButtonClick();
            }
            refresh();
        }
    };
    
    /**
     * One button serves two purposes. For a finished task (state 4) it removes the entry from the
     * manager's finished list; otherwise it cancels the running or queued task. refresh labels it
     * as clear or cancel to match.
     */
    private View.OnClickListener mOnCancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDownloader != null) {
                DownloadManager manager = DownloadManager.getInstance();
                if (mDownloader.getState() == Downloader.STAT_COMPLETE) {
                    manager.removeFinished(mDownloader);
                }else {
                    manager.cancelTask(mDownloader);
                }
            }
            if (mEventListener != null) {
                mEventListener.onButtonClick();
            }
            refresh();
        }
    };
    
    public DownloadListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.list_item_downloader, this, true);
        textTitle = (TextView)findViewById(R.id.textTitle);
        textState = (TextView)findViewById(R.id.textState);
        textProgress = (TextView)findViewById(R.id.textProgress);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        mButtonState = (ImageButton)findViewById(R.id.buttonState);
        mButtonCancel = (Button)findViewById(R.id.buttonCancel);
        
        mButtonState.setOnClickListener(mOnStateButtonClickListener);
        mButtonCancel.setOnClickListener(mOnCancelButtonClickListener);
    }
    
    /**
     * A null downloader blanks the title and makes refresh show the stopped look with 0%.
     */
    public void setDownloader(Downloader downloader) {
        mDownloader = downloader;
        if (mDownloader != null) {
            textTitle.setText(mDownloader.getBookVolumeName());
        }else {
            textTitle.setText("");
        }     
        refresh();   
    }
    
    /**
     * 刷新显示的信息和状态
     * */
    public void refresh() {
        // These defaults apply when no downloader is bound: state -1 (stopped) and progress 0.
        int state = Downloader.STAT_STOPPED;
        int progress = 0;
        int cancelButtonTextResId = R.string.cancel;
        // Every branch of the switch below assigns this and stateTxt, which is why they need no
        // initial value.
        int stateButtonDrawableResId;
        CharSequence stateTxt;
        
        if (mDownloader != null) {
            state = mDownloader.getState();
            progress = mDownloader.getProgress();
        }
        
        // Java matches case labels wherever they appear, so the leading default catches only codes
        // outside -1 to 4, for example 0. It shows those as waiting with a play icon.
        switch (state) {
        default:
            stateButtonDrawableResId = RES_DRAWABLE_PLAY;
            stateTxt = getContext().getText(R.string.waiting);
            progressBar.setVisibility(View.INVISIBLE);
            break;
        case Downloader.STAT_COMPLETE:
            stateTxt = getContext().getText(R.string.complete);
            stateButtonDrawableResId = RES_DRAWABLE_CLEAR;
            cancelButtonTextResId = R.string.clear;
            progressBar.setVisibility(View.INVISIBLE);
            break;
        case Downloader.STAT_INIT:
        case Downloader.STAT_READY:
            stateTxt = getContext().getText(R.string.initializing);
            stateButtonDrawableResId = RES_DRAWABLE_PAUSE;
            // States 1 and 2 have no real progress yet, so the bar spins indeterminately rather
            // than sitting at 0.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            break;
        case Downloader.STAT_DOWNLOADING:
            stateTxt = getContext().getText(R.string.downloading);
            stateButtonDrawableResId = RES_DRAWABLE_PAUSE;
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.VISIBLE);
            break;
        case Downloader.STAT_STOPPED:
            stateButtonDrawableResId = RES_DRAWABLE_PLAY;
            stateTxt = getContext().getText(R.string.stopped);
            progressBar.setVisibility(View.INVISIBLE);
            break;
        }
        
        mButtonCancel.setText(cancelButtonTextResId);
        mButtonState.setImageResource(stateButtonDrawableResId);
        textState.setText(stateTxt);
        // Progress is read as a whole percentage, for example 42 gives the text "42%" and a bar at
        // 42. This assumes the bar keeps its default maximum of 100.
        textProgress.setText(progress + "%");
        progressBar.setProgress(progress);
    }
    
    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }
    
    public interface EventListener {
        public void onButtonClick();
    }
    

    
}
