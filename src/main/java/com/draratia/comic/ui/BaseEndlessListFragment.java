/*
 * Shows a list that is loaded on a worker thread and, when expandable, grows page by page until a
 * page comes back null. Subclasses supply the data and the row views through the abstract and
 * overridable hooks. onStart starts the first load, and the handler made in onCreate takes each
 * thread's result on the main thread. loadListView then refilters the data, refreshes the adapter
 * and calls expand to ask for the next page. mDataObject holds all data loaded so far and
 * mFilterObject holds what the adapter shows; setRetainInstance keeps both across a configuration
 * change while the views are rebuilt in onCreateView.
 */
package com.draratia.comic.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.ui.widget.ProgressBoxSmall;
import com.draratia.comic.ui.widget.RetryCancelBox;
import com.draratia.comic.ui.widget.SearchBox;

public abstract class BaseEndlessListFragment extends Fragment { 
   
    /**
     * Turns the expansion log lines in stopExpanding and restartExpanding on or off.
     */
    private static final boolean VERBOSE = true;  
    private static final String TAG = "BaseEndlessListFragment";  
    
    // -- Resource ids 
    
    private static final int R_LAYOUT = R.layout.fragment_base_list; 
    private static final int R_LAYOUT_AD = R.layout.fragment_base_list;
    
    private static final int R_ID_LIST_VIEW = R.id.list;
    private static final int R_ID_PROGRESS_DIALOG = R.id.progress_box;  
    private static final int R_ID_RETRY_CANCEL = R.id.retry_cancel_box; 
    private static final int R_ID_TEXT_MESSAGE = R.id.text_message;
    private static final int R_ID_SEARCH_WIDGET = R.id.search_box; 
    
    private static final int R_STRING_ERROR = R.string.internet_error_occured; 
    
    // -- Msg 
    private static final int MSG_ACTION_GET_DATA = 0;
    /**
     * GET_DATA marks the result of the initial load and EXPAND_DATA the result of a page;
     * LoadingThread picks one by its objectIndex.
     */
    private static final int MSG_ACTION_EXPAND_DATA = 1;
   
    // -- Data related variables 
    private EndlessListFragmentListener mListener;
    /**
     * mDataObject is everything loaded so far, with pages merged in by addObject. mFilterObject is
     * filterList's result: the adapter counts and draws it, and the click hooks receive it. Both
     * are null before the first result and after refresh.
     */
    private Object mDataObject, mFilterObject; 
    /**
     * The one load whose result the handler will accept, or null when nothing is in flight; expand
     * and loadData check it before starting a thread.
     */
    private LoadingThread mLoadingThread; 
    
    // -- Application configurable variables 
    protected boolean isExpandable = false; 
    protected boolean isAdVisible =  false; 
    protected boolean isSearchBarEnabled = false; 
    protected boolean mIsAnimated = true;
    
    // --Status variables 
    private boolean isExpanding = false; 
    
    // -- Views 
    private ListView mListView; 
    private SearchBox mFilterEditBox; 
    private RetryCancelBox mLoadingErrorBox; 
    private LinearLayout mProgressDialog;  
    /**
     * Footer row built in code rather than inflated; the adapter returns this one instance as the
     * last row when isExpandable.
     */
    private ProgressBoxSmall mProgressBoxSmall;  
    private TextView mTextMessage;
    
    private BaseAdapter mAdapter; 
    private Handler mHandler;
    
    /**
     * Number of the last page asked for. 0 means no page yet; a value above 0 while isExpanding is
     * false means expansion has stopped.
     */
    private int mExpandLoadingCount = 0; 
       
    // [Public APIs]
    public interface EndlessListFragmentListener { 
        /**
         * Called when the user taps cancel on the connection error box.
         */
        public abstract void onListRetryCancel(); 
    }

    /**
     * Sets up the main-thread handler before any load can start, since onStart, which starts the
     * first load, runs after onCreate.
     */
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        // The instance, with its data, handler and running thread, outlives a configuration
        // change, so onStart can show mDataObject again without reloading.
        setRetainInstance(true);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only the current mLoadingThread's result is taken, so a result queued before a
                // newer thread replaced it is dropped; once taken, no load is in flight.
                if (msg.obj != mLoadingThread)
                    return;
                // The data field was written in run before the message was sent, so it is complete
                // here.
                Object object = mLoadingThread.getData();
                mLoadingThread = null;
                switch (msg.what) {
                case MSG_ACTION_GET_DATA:
                    dismissProgressView();
                    if (object == null) {  //connection error
                        onConnectionError();
                    } else {
                        mDataObject = object;
                        loadListView();
                    }
                    break;
                case MSG_ACTION_EXPAND_DATA:
                    if (object == null) {
                        stopExpanding();
                    } else {
                        // Merging and then reloading chains the next page: loadListView calls
                        // expand, which starts page mExpandLoadingCount + 1 because mLoadingThread
                        // was just cleared.
                        mDataObject = addObject(mDataObject, object); 
                        loadListView();
                    }
                    break;
                default: 
                }
            };
        };
        
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
        ViewGroup listView;
        if (isAdVisible){
            listView = (ViewGroup) inflater.inflate(R_LAYOUT, null);
        } else {
            listView = (ViewGroup) inflater.inflate(R_LAYOUT, null);
        }
        
        // setViews fills the view fields and attaches a new adapter; onStart then loads data or
        // shows the retained data in them.
        setViews(listView);
        
        return listView; 
    }
    
    public void onStart() { 
        super.onStart();
        // After a configuration change the retained mDataObject is shown at once; otherwise a load
        // starts unless one is already running.
        loadData();
    }
    
    public void onDestroyView() { 
        super.onDestroyView();
        
        // The retained instance must hold no views of the old layout. The handler paths check
        // these fields for null before touching them.
        mListView = null; 
        mFilterEditBox = null; 
        mLoadingErrorBox = null; 
        mProgressBoxSmall = null; 
        mProgressDialog = null; 
        mTextMessage = null; 
        
        mAdapter = null; 
        mListener = null; 
    }
        
    // Filters the loaded data with the search box text and refreshes the list
    public void filter() { 
        // Does nothing until both the search box and data exist. Filtering always starts from
        // mDataObject, which is left as it is.
        if (mFilterEditBox != null && mDataObject != null) { 
            if (isSearchBarEnabled) { 
                mFilterObject = filterList(mFilterEditBox.getText(), mDataObject); 
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Returns the filtered data that the adapter and item hooks use, or null before the first
     * result or after refresh.
     */
    public Object getAdapterDataObject() { 
        return mFilterObject; 
    }
    
    private void dismissProgressView() { 
        if (mProgressDialog != null)
            mProgressDialog.setVisibility(View.GONE);
    }

    /**
     * Runs one load off the main thread and sends itself as the message object, so the handler can
     * check it is still mLoadingThread and then read getData.
     */
    private class LoadingThread extends Thread { 
        private Handler handler;
        private final int objectIndex;   //0: Data object, >0: other objects
        private Object data;
        
        public LoadingThread(Handler handler) { 
            super("FragmentLoaderThread");
            this.handler = handler;
            this.objectIndex = 0;
        }
        
        public LoadingThread(Handler handler, int objectIndex) { 
            super("FragmentLoaderThread");
            this.handler = handler;
            this.objectIndex = objectIndex;
        }
        
        public Object getData() { 
            return data;
        }
        
        /**
         * The subclass hooks onObtainData and getOtherObject run here, on this thread, not on the
         * main thread.
         */
        public void run() {
            if (objectIndex > 0) {
                data = getOtherObject(objectIndex);
                if (handler != null) 
                    handler.obtainMessage(MSG_ACTION_EXPAND_DATA, this).sendToTarget();
            } else {
                data = onObtainData();
                if (handler != null)
                    handler.obtainMessage(MSG_ACTION_GET_DATA, this).sendToTarget();
            }
        }
        
        /**
         * refresh passes null here so that a superseded load sends nothing.
         */
        public void setHandler(Handler handler) {
            this.handler = handler;
        }
    }
    
    /**
     * If data is present, only the views are refreshed. loadListView's expand then either starts
     * the next page or, if paging had stopped, hides the footer again.
     */
    protected void loadData() { 
        if (mDataObject != null) {
            dismissProgressView();
            loadListView();
        } else {
            // A load still running from before keeps the same handler and delivers its result by
            // itself.
            if (mLoadingThread == null ) {
                mLoadingThread = new LoadingThread(mHandler);
                mLoadingThread.start();
            } 
        }
    }
    
    /**
     * Shows the error box with retry and cancel. Retry hides the box and calls refresh; cancel
     * goes to mListener when one is set.
     */
    protected void onConnectionError() { 
        mLoadingThread = null; 
        if (mLoadingErrorBox != null ) { 
            mLoadingErrorBox.setTitle(R_STRING_ERROR); 
            
            mLoadingErrorBox.setListener(new RetryCancelBox.InternetErrorBoxEventListener() { 
                @Override
                public void onRetry() {
                    mLoadingErrorBox.setVisibility(View.GONE);
                    refresh(); 
                }
    
                @Override
                public void onCancel() {
                    if (mListener != null)
                        mListener.onListRetryCancel();
                }
              });
            mLoadingErrorBox.setVisibility(View.VISIBLE); 
        }
    }
    
    /**
     * Returns to the state before any load: data, filter and page count are cleared, progress is
     * shown and the list hidden until the new initial result arrives. The old thread is detached
     * first. Call only while views exist, between onCreateView and onDestroyView.
     */
    public void refresh() { 
        showProgressView(); 
        mLoadingErrorBox.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        if (mLoadingThread != null)
            mLoadingThread.setHandler(null);
        mDataObject = null; 
        mFilterObject = null; 
        mExpandLoadingCount = 0;
        mLoadingThread = new LoadingThread(mHandler); 
        mLoadingThread.start();
    }
    
    // Do not modify unless to support list expanding
    private void stopExpanding() { 
        isExpanding = false; 
        if (mProgressBoxSmall != null)
            mProgressBoxSmall.setVisibility(View.GONE);         
        if (VERBOSE) Log.v(TAG, "Expanding stopped");
    }
    
    /**
     * Acts only when expansion has stopped. Setting isExpanding first makes expand skip its stop
     * branch and start page mExpandLoadingCount + 1 if no load is running.
     */
    public void restartExpanding() { 
        if (!isExpanding) { 
            isExpanding = true; 
            mProgressBoxSmall.setVisibility(View.VISIBLE); 
            expand(); 
            if (VERBOSE) Log.v(TAG, "Restart expanding");
        }
    }
    
    // Do not modify unless to support list expanding
    private void expand() {  
        if (isExpandable == true && !isExpanding && mExpandLoadingCount > 0) {
            // Expansion stopped at the last page: none after it is asked for until
            // restartExpanding, and the footer of a new view is hidden again.
            stopExpanding();
        } else if (isExpandable == true && mLoadingThread == null) {
            // A page still loading, e.g. when onStart shows cached data, delivers by itself.
            isExpanding = true;
            // Pages are numbered from 1 and refresh starts the count again, so after refresh the
            // next page is 1 again.
            mLoadingThread = new LoadingThread(mHandler, ++mExpandLoadingCount); 
            mLoadingThread.start(); 
        }
    }
    
    /**
     * Reapplies the current search text to all data, so a newly merged page is filtered the same
     * way as the rest. It then shows the list and lets expand decide on the next page. Without a
     * list view nothing happens, and the data waits for the next loadData.
     */
    private void loadListView() {  
         if (mListView != null) {
            mFilterObject = filterList(mFilterEditBox.getText(), mDataObject);
            mAdapter.notifyDataSetChanged();    
            mListView.setVisibility(View.VISIBLE);
            expand();   //Auto expand when loadListView() is called
         }
    }
    
    public void notifyDataSetChanged() { 
        if (mAdapter != null) 
            mAdapter.notifyDataSetChanged(); 
    }
    
    /**
     * Reads mFilterObject on every call, so replacing it needs only notifyDataSetChanged, not a
     * new adapter.
     */
    private class ListAdapter extends BaseAdapter { 
       
        /**
         * With isExpandable one extra row holds the footer: 20 items give a count of 21, and
         * position 20 is the footer.
         */
        public int getCount() {
            return (mFilterObject ==  null ? 0 : 
                    (isExpandable ?  getItemCount(mFilterObject) + 1 
                            : getItemCount(mFilterObject)));
        };
        
        /**
         * Rows are built from the position and mFilterObject alone, so no item objects or ids are
         * given.
         */
        public Object getItem(int position) { return null; }
        public long getItemId(int position) { return 0; }
        
        public View getView(int position, View convertView, ViewGroup parent) { 
            View view; 
            if (mFilterObject != null && mListView != null) { 
                if (isExpandable == true && position == getCount() - 1) { 
                    view = mProgressBoxSmall;    
                } else {   
                    // All rows share one view type, so the list may offer the footer as a recycled
                    // view to a normal row. It is dropped so that getItemView only reuses its own
                    // rows.
                    if (convertView instanceof ProgressBoxSmall) 
                        convertView = null;
                    view = getItemView(mFilterObject, position, convertView, parent); 
                }
            } else {
                view = null; 
            }
            
            return view;
        }
    }
    
    /**
     * Builds or reuses the row at position in the filtered data.
     */
    protected abstract View getItemView(Object dataObject, int position, 
            View convertView, ViewGroup parent);
    /**
     * Number of items in dataObject, not counting the footer.
     */
    protected abstract int getItemCount(Object dataObject); 
    /**
     * Runs on the loader thread; returning null shows the connection error box.
     */
    protected abstract Object onObtainData(); 
    
    protected void onListItemClick(int position, Object dataObject) { 
    }
    
    protected boolean onListItemLongClick(int position, Object dataObject) {
        return false;
    }
    
    /**
     * Runs on the loader thread with the page number, starting at 1. Returning null stops
     * expansion, which this default does on the first page.
     */
    protected Object getOtherObject(int expandLoadingCount) { 
        return null; 
    }
    
    /**
     * Merges a page into the loaded data on the main thread, and the result becomes mDataObject.
     * The default keeps only the original and drops the page.
     */
    protected Object addObject(Object originData, Object newData) { 
        return originData; 
    }
    
    /**
     * Receives the search box text and all loaded data; the result becomes mFilterObject. The
     * default shows all data unchanged.
     */
    protected Object filterList (String filterKey, Object dataObject) { 
        return dataObject;
    }
        
    /**
     * The layout must contain every id looked up here, because the list and the search box are
     * used without null checks.
     */
    protected void setViews(View view) {
        mLoadingErrorBox = (RetryCancelBox) view.findViewById(R_ID_RETRY_CANCEL);
        mFilterEditBox = (SearchBox) view.findViewById(R_ID_SEARCH_WIDGET);
        mListView = (ListView) view.findViewById(R_ID_LIST_VIEW); 
        mTextMessage = (TextView) view.findViewById(R_ID_TEXT_MESSAGE); 
        mProgressDialog = (LinearLayout) view.findViewById(R_ID_PROGRESS_DIALOG);
        mProgressBoxSmall = new ProgressBoxSmall(view.getContext());

        mAdapter = new ListAdapter(); 
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mAdapter);
        
        if (mIsAnimated)
            setAnimation();
        
        // The keyboard action calls filter even when the box is hidden, but filter acts only with
        // isSearchBarEnabled.
        mFilterEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                filter(); 
                return true;
            }
         });
        
        if (isSearchBarEnabled)
            mFilterEditBox.setVisibility(View.VISIBLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions count rows as shown, so with isExpandable a tap on the footer gives a
                // position equal to getItemCount.
                onListItemClick(position, mFilterObject);
            }
        });
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                return onListItemLongClick(position, mFilterObject);
            }
        });
    }
    
    // Modify to perform animation at mListView 
    protected void setAnimation() { 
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
            mListView.setLayoutAnimation(controller); 

    }
    
    private void showProgressView() { 
        mProgressDialog.setVisibility(View.VISIBLE);
    }
    
    /**
     * mTextMessage must exist, so call this only while views exist.
     */
    public void showTextMessage(int resid) { 
        mTextMessage.setText(resid);
        mTextMessage.setVisibility(View.VISIBLE); 
    }
    
    /**
     * INVISIBLE keeps the message's space in the layout.
     */
    public void hideTextMessage() { 
        mTextMessage.setVisibility(View.INVISIBLE); 
    }
}
