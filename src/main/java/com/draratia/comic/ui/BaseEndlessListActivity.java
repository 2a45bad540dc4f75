/*
 * A list screen that loads its data on a background thread, shows it through a keyword filter, and
 * keeps appending further chunks until one comes back null. A full load reports through mHandler
 * to loadListView, which reapplies the filter, refreshes the adapter and calls expand. Each chunk
 * is handled by the expansion handler, merged by addObject and sent back through loadListView, so
 * only one chunk loads at a time. Both handlers run on the main thread and take a result only if
 * its sender is still mLoadingThread. Subclasses supply the data, the counts and the row views,
 * and set the flags in initialize.
 */
package com.draratia.comic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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

public abstract class BaseEndlessListActivity extends Activity {
	/**
	 * onCreate and setViews read AD_VISIBLE and SET_ANIMATION only once, after initialize.
	 * EXPANDABLE adds the trailing progress row and allows chunk loading. SEARCH_BAR_ENABLED shows
	 * the search box and gates filter.
	 */
	protected boolean EXPANDABLE = false;
	protected boolean AD_VISIBLE = false;
	protected boolean SET_ANIMATION = false;
	protected boolean SEARCH_BAR_ENABLED = false;

	private BaseAdapter mAdapter;

	private LoadingThread mLoadingThread;

	private Handler mHandler;

	/**
	 * mDataObject holds every merged load; mFilterObject is what the adapter shows, as derived by
	 * filterList, and while it is null the list has no rows.
	 */
	private Object mDataObject, mFilterObject;

	private SearchBox mFilterEditBox;

	private RetryCancelBox mLoadingErrorBox;

	private ListView mListView1;

	private TextView mTextMessage;

	private ProgressBoxSmall mProgressBox;

	/**
	 * This flag keeps restartExpanding from starting a second chain. Only stopExpanding clears it.
	 */
	private boolean isExpanding = false;

	/**
	 * This counts the loads merged so far: the full load sets it to 1, and each chunk adds one.
	 */
	private int mExpandLoadingCount = 0;

	protected abstract Object getDataObject();

	protected abstract int getItemCount(Object item);

	protected abstract View getItemView(Object dataObject, int position,
			View convertView, ViewGroup parent);

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// With EXPANDABLE, one extra row is counted for the progress box, so 20 items give 21
			// rows and position 20 is the box. The row stays counted after stopExpanding hides the
			// box.
			if (mFilterObject != null)
				if (EXPANDABLE)
					return getItemCount(mFilterObject) + 1;
				else
					return getItemCount(mFilterObject);
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = null;
			if (mFilterObject != null) {
				if (EXPANDABLE && position == getCount() - 1) {
					ret = mProgressBox;
				} else {
					// The single progress box is reserved for the last row, so getItemView must
					// not receive it as a view to reuse.
					if (convertView instanceof ProgressBoxSmall)
						convertView = null;
					ret = getItemView(mFilterObject, position, convertView,
							parent);
				}
			}

			return ret;
		}
	}

	protected void initialize() {
	}

	protected boolean onListItemLongClicked(int position, Object filteredData) {
		return false;
	}

	protected void onListItemClicked(int position, Object filteredData) {
	}

	/**
	 * This starts one chunk thread. Because every loadListView ends here, each merged chunk
	 * triggers the next one.
	 */
	private void expand() {
		if (EXPANDABLE) {
			// The expansion has its own handler, so mHandler stays the one of full loads, which
			// refresh and retry start.
			Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					// Only the current thread's result is taken, and the thread is let go then.
					if (msg.obj != mLoadingThread)
						return;
					Object src = mLoadingThread.getData();
					mLoadingThread = null;

					// A null chunk ends the chain: the box is hidden and no thread is started.
					if (src == null)
						stopExpanding();
					else {
						// After the full load the count is 1 and the thread asked for chunk 2.
						// Here it becomes 2, so the next thread asks for 3.
						mExpandLoadingCount++;
						mDataObject = addObject(mDataObject,
								src);
						loadListView();
					}
				};
			};
			isExpanding = true;
			mLoadingThread = new LoadingThread(handler, true);
			mLoadingThread.start();
		}
	}

	private void stopExpanding() {
		isExpanding = false;
		mProgressBox.setVisibility(View.GONE);
		Log.v("ComicBricks", "Expanding Stopped");
	}

	/**
	 * This is a no-op while a chain runs. Otherwise it shows the box again and asks for the next
	 * chunk, but expand starts nothing unless EXPANDABLE is set.
	 */
	public void restartExpanding() {
		if (isExpanding)
			return;

		isExpanding = true;
		mProgressBox.setVisibility(View.VISIBLE);
		expand();
	}

	/**
	 * The default returns null, so expansion stops after the first chunk request.
	 */
	protected Object getOtherObject(int expandLoadingCount) {
		return null;
	}

	/**
	 * By default the new chunk is dropped and the data is kept unchanged.
	 */
	protected Object addObject(Object destObj, Object newObj) {
		return destObj;
	}

	/**
	 * By default no filtering takes place.
	 */
	protected Object filterList(String keyword, Object dataObj) {
		return dataObj;
	}

	/**
	 * This does nothing before the first load, after refresh, or when the search bar is off.
	 */
	public void filter() {
		if (mFilterEditBox != null && mDataObject != null
				&& SEARCH_BAR_ENABLED) {
			mFilterObject = filterList(mFilterEditBox.getText(), mDataObject);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	private class LoadingThread extends Thread {
		/**
		 * run writes this on the background thread before posting the message, and the handler
		 * reads it on the main thread after receiving it.
		 */
		Object data;
		boolean loadingOtherData = false;
		// Taken on the main thread when the thread is made: the chunk after those shown.
		int expandLoadingCount = mExpandLoadingCount + 1;

		Handler handler;

		public LoadingThread(Handler h) {
			handler = h;
		}

		public LoadingThread(Handler h, boolean isLoadingOtherData) {
			handler = h;
			loadingOtherData = isLoadingOtherData;
		}

		public Object getData() {
			return data;
		}

		@Override
		public void run() {
			// The count is that of the loads shown, the full load being the first, so the first
			// expansion asks for chunk 2, the second for chunk 3.
			if (loadingOtherData)
				data = getOtherObject(expandLoadingCount);
			else
				data = getDataObject();
			// refresh clears the handler of an old thread, so a late result from it is dropped
			// instead of replacing newer data; the handler is read once, as refresh may clear it.
			Handler h = handler;
			if (h != null)
				h.obtainMessage(0, this).sendToTarget();
		}

		/**
		 * loadData uses this to reattach a running thread after rotation, and refresh passes null.
		 */
		public void setHandler(Handler h) {
			handler = h;
		}
	}

	/**
	 * This needs setViews to have run. The current keyword is applied again, so new chunks appear
	 * already filtered.
	 */
	private void loadListView() {
		mFilterObject = filterList(mFilterEditBox.getText(), mDataObject);

		mListView1.setVisibility(View.VISIBLE);

		mAdapter.notifyDataSetChanged();

		expand();
	}

	/**
	 * Carries data, the running thread and the chunk count across a configuration change, so a
	 * rotation neither reloads nor restarts counting; a chunk still loading is asked for again, as
	 * the previous instance drops its result.
	 */
	private static class Arguments {
		public Object data;
		public LoadingThread thread;
		public int expandLoadingCount;
	}

	/**
	 * mHandler calls this when the full load returns null. Retry runs refresh, and cancel finishes
	 * the activity.
	 */
	protected void onConnectionError() {
		mLoadingThread = null;
		mLoadingErrorBox.setTitle(R.string.internet_error_occured);
		mLoadingErrorBox.setListener(new RetryCancelBox.InternetErrorBoxEventListener() {

			@Override
			public void onCancel() {
				BaseEndlessListActivity.this.finish();
			}

			@Override
			public void onRetry() {
				mLoadingErrorBox.setVisibility(View.GONE);
				refresh();
			}

		});
		mLoadingErrorBox.setVisibility(View.VISIBLE);
	}

	/**
	 * If data was retained, it is shown and loadListView resumes expansion from the retained
	 * count. A full load still running is reattached to this instance's handler. A finished one
	 * had posted to the previous instance's handler, so its result is lost and the load is run
	 * again.
	 */
	protected void loadData() {
		Object obj = getLastNonConfigurationInstance();
		if (obj != null) {
			Arguments arg = (Arguments) obj;
			mDataObject = arg.data;
			mLoadingThread = arg.thread;
			mExpandLoadingCount = arg.expandLoadingCount;

			if (mDataObject != null) {
				loadListView();
				dismissProgressView();
			} else {
				if (mLoadingThread == null) {
					mLoadingThread = new LoadingThread(mHandler);
					mLoadingThread.start();
				} else {
					if (mLoadingThread.isAlive()) {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initialize must come first because AD_VISIBLE picks the layout. setViews must run before
		// loadData, since loadListView uses the views.
		super.onCreate(savedInstanceState);

		initialize();

		if (AD_VISIBLE)
			setContentView(R.layout.activity_base_list_ad);
		else
			setContentView(R.layout.activity_base_list);

		setViews();

		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// A result queued before refresh replaced the thread, or after onDestroy, is dropped.
				if (msg.obj != mLoadingThread)
					return;
				Object src = mLoadingThread.getData();
				mLoadingThread = null;

				if (src == null) {
					onConnectionError();
				} else {
					mDataObject = src;
					// The full load is the first one shown, so expansion goes on from chunk 2.
					mExpandLoadingCount = 1;
					loadListView();
				}

				// The progress view is hidden on success and on failure alike.
				dismissProgressView();

			}
		};

		loadData();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Arguments arg = new Arguments();

		arg.data = mDataObject;
		arg.thread = mLoadingThread;
		arg.expandLoadingCount = mExpandLoadingCount;

		return arg;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Results that arrive after this are not taken, so no further chunk is loaded for it.
		mLoadingThread = null;
	}

	private void setAnimation() {
		// Each row fades in over 50 ms while sliding down from one row height above over 100 ms. A
		// delay of 0.5 starts each row half an animation after the previous one.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		mListView1.setLayoutAnimation(controller);
	}

	public void refresh() {
		showProgressView();
		mLoadingErrorBox.setVisibility(View.INVISIBLE);
		mListView1.setVisibility(View.INVISIBLE);

		// The old thread still runs, but without a handler its result is never posted.
		if(mLoadingThread != null)
			mLoadingThread.setHandler(null);
		
		// Clearing these sets getCount to 0 until the new load arrives.
		mDataObject = null;
		mFilterObject = null;

		mLoadingThread = new LoadingThread(mHandler);
		mLoadingThread.start();
	}

	protected void setViews() {
		mLoadingErrorBox = (RetryCancelBox) findViewById(R.id.boxInternetError);
		mFilterEditBox = (SearchBox) findViewById(R.id.searchBox);
		mListView1 = (ListView) findViewById(R.id.mListView1);
		mTextMessage = (TextView) findViewById(R.id.textMessage);
		// One instance is created here and reused as the last row by getView.
		mProgressBox = new ProgressBoxSmall(this);

		mAdapter = new ListAdapter();

		mListView1.setFastScrollEnabled(true);

		mListView1.setAdapter(mAdapter);

		if (SET_ANIMATION)
			setAnimation();

		mFilterEditBox
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						filter();

						return true;
					}

				});

		if (SEARCH_BAR_ENABLED) {
			mFilterEditBox.setVisibility(View.VISIBLE);
			onContentChanged();
		}

		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long lid) {
				// With EXPANDABLE, tapping the progress row gives a position equal to the item
				// count, for example 20 when there are 20 items.
				onListItemClicked(i, mFilterObject);
			}
		});

		mListView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return onListItemLongClicked(arg2, mFilterObject);
			};
		});
	}

	private void showProgressView() {
		((LinearLayout) findViewById(R.id.boxProgress))
				.setVisibility(View.VISIBLE);
	}

	private void dismissProgressView() {
		((LinearLayout) findViewById(R.id.boxProgress))
				.setVisibility(View.GONE);
	}

	/**
	 * This is null before the first load and after refresh.
	 */
	public Object getAdapterDataObject() {
		return mFilterObject;
	}

	public void showTextMessage(int stringId) {
		mTextMessage.setText(stringId);
		mTextMessage.setVisibility(View.VISIBLE);
	}

	public void hideTextMessage() {
		mTextMessage.setVisibility(View.INVISIBLE);
	}

	protected void setRetryCancelBoxTitle(int stringId) {
		mLoadingErrorBox.setTitle(stringId);
	}
}
