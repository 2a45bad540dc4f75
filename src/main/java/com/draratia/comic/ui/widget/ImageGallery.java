/*
 * A three-screen paging image viewer. The workspace holds three GalleryImageView screens: index 1
 * shows the current page and indexes 0 and 2 hold its neighbours. While the user drags,
 * onWorkspaceScroll loads the neighbour being revealed. When a screen change completes,
 * onScreenChanged updates mCurrentPage according to the reading direction, rotates the far view to
 * the opposite end, recentres on index 1 and calls onPageChanged, which resets locks, the progress
 * bar, look-ahead and preload. Subclasses supply the actual page loading. GalleryState carries
 * page, direction and scale type through shared preferences, GalleryWidget shows a page seek bar,
 * and GalleryRetryBox reloads the current page after notifyPageError.
 */
package com.draratia.comic.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draratia.comic.ComicBricks;
import com.draratia.comic.R;
import com.draratia.comic.preference.GalleryStatePreferences;

import java.util.Arrays;

/**
 * Subclasses must implement loadImageView. They may also override prepareImage and onCreate, which
 * are no-ops here.
 */
public abstract class ImageGallery extends FrameLayout
        implements Workspace.OnScreenChangeListener {

    private static final String TAG = "ImageGallery";

    private Context mContext;

    /**
     * An instance flag set to false, so every VERBOSE-guarded log call is skipped.
     */
    private boolean VERBOSE = false;

    /**
     * The page number is 1-based and is kept within 1..mPageCount by loadState and by every place
     * that moves it.
     */
    private int mCurrentPage;
    /**
     * When true, moving to the right screen advances the page; when false, moving left advances it
     * and moving right goes back.
     */
    private boolean mReadingDirection;
    private int mPageCount;

    private int mInitScaleType;

    /**
     * When false, loadImage loads only the current page and reports neighbour pages as loaded
     * without touching them.
     */
    private boolean mIsPreloadNextPage = true;
    /**
     * Indexed by page - 1; true means that page's image has not been placed yet.
     */
    protected boolean[] mIsPageLoading;

    // Views
    private ProgressBar mProgressBar;
    private GalleryWorkspace mWorkspace;
    /**
     * Only three views exist and they are reused. onScreenChanged moves them between workspace
     * positions, so array index and screen index stop matching after the first page turn.
     */
    private GalleryImageView[] imageArray = new GalleryImageView[3];
    private GalleryWidget mGalleryWidget;
    private GalleryRetryBox mGalleryRetryBox;

    private String mBookName = "";
    /**
     * Sets the look-ahead reach: onPageChanged calls prepareImage for pages from mCurrentPage + 2
     * up to mCurrentPage + PREPARE_COUNT - 1.
     */
    private static final int PREPARE_COUNT = 3;

    // whether the left / right screen image is loaded
    private boolean mLeftImageLoaded;
    /**
     * These flags record whether the left and right screens already hold the adjacent page. They
     * stop onWorkspaceScroll from reloading on every scroll callback and are reset whenever the
     * page or direction changes.
     */
    private boolean mRightImageLoaded;
    /**
     * Set while a screen change or a programmatic scroll is running, so onInterceptTouchEvent
     * takes new touches away from the children. It is cleared on ACTION_UP or when onScreenChanged
     * finishes.
     */
    private boolean mLockTouchEvent;

    /**
     * With a page_count of zero or less the body is skipped, so fields and child views stay unset.
     */
    public ImageGallery(Context context, GalleryState galleryState, int page_count) {
        super(context);

        if (page_count>0)
        {

        mContext = context;
        mPageCount = page_count;

        // Every page starts as loading until loadImage records a successful load.
        mIsPageLoading = new boolean[page_count];
        Arrays.fill(mIsPageLoading, true);

        // Must run before initViews, because initViews applies mInitScaleType to the image views,
        // and loadState needs mPageCount for clamping.
        loadState(galleryState);
        initViews();

        onCreate();

        // init workspace
        refresh();
        }
    }

    /**
     * Look-ahead hook called by onPageChanged for pages beyond the next one, for example to fetch
     * them in advance.
     */
    protected void prepareImage(int page) {}
    /**
     * Runs after all child views exist but before the first page is loaded by refresh.
     */
    protected void onCreate() {}

    private void initViews() {

        // The larger inverse spinner is used only on Honeycomb tablets as reported by ComicBricks.
        setBackgroundResource(R.drawable.bg_img_grey_tile);

        if (ComicBricks.isHoneycombTablet()) {
            mProgressBar = new ProgressBar(mContext, null,
                    android.R.attr.progressBarStyleInverse);
        }
        else {
            mProgressBar = new ProgressBar(mContext, null,
                    android.R.attr.progressBarStyleSmallInverse);
        }
        mProgressBar.setIndeterminate(true);

        mWorkspace = new GalleryWorkspace(mContext);
        mGalleryWidget = new GalleryWidget(mContext, this);
        mGalleryRetryBox = new GalleryRetryBox(mContext, this);

        // Child add order sets drawing order: the workspace is at the bottom, then the widget,
        // then the retry box, and the progress bar on top until a later bringToFront reorders
        // them.
        this.addView(mWorkspace);
        this.addView(mGalleryWidget); // display above workspace
        this.addView(mGalleryRetryBox);

        this.addView(mProgressBar,new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));

        for (int i=0;i<3;i++) {
            imageArray[i] = new GalleryImageView(mContext, this);
            imageArray[i].setInitialScaleType(mInitScaleType);
        }
        // Adding the middle view first and then one view at each end gives workspace order left =
        // imageArray[0], current = imageArray[1], right = imageArray[2].
        mWorkspace.addView(imageArray[1]);
        mWorkspace.addViewToFront(imageArray[0]);
        mWorkspace.addViewToBack(imageArray[2]);

        mWorkspace.setOnScreenChangeListener(this);
        // Scroll progress is forwarded so neighbour images start loading while the drag is still
        // in progress.
        mWorkspace.setOnScrollListener(new Workspace.OnScrollListener() {
            public void onScroll(float scrollProgress) {
                onWorkspaceScroll(scrollProgress);
            }
        }, true);
    }

    /**
     * Locks the workspace and touch input for the whole transition; onScreenChanged releases both
     * once the views are rotated.
     */
    @Override
    public void onScreenChanging(View newScreen, int newScreenIndex) {

        if (VERBOSE) Log.d(TAG, "onScreenChanging index:" + newScreenIndex);

        mWorkspace.lockCurrentScreen();
        mLockTouchEvent = true;
    }

    @Override
    public void onScreenChanged(View newScreen, int newScreenIndex) {

        GalleryImageView endView = (GalleryImageView) newScreen;

        // Rotation assumes exactly three screens; any other count leaves page and locks untouched.
        if (mWorkspace.getScreenCount()==3) {

            if (newScreenIndex==0) { // move left
                if (VERBOSE)
                    Log.v(TAG, "Scrolling to Left: Prev Page: " + mCurrentPage);

                // Going left moves back when reading direction is true (page 5 becomes 4) and
                // forward when false (page 5 becomes 6). At the ends the page is kept and an error
                // is logged.
                if (mReadingDirection && (mCurrentPage>1))
                    mCurrentPage--;
                else if ((!mReadingDirection) && (mCurrentPage<mPageCount))
                    mCurrentPage++;
                else
                    Log.e("ComicBricks", "Gallery page error:" + mCurrentPage);

                // Rotation example: children [L, M, R] with L now showing become [R, L, M], so the
                // shown view sits at index 1 and the old middle becomes the right neighbour.
                View rightScreen = mWorkspace.getChildAt(2);
                mWorkspace.removeViewFromBack();
                mWorkspace.addViewToFront(rightScreen);

                // Jumping to index 1 without animation hides the rotation, because the shown view
                // is already at that position.
                mWorkspace.setCurrentScreenNow(1, false);
                // If the drag did not fill the view that is now shown (or preload is off), the
                // current page is loaded into it now with alignment 2.
                if (!(mLeftImageLoaded && mIsPreloadNextPage)) {
                    loadImage(endView, mCurrentPage, 2);
                }
            }
            else if (newScreenIndex==2) { // move right
                if (VERBOSE)
                    Log.v(TAG, "Scrolling to Right: Prev Page: " + mCurrentPage);

                if (mReadingDirection && (mCurrentPage<mPageCount))
                    mCurrentPage++;
                else if ((!mReadingDirection) && (mCurrentPage>1))
                    mCurrentPage--;
                else
                    Log.e("ComicBricks", "Gallery page error:" + mCurrentPage);

                // Mirror of the left case: [L, M, R] becomes [M, R, L], putting the view just
                // scrolled to at index 1.
                View leftScreen = mWorkspace.getChildAt(0);
                mWorkspace.removeViewFromFront();
                mWorkspace.addViewToBack(leftScreen);

                mWorkspace.setCurrentScreenNow(1, false);

                // Alignment 1 is applied before loading, matching the alignment used when the
                // right screen is filled during a drag.
                if (!(mRightImageLoaded && mIsPreloadNextPage)) {
                    endView.setInitialAlignment(1);
                    loadImage(endView, mCurrentPage, 1);
                }
            }
            // else: still on the middle screen, nothing changes

            onPageChanged();
            // Releases the locks taken in onScreenChanging, after onPageChanged has reset locks
            // and neighbours for the new page.
            mWorkspace.unlockCurrentScreen();
            mLockTouchEvent = false;
        }
    }

    /**
     * scrollProgress is the workspace position in screens: 1 is the centre, so 1.3 means dragging
     * toward the right screen and 0.7 toward the left. Each side loads once per page; loading one
     * side clears the other side and resets its flag, so reversing the drag reloads the other
     * neighbour.
     */
    public void onWorkspaceScroll(float scrollProgress) {

        // loadImage sooner if scrolling
        if (scrollProgress > 1 && scrollProgress < 2) {
            if (!mRightImageLoaded) {
                GalleryImageView endView = getRightScreenImageView();

                // clear another side
                getLeftScreenImageView().clear();

                // On the right screen, reading direction true shows mCurrentPage + 1 (page 4 after
                // 3), false shows mCurrentPage - 1.
                if (mReadingDirection) { // left to right
                    if (mCurrentPage < mPageCount) {
                        mRightImageLoaded = loadImage(endView, mCurrentPage + 1, 1);
                    }
                    else
                        Log.e("ComicBricks", "Page Error HAHAHA\t");
                }
                else { // right to left
                    if (mCurrentPage > 1) {
                        mRightImageLoaded = loadImage(endView, mCurrentPage - 1, 1);
                    }
                    else
                        Log.e("ComicBricks", "Page Error HAHAHA\t");

                }
                // The left view was just cleared, so its flag must drop or a later leftward drag
                // would show an empty screen.
                mLeftImageLoaded = false;
            }
        } else if (scrollProgress < 1 && scrollProgress > 0) {
            if (!mLeftImageLoaded) {
                GalleryImageView endView = getLeftScreenImageView();

                // clear another side
                getRightScreenImageView().clear();

                // Left-screen images use alignment 2 and right-screen images use alignment 1;
                // loadImage sets the same value again.
                endView.setInitialAlignment(2);

                if (mReadingDirection) { // left to right
                    if (mCurrentPage > 1) {
                        mLeftImageLoaded = loadImage(endView, mCurrentPage - 1, 2);
                    }
                    else {
                        Log.e("ComicBricks", "Page Error HAHAHA\t");
                    }
                } else { // right to left
                    if (mCurrentPage < mPageCount) {
                        mLeftImageLoaded = loadImage(endView, mCurrentPage + 1, 2);
                    }
                    else
                        Log.e("ComicBricks", "Page Error HAHAHA\t");
                }
                mRightImageLoaded = false;
            }
        }
    }

    /**
     * A null state falls back to GalleryState defaults: page 1, direction true, empty book name
     * and scale type 0. The saved page is then clamped: with 10 pages, a saved 12 becomes 10 and a
     * saved 0 becomes 1.
     */
    private void loadState(GalleryState galleryState) {

        GalleryState state;

        if (galleryState == null) {
            state = new GalleryState();
        } else {
            state = galleryState;
        }

        mCurrentPage = state.mCurrentPage;
        mReadingDirection = state.mDirection;
        mBookName = state.mBookName;

        mInitScaleType = state.mInitialScaleType;

        if (mCurrentPage >= mPageCount)
            mCurrentPage  = mPageCount;
        else if (mCurrentPage <= 1)
            mCurrentPage  = 1;
    }

    /**
     * Clears all three views and forgets both neighbour flags, so the next drag or onPageChanged
     * loads the neighbours again.
     */
    public void recycleBitmap() {
        for (GalleryImageView iv: imageArray) {
            if (iv != null) {
                iv.clear();
                iv.destroyDrawingCache();
            }
        }
        mLeftImageLoaded = false;
        mRightImageLoaded = false;
    }

    /**
     * Places the image for a 1-based page into the view. It returns true when the image was set
     * right away; false leaves the page marked as loading and, for the current page, shows the
     * progress bar.
     */
    abstract protected boolean loadImageView(GalleryImageView iv, final int page);

    // load image for specific page
    protected boolean loadImage(GalleryImageView iv, final int page, final int alignment) {

        // Pages outside 1..mPageCount return false without touching the view or mIsPageLoading, so
        // callers may pass mCurrentPage ± 1 at the ends.
        boolean isLoaded = false;

        if (page < 1 || page > mPageCount) {
            return false;
        }

        iv.setInitialAlignment(alignment);

        if (mIsPreloadNextPage || page == mCurrentPage) {

            isLoaded = loadImageView(iv, page);

            // Only the current page affects the progress bar and retry box; neighbour loads just
            // update their loading flag.
            if (page == mCurrentPage) {
                if (isLoaded) {
                    hideProgressBar();
                    mGalleryRetryBox.hide();
                }
                else
                    showProgressBar();
            }

            // Example: loadImageView returning false for page 4 sets mIsPageLoading[3] to true,
            // which isCurrentPageLoading reads once page 4 is current.
            mIsPageLoading[page-1] = !isLoaded;
        } else {
            // With preload off a neighbour is recorded as not loading and reported as loaded,
            // which also stops onWorkspaceScroll from retrying it.
            mIsPageLoading[page-1] = false;
            isLoaded = true;// preload disabled = nothing to load
        }

        return isLoaded;
    }

    /**
     * Blocks scrolling past either end of the book, with the side chosen by the reading direction.
     * With direction true on the last page only right is locked; with direction false on page 1
     * right is locked, because right goes back there.
     */
    public void refreshGalleryLockState() {
        if (VERBOSE) Log.v(TAG, "Refresh scroll lock");

        if (mReadingDirection) {
            if (mCurrentPage>=mPageCount) {
                mWorkspace.lockScrollingRight();
                mWorkspace.unlockScrollingLeft();
            } else if (mCurrentPage<=1) {
                mWorkspace.lockScrollingLeft();
                mWorkspace.unlockScrollingRight();
            } else {
                mWorkspace.unlockScrollingLeft();
                mWorkspace.unlockScrollingRight();
            }
        }
        else {
            if (mCurrentPage<=1) {
                mWorkspace.lockScrollingRight();
                mWorkspace.unlockScrollingLeft();
            } else if (mCurrentPage>=mPageCount) {
                mWorkspace.lockScrollingLeft();
                mWorkspace.unlockScrollingRight();
            } else {
                mWorkspace.unlockScrollingLeft();
                mWorkspace.unlockScrollingRight();
            }
        }

        // A one-page book matches the first branch that applies and would stay open on one side,
        // so both sides are locked here.
        if (mCurrentPage == mPageCount && mCurrentPage == 1) {
            mWorkspace.lockScrollingRight();
            mWorkspace.lockScrollingLeft();
        }
    }

    /**
     * Called after every page change: locks, progress bar, look-ahead, neighbour reset, next-page
     * preload, then the widget's page display.
     */
    private void onPageChanged() {

        if (VERBOSE) Log.v(TAG, "onPageChanged: Page " + mCurrentPage);

        refreshGalleryLockState();

        // refresh process bar
        if (isCurrentPageLoading()) {
            showProgressBar();
        } else {
            hideProgressBar();
            mGalleryRetryBox.hide();
        }

        // look ahead page and run prepareImage()
        int maxPage = Math.min(mPageCount,mCurrentPage+PREPARE_COUNT-1);
        // Example: page 5 of 10 gives maxPage 7 and calls prepareImage(7) only; page 9 of 10 gives
        // maxPage 10 and calls nothing.
        for (int i=maxPage;i>mCurrentPage+1;i--) {
            prepareImage(i);
        }

        // clean up old and reset flag
        getLeftScreenImageView().clear();
        getRightScreenImageView().clear();

        // The cleared neighbours now hold nothing, so both flags drop and onWorkspaceScroll will
        // reload whichever side is dragged.
        mLeftImageLoaded = false;
        mRightImageLoaded = false;

        // preload the next page unless this is the last one
        if (mCurrentPage < mPageCount) {
            // The next page is preloaded on the side that leads forward: the right screen with
            // alignment 1 when direction is true, the left with alignment 2 otherwise.
            if (mReadingDirection)
                mRightImageLoaded = loadImage(getRightScreenImageView(),
                        mCurrentPage + 1, 1);
            else {
                mLeftImageLoaded = loadImage(getLeftScreenImageView(),
                        mCurrentPage + 1, 2);
            }
        }

        mGalleryWidget.refresh();
    }

    /**
     * While a transition is locked, ACTION_DOWN is intercepted so the gesture goes to this view's
     * onTouchEvent instead of the image views. ACTION_UP always clears the lock.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        boolean ret = false;

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // catch gesture event
            ret = mLockTouchEvent;
            break;
        case MotionEvent.ACTION_UP:
            mLockTouchEvent = false;
            break;
        }

        return ret;
    }

    /*
     * Consumes every touch event; ACTION_UP releases the touch lock
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
            mLockTouchEvent = false;
            break;
        }
        return true;
    }

    /**
     * Errors for pages other than the current one are ignored; the retry box appears only for the
     * page on screen.
     */
    public void notifyPageError(int page) {
        // show retry button
        if (page==mCurrentPage) {
            if (mGalleryRetryBox != null)
                mGalleryRetryBox.show();
        }
    }

    /**
     * These read workspace positions, not imageArray, because the views rotate between positions.
     */
    private GalleryImageView getLeftScreenImageView() {
        return (GalleryImageView) mWorkspace.getScreenAt(0);
    }
    private GalleryImageView getRightScreenImageView() {
        return (GalleryImageView) mWorkspace.getScreenAt(2);
    }
    private GalleryImageView getMiddleScreenImageView() {
        return (GalleryImageView) mWorkspace.getScreenAt(1);
    }

    /**
     * An out-of-range page logs an error and reports not loading, so onPageChanged hides the
     * progress bar.
     */
    public boolean isCurrentPageLoading() {

        boolean check;

        if (mCurrentPage>=1 && mCurrentPage<=mPageCount) {
            check = mIsPageLoading[mCurrentPage-1];
        } else {
            Log.e("ComicBricks",
                    "Array index out of bounds error:" + mCurrentPage);
            check = false;
        }

        return check;
    }

    /**
     * Out-of-range targets are ignored. Otherwise every view is cleared, the target is loaded into
     * the middle screen and the usual page-change steps run.
     */
    public void jumpPage(final int target) {

        if (target > mPageCount || target < 1) {
            return;
        }

        // clear all images before loading the target page
        recycleBitmap();

        mCurrentPage = target;
        refresh();
        onPageChanged();
    }

    public void refresh() {
        // Direction true loads with alignment 1, false with alignment 2.
        int align = mReadingDirection ? 1 : 2;
        loadImage(getMiddleScreenImageView(), mCurrentPage,align);
    }

    /**
     * Stores the scale type so getState saves it and applies it immediately to all three views,
     * including the hidden neighbours.
     */
    public void scale(int scaleType) {

        // save
        mInitScaleType = scaleType;

        // scale all images
        for (int i = 0; i < 3; i++) {
            imageArray[i].setInitialScaleType(mInitScaleType);

            imageArray[i].initialScale();
        }
    }

    public void scrollRight() {

        // At the end the direction leads to, the page is clamped and a toast is shown instead of
        // scrolling; the lock is released because no screen change will come.
        if (mReadingDirection && mCurrentPage >= mPageCount) {
            mCurrentPage = mPageCount;
            Toast.makeText(this.getContext(), R.string.thelastpage,
                    Toast.LENGTH_SHORT).show();
            mLockTouchEvent = false;
        } else if ((!mReadingDirection) && mCurrentPage <= 1) {
            mCurrentPage = 1;
            Toast.makeText(this.getContext(), R.string.thefirstpage,
                    Toast.LENGTH_SHORT).show();
            mLockTouchEvent = false;
        } else {
            // The lock stays set until onScreenChanged clears it after the animated change.
            mWorkspace.scrollRight();

            mLockTouchEvent = true;
        }
    }

    public void scrollLeft() {

        // Mirror of scrollRight: moving left advances when direction is false and goes back when
        // true.
        if ((!mReadingDirection) && mCurrentPage >= mPageCount) {
            mCurrentPage = mPageCount;
            Toast.makeText(this.getContext(), R.string.thelastpage,
                    Toast.LENGTH_SHORT).show();

            mLockTouchEvent = false;
        } else if (mReadingDirection && mCurrentPage <= 1) {
            mCurrentPage = 1;
            Toast.makeText(this.getContext(), R.string.thefirstpage,
                    Toast.LENGTH_SHORT).show();

            mLockTouchEvent = false;
        } else {
            mWorkspace.scrollLeft();
            mLockTouchEvent = true;
        }
    }

    public GalleryWorkspace getWorkspace() {
        return mWorkspace;
    }

    public void changeReadingDirection() {
        // The widget is refreshed and the neighbours are cleared, so the next drag loads the page
        // of the new direction. Locks follow the new direction after the next page change.
        mReadingDirection = !mReadingDirection;
        getLeftScreenImageView().clear();
        getRightScreenImageView().clear();
        mLeftImageLoaded = false;
        mRightImageLoaded = false;
        mGalleryWidget.refresh();
    }

    /**
     * @param bookName
     *            the bookName to set
     */
    public void setBookName(String bookName) {
        this.mBookName = bookName;
    }

    /**
     * @return the bookName
     */
    public String getBookName() {
        return mBookName;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public boolean getReadingDirection() {
        return mReadingDirection;
    }

    public void showWidget() {
        // Skipping show when already visible avoids replaying the fade-in animation.
        if (mGalleryWidget.getVisibility() != View.VISIBLE)
            mGalleryWidget.show();
    }
    public void hideWidget() {
        if (mGalleryWidget.getVisibility() == View.VISIBLE)
            mGalleryWidget.hide();
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        // bringToFront puts the spinner over the other children, but showWidget may then bring the
        // widget above it.
        mProgressBar.bringToFront ();

        showWidget();
    }
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.INVISIBLE);
        hideWidget();
    }

    // wrapper for showWidget(): auto hide widget in mili-seconds
    public void showWidgetForPeriod(int miliSecond) {
        // The hide is scheduled only when the widget was hidden, so repeated calls do not queue
        // extra hides. The Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the UI thread.
        if (mGalleryWidget.getVisibility() != View.VISIBLE) {
            mGalleryWidget.show();

            // auto hide
            final Runnable r = new Runnable() {
                public void run() {
                    hideWidget();
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(r, miliSecond);
        }
    }

    public GalleryState getState() {
        // Bookmarks are passed as null, so a saved state never carries them.
        return new GalleryState(mCurrentPage,null,
                mReadingDirection,mBookName,mInitScaleType);
    }

    /**
     * Snapshot of gallery settings passed into the constructor and persisted per book through a
     * subkey.
     */
    public static class GalleryState{

        private int mCurrentPage;

        @SuppressWarnings("unused")
        private int mBookMarks[];

        private boolean mDirection;

        private String mBookName;

        private int mInitialScaleType;

        public GalleryState(int page, int bookmarks[],boolean direction,String bookname,
                int initScaleType) {
            mCurrentPage = page;
            mBookMarks = bookmarks;
            mDirection = direction;
            mBookName = bookname;

            mInitialScaleType = initScaleType;
        }
        /**
         * Defaults: page 1, direction true, empty name and scale type 0; loadState relies on these
         * when given null.
         */
        public GalleryState() {
            mCurrentPage = 1;
            mBookMarks = null;
            mDirection = true;
            mBookName = "";
            mInitialScaleType = 0;
        }
        /**
         * Fields that loadFromPref does not read, the book name and bookmarks, keep Java defaults
         * (null) here.
         */
        public GalleryState(Context base, String subkey) {
            loadFromPref(base, subkey);
        }


        public void setBookName(String bookName) {
            this.mBookName = bookName;
        }
        public String getBookName() {
            return this.mBookName;
        }
        public boolean getReadDirection() {
            return this.mDirection;
        }

        public void saveToPref(Context base,String subkey) {

            // Keys are a fixed prefix plus subkey, so each subkey keeps its own page, direction
            // and scale. The book name is not stored. commit writes synchronously.
            SharedPreferences mSettings = base.getSharedPreferences("GalleryState", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = mSettings.edit();

            editor.putInt("Page"+subkey, mCurrentPage);
            editor.putBoolean("Direction"+subkey, mDirection);
            editor.putInt("Scale"+subkey, mInitialScaleType);
            editor.commit();
        }

        /**
         * Removes just the three keys written by saveToPref for this subkey.
         */
        public static void removeFromPref(Context base, String subkey) {
            SharedPreferences mSettings = base.getSharedPreferences("GalleryState", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSettings.edit();

            editor.remove("Page" + subkey);
            editor.remove("Direction" + subkey);
            editor.remove("Scale" + subkey);

            editor.commit();
        }

        /**
         * Erases every subkey's saved state in the GalleryState preferences file.
         */
        public static void clearAll(Context base) {
            SharedPreferences mSettings = base.getSharedPreferences("GalleryState", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.clear();
            editor.commit();
        }

        /**
         * Reads through GalleryStatePreferences rather than the file saveToPref writes directly.
         * Fields are overwritten even when nothing is stored, and the return value tells whether
         * preferences exist for the subkey.
         */
        public boolean loadFromPref(Context base,String subkey) {

            GalleryStatePreferences mSettings =
                    GalleryStatePreferences.getInstance(base);

            mCurrentPage = mSettings.getPage(subkey);
            mDirection = mSettings.getReadingDirection(subkey);
            mInitialScaleType = mSettings.getInitScaleType(subkey);

            return mSettings.havePreferences(subkey);
        }

        /**
         * Reads the app's default preferences; an unset savePageState counts as true.
         */
        public static boolean isAutoRecordPage(Context base) {
            SharedPreferences mSettings =
            PreferenceManager.getDefaultSharedPreferences(base);


            return mSettings.getBoolean("savePageState",
                    true);
        }

        /**
         * Returns null when the subkey has no saved preferences, letting callers tell a new book
         * from a resumed one.
         */
        public static GalleryState getGalleryState(Context base,String subkey) {

            GalleryState state = new GalleryState();
            boolean isFound = state.loadFromPref(base, subkey);
            // return null if haven't read this book before
            if (!isFound) state = null;

            return state;
        }

        public int getPage() {
            return mCurrentPage;
        }
    }

    /**
     * Overlay with a seek bar and page title; it starts invisible and is shown and hidden with a
     * fade.
     */
    private static class GalleryWidget extends FrameLayout {
        private SeekBar mSeekBar;
        private TextView mTitleBar;
        private int mPageCount;
        private ImageGallery mGallery;

        public GalleryWidget(Context context, ImageGallery gallery) {
            super(context);

            mGallery = gallery;
            // The page count is copied once here; the gallery builds the widget after setting
            // mPageCount, so it is already valid.
            mPageCount = mGallery.getPageCount();

            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mInflater.inflate(R.layout.widget_gallery, this, true);

            mSeekBar = (SeekBar)this.findViewById(R.id.mSeekBar1);
            mTitleBar = (TextView)this.findViewById(R.id.mTitleBar);

            // The seek bar is zero-based: 10 pages give 0..9.
            mSeekBar.setMax(mPageCount - 1); // zero base
            mSeekBar.setOnSeekBarChangeListener(new MySeekBarListener());

            this.setVisibility(View.INVISIBLE);
        }

        public void show() {
            refresh();
            bringToFront();
            fade(View.VISIBLE, 0.0f, 3.0f);
        }
        public void hide() {
            fade(View.INVISIBLE, 3.0f, 0.0f);
        }
        /**
         * Maps the page to a seek position; with direction false the bar is reversed, so page 3 of
         * 10 sits at 7 rather than 2.
         */
        public void refresh() {
            int value;
            int mCurrentPage = mGallery.getCurrentPage() ;

            value = mCurrentPage - 1;

            if (!mGallery.getReadingDirection()) {
                value = mPageCount - mCurrentPage ;
            }
            refreshText(mCurrentPage);
            mSeekBar.setProgress(value);
        }

        private void refreshText(int page) {
            String bookname = mGallery.getBookName();
            // A missing or empty book name shows the page label alone.
            if (bookname == null || bookname.length() == 0)
                mTitleBar.setText("Page " + page);
            else
                mTitleBar.setText(mGallery.getBookName() + ": Page " + page);
        }

        /**
         * Visibility switches at once; only the 500 ms alpha animation shows the transition.
         */
        private void fade(int vis, float from, float to) {
            AlphaAnimation anim = new AlphaAnimation(from, to);
            anim.setDuration(500);
            this.startAnimation(anim);
            this.setVisibility(vis);
        }

        private class MySeekBarListener implements
                SeekBar.OnSeekBarChangeListener {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Inverse of refresh: progress 7 of 10 pages means page 8, or page 3 when
                // direction is false. Only the title updates while dragging.
                int page = progress + 1;
                if (!mGallery.getReadingDirection()) {
                    page = mPageCount - progress;
                }
                refreshText(page);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page changes only on release, so dragging across many pages loads just the
                // final one.
                int page = seekBar.getProgress() + 1;

                if (!mGallery.getReadingDirection()) {
                    page = mPageCount - seekBar.getProgress();
                }

                mGallery.jumpPage(page);
            }
        }
    }

    /**
     * Workspace that never consumes touches through its own intercept and touch handlers; gestures
     * reach its scroll logic only through triggerTouchEvent.
     */
    public static class GalleryWorkspace extends Workspace {

        private boolean haveActionDown = false;
        private float fx;
        private float fy;
        public GalleryWorkspace(Context context) {
            super(context);
        }

        // remember the last touch position for triggerTouchEvent()
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {

            // Each dispatched event's coordinates are saved because triggerTouchEvent replaces the
            // forwarded event's location with them.
            fx = ev.getX();
            fy = ev.getY();

            return super.dispatchTouchEvent(ev);
        }
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

        /**
         * Forwards a touch event to the workspace at the last dispatched position.
         * @param ev the event to forward
         */
        public void triggerTouchEvent(MotionEvent ev) {

            int action = ev.getAction();
            ev.setLocation(fx, fy);

            // ACTION_MASK strips the pointer index, so multi-touch variants match their base
            // actions.
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                haveActionDown = true;
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                haveActionDown = false;
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no DOWN seen is turned into a gesture start only when the workspace
                // rests exactly on a screen (fraction % 1 == 0) and one pointer is down, so drags
                // in mid-animation or with two fingers are not taken over.
                if (!haveActionDown) {
                    if (getCurrentScreenFraction() % 1 == 0) {
                        // when the screen is at rest and a single pointer moves,
                        // manually insert an action down so the gesture is
                        // passed on to the workspace
                        if (ev.getPointerCount() == 1) {
                            // A synthetic DOWN starts tracking, then the action is set back to
                            // MOVE and passed through the intercept logic before being handled as
                            // a normal move below.
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            super.onTouchEvent(ev);

                            haveActionDown = true;
                            ev.setAction(MotionEvent.ACTION_MOVE);
                            super.onInterceptTouchEvent(ev);
                        }
                    }
                }

                if (haveActionDown) {
                    super.onTouchEvent(ev);
                }
                break;
            // A lifted second pointer unlocks both scroll directions and ends the gesture with a
            // synthetic UP. The original action is restored because the event object belongs to
            // the caller.
            case MotionEvent.ACTION_POINTER_UP:
                this.unlockScrollingLeft();
                this.unlockScrollingRight();

                haveActionDown = false;

                ev.setAction(MotionEvent.ACTION_UP);
                super.onTouchEvent(ev);
                ev.setAction(action);
                break;
            default:
                super.onTouchEvent(ev);
                break;
            }
        }

        public boolean isTouchEventHaveActionDown() {
            return haveActionDown;
        }

        /**
         * Lets callers drop gesture tracking so the next MOVE must start a new gesture.
         */
        public void clearActionDownEvent() {
            haveActionDown = false;
        }

    }

    /**
     * Hidden box with a retry button. A press reloads the current page into the middle screen
     * through refresh and hides the box; loadImage also hides it when the page loads.
     */
    public static class GalleryRetryBox extends LinearLayout {
        ImageGallery mGallery;
        private Button buttonRetry;

        public GalleryRetryBox(Context context, ImageGallery gallery) {
            super(context);
            mGallery = gallery;
            LayoutInflater.from(context).inflate(R.layout.widget_gallery_retry, this, true);
            buttonRetry = (Button) findViewById(R.id.buttonRetry);
            buttonRetry.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mGallery != null) {
                        mGallery.refresh();
                        hide();
                    }
                } 
            });
            this.setVisibility(INVISIBLE);
        }

        public void show() {
    		this.setVisibility(View.VISIBLE);
            bringToFront();
        }
        public void hide() {
            this.setVisibility(View.INVISIBLE);
        }

    }

}
