/*
 * Shows a list whose data is loaded on a worker thread and shown through an adapter the subclass
 * builds. When EXPANDABLE, it keeps asking for further pages until one comes back null. onCreate
 * runs initialize for the flags, picks the layout, wires the views and handler, and then loadData
 * starts or resumes the first load. Each result replaces or extends mDataObject, and loadListView
 * refilters it, sets a new adapter and starts the next page. Across a configuration change, the
 * data, any running thread and the page count pass to the next instance through
 * onRetainNonConfigurationInstance.
 */
package com.draratia.comic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.ui.widget.ProgressBoxBottom;
import com.draratia.comic.ui.widget.RetryCancelBox;
import com.draratia.comic.ui.widget.SearchBox;

@Deprecated
public abstract class BaseListActivity extends Activity {

    private ListView mListView1;
    private SearchBox mFilterEditBox; 
    private RetryCancelBox mLoadingErrorBox; 
    
    private Handler mHandler;
    /**
     * mDataObject holds all loaded data with pages merged in; mFilterObject is filterList's
     * result, which the adapters and click hooks receive.
     */
    private Object mDataObject, mFilterObject; 
    /**
     * The load whose result a handler will take; the initial handler and the page handlers both
     * compare against it.
     */
    private LoadingThread mLoadingThread; 

    /**
     * Flags for subclasses to set in initialize, which runs before the layout is chosen and before
     * setViews reads them.
     */
    protected boolean EXPANDABLE = false; 
    protected boolean AD_VISIBLE =  false; 
    protected boolean SET_ANIMATION = false;  
    protected boolean SEARCH_BAR_ENABLED = false; 
    
    // --Status variables 
    private int mExpandLoadingCount = 0; 
    
    //Activity called at the first time 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initialize();
        
        if (AD_VISIBLE){
            setContentView(R.layout.list_filter_ad);
        } else {
            setContentView(R.layout.list_filter);
        }

        setViews();

        // Made before loadData, since every initial thread is created with this handler.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Pages have their own handler, so a message here is a finished initial load; one
                // from a thread no longer current, or arriving after onDestroy, is dropped.
                if (msg.obj != mLoadingThread)
                    return;
                Object object = mLoadingThread.getData();
                mLoadingThread = null;
                if (object == null) {
                    onConnectionError(); 
                } else {
                    mDataObject = object;
                    // The initial load is the first one shown, so pages go on from the second.
                    mExpandLoadingCount = 1;
                    loadListView();
                }
                // Progress is hidden on both outcomes; on error the retry box is visible instead.
                dismissProgressView(); 
            };
        };
        
        // Begin loading data  
        loadData();
    }
    
    protected void loadData() { 
        // Non-null only when the activity was recreated after a configuration change; it is the
        // Arguments object built in onRetainNonConfigurationInstance.
        Object data = getLastNonConfigurationInstance(); 
        if (data != null) {
            Arguments args = (Arguments) data; 
            mDataObject = args.data;
            mLoadingThread = args.thread;
            mExpandLoadingCount = args.expandLoadingCount;
            // Restored data is shown at once; with EXPANDABLE, loadListView also starts the next
            // page from the restored count.
            if (mDataObject != null) {
                loadListView();
                dismissProgressView(); 
            } else {
                if (mLoadingThread == null) { 
                    mLoadingThread = new LoadingThread(mHandler);
                    mLoadingThread.start();
                } else {
                    // A live thread is pointed at this instance's handler, because its old handler
                    // belongs to the destroyed instance. A thread that has ended sent its message
                    // to that old handler, so the load is started again.
                    if (mLoadingThread.isAlive())  {
                        mLoadingThread.setHandler(mHandler);
                    } else {
                        mLoadingThread = new LoadingThread(mHandler);
                        mLoadingThread.start();
                    }
                }
            } 
        } else {
            mLoadingThread = new LoadingThread(mHandler);
            mLoadingThread.start();
        }
    }
    
    /**
     * Starts a fresh initial load over the current list, which stays shown until the result
     * replaces mDataObject and resets the page count to 1. Any load in flight, page or initial, is
     * superseded, so its result is dropped.
     */
    protected void reloadData() { 
        showProgressView(); 
        mLoadingThread = new LoadingThread(mHandler);
        mLoadingThread.start();
    }
        
    /**
     * Receives the search text, all loaded data and the previous filter result; the return value
     * becomes mFilterObject.
     */
    protected abstract Object filterList (String filterKey, Object dataObject, Object filterObject);
    protected abstract void onListItemClicked(int clicked, Object dataObject); 
    protected abstract boolean onListItemLongClicked(int clicked, Object dataObject);
    /**
     * Runs on the loader thread; null shows the connection error box.
     */
    protected abstract Object getDataObject(); 
    /**
     * Runs first in onCreate, before any view exists, which makes it the place to set the flags.
     */
    protected abstract void initialize(); 
    /**
     * Called on every refresh and filter with the filtered data; the result is set as a new
     * adapter.
     */
    protected abstract ListAdapter getListAdapter(Object dataObject); 
        
    //Configurable methods 
    protected Object getOtherObject(int expandLoadingCount) { return null; }
    /**
     * Merges a page into all data on the main thread; the default keeps the original and drops the
     * page.
     */
    protected Object addObject(Object originObject, Object otherObject) { return originObject; }
    
    protected void setViews() {
        // The layout must hold these ids, because both views are used without null checks.
        mListView1 = (ListView) findViewById(R.id.mListView1);
        mListView1.setFastScrollEnabled(true);
        if (SET_ANIMATION) 
            setAnimation();
        
        mFilterEditBox = (SearchBox) findViewById(R.id.searchBox);
        mFilterEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String tmpFilter = v.getText().toString();
                if (mDataObject != null) {
                    mFilterObject = filterList(tmpFilter, mDataObject, mFilterObject); 
                    // A new adapter built from the filtered data replaces the old one; mDataObject
                    // is left as it is.
                    mListView1.setAdapter(getListAdapter(mFilterObject));
                }
                return true;
            }
         });
        if (SEARCH_BAR_ENABLED){ 
            mFilterEditBox.setVisibility(View.VISIBLE);
            onContentChanged();
        }
        
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                onListItemClicked(position, mFilterObject);
            }
        });
        
        mListView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                return onListItemLongClicked(position, mFilterObject);
            }
        });
    }
    
    /**
     * Rows fade in while sliding down from one row height above, each starting half of the
     * animation's duration after the one before.
     */
    void setAnimation() { 
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);  
        animation.setDuration(50); 
        set.addAnimation(animation); 
        
        animation = new TranslateAnimation( 
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f
             );
           animation.setDuration(100);
           set.addAnimation(animation);
          
           LayoutAnimationController controller =
                  new LayoutAnimationController(set, 0.5f);
                  mListView1.setLayoutAnimation(controller); 

    }

    /**
     * Clears mLoadingThread so no stale result is taken, then shows the retry box. Retry starts a
     * new initial load with progress shown; cancel closes the activity.
     */
    private void onConnectionError() { 
        mLoadingThread = null; 
        mLoadingErrorBox = (RetryCancelBox) findViewById(R.id.boxInternetError);
        mLoadingErrorBox.setTitle(R.string.internet_error_occured); 
        mLoadingErrorBox.setListener(new RetryCancelBox.InternetErrorBoxEventListener() { 
            @Override
            public void onRetry() {
                showProgressView(); 
                mLoadingErrorBox.setVisibility(View.GONE);
                mLoadingThread = new LoadingThread(mHandler); 
                mLoadingThread.setHandler(mHandler);
                mLoadingThread.start();
            }

            @Override
            public void onCancel() {
                BaseListActivity.this.finish(); 
            }
          });
        mLoadingErrorBox.setVisibility(View.VISIBLE);
    }
    
    private void dismissProgressView() { 
        // Looked up by id on each call, so no view field has to be kept across recreation.
        LinearLayout box = (LinearLayout) findViewById(R.id.boxProgress);
        box.setVisibility(View.GONE);
    }

    private void showProgressView() { 
        LinearLayout box = (LinearLayout) findViewById(R.id.boxProgress);
        box.setVisibility(View.VISIBLE);
    }
    
    public void filterList() { 
        if (mFilterEditBox != null && mDataObject != null) {}
        filterList(mFilterEditBox.getText(), mDataObject, mFilterObject); 
    }
    
    /**
     * Refilters all data, swaps in a new adapter while keeping the first visible row, and then,
     * with EXPANDABLE, starts the next page.
     */
    private void loadListView() {
        mFilterObject = filterList(mFilterEditBox.getText(), mDataObject, mFilterObject);
        ListAdapter adapter = getListAdapter(mFilterObject);
        int firstVisible = mListView1.getFirstVisiblePosition();
        mListView1.setAdapter(adapter);
        mListView1.setSelection(firstVisible);
        mListView1.setVisibility(View.VISIBLE);
        
        if (EXPANDABLE) { 
            // The bottom progress stays visible until a page returns null.
            showBottomProgressView();
            
            // Pages get their own handler, so mHandler stays the one of initial loads, which
            // reloads and retries start.
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.obj != mLoadingThread)
                        return;
                    Object object = mLoadingThread.getData();
                    mLoadingThread = null;
                    if (object == null) {
                        // A null page ends the chain, and no further page is asked for until
                        // another initial load succeeds.
                        hideBottomProgressView();
                    } else {
                        // Example: after the initial load the count is 1, and the page thread
                        // asked for 2. When page 2 arrives the count becomes 2, and the next
                        // thread, made inside loadListView, asks for 3.
                        mExpandLoadingCount++;
                        mDataObject = addObject(mDataObject, object); 
                        loadListView(); 
                    }
                };
            };
             
            // Each page load sets a fresh adapter on the list; the first visible row is set again
            // above, so the scroll position stays.
            mLoadingThread = new LoadingThread(handler, true); 
            mLoadingThread.start(); 
        }
    }
    
    protected void showBottomProgressView() {  
        ProgressBoxBottom box = (ProgressBoxBottom) findViewById(R.id.boxProgressBottom); 
        box.setVisibility(View.VISIBLE); 
    }
    
    protected void hideBottomProgressView() { 
        ProgressBoxBottom box = (ProgressBoxBottom) findViewById(R.id.boxProgressBottom); 
        box.setVisibility(View.GONE); 
    }
    
  
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Called before onDestroy when the activity is recreated, so mLoadingThread is still set
        // at this point.
        Arguments args = new Arguments(); 
        args.data  = mDataObject;
        // A running initial load is handed to the next activity instance so its work is not
        // repeated.
        args.thread = mLoadingThread; 
        args.expandLoadingCount = mExpandLoadingCount; 
        return args; 
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Results arriving after this are not taken; a page still loading at a configuration
        // change is asked for again by the next instance.
        mLoadingThread = null;
    }

    /**
     * Carries state from one instance to the next; loadData reads it back.
     */
    private static class Arguments { 
        public Object data; 
        public LoadingThread thread; 
        public int expandLoadingCount;
    }
        
    
    /**
     * Runs one load on a worker thread and sends itself as the message object, so the handler can
     * check it is still current and read data.
     */
    private class LoadingThread extends Thread { 
         Object data;
         Handler handler; 
         /**
          * False for the initial load, true for a page.
          */
         boolean loadingOtherData = false; 
         // Taken on the main thread when the thread is made: the page after those shown.
         int expandLoadingCount = mExpandLoadingCount + 1;
            
        public LoadingThread(Handler handler) {
            this.handler = handler; 
        }
        
        public LoadingThread(Handler handler, boolean isLoadingOtherData) {
            this.handler = handler; 
            this.loadingOtherData = isLoadingOtherData;  
        }
        
        public Object getData() { 
            return data;
        }
        
        public void setHandler(Handler handler) { 
            this.handler = handler; 
        }
        
        public void run() {
            // The count is that of the loads shown, the initial one too, so the first page request
            // receives 2 after one initial load.
            if (loadingOtherData) {
                data = getOtherObject(expandLoadingCount);  
            } else { 
                data = getDataObject();
            }
             // Assumes a non null handler; the message what is always 0, and it carries the thread.
             handler.obtainMessage(0, this).sendToTarget();
        }
    }
   
}
