/*
 * Image view that splits touch input between panning or zooming its own image and paging the
 * surrounding ImageGallery workspace. onTouchEvent feeds a ScaleGestureDetector for pinch zoom and
 * a GestureDetector for taps and drags, then forwards selected events to the workspace. Shared
 * flags coordinate them: mZooming stops single-finger handling during a pinch, and
 * mTouchEventToGallery marks that horizontal drag now belongs to the gallery because the image
 * edge was reached. On each release the flags reset and, unless a tap cleared mAutoFit,
 * autoFitScreen snaps zoom and position.
 */
package com.draratia.comic.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.draratia.comic.ScaleGestureDetector;

/**
 * ImageViewTouchBase that can change the view for slide feature
 */

public class GalleryContentTouchBase extends ImageViewTouchBase {

    private ImageGallery mGallery;
    private GestureDetector mGesDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private ImageGallery.GalleryWorkspace mWorkspace;
    /**
     * Extra distance an image edge may be dragged past the view edge. Both limits are zero here,
     * so edges clamp exactly to the view.
     */
    private float mOverScrollLimitX = 0.0f;
    private float mOverScrollLimitY = 0.0f;
    private boolean mZooming = false;
    private boolean mAutoFit = true;
    private boolean mWaiting;
    /**
     * Pending action that runs once after the next layout. It is set when an image is requested
     * before the view has a width.
     */
    private Runnable mOnLayoutRunnable;
    private boolean mTouchEventToGallery = false;
    private boolean mGalleryScrollingToLeft = false;
    private boolean mGalleryScrollingToRight = false;
    /**
     * Canvas offset accumulated by changeViewPosBy and applied in onDraw, separate from the image
     * panning done through panBy.
     */
    private float mPosX = 0.0f;
    private float mPosY = 0.0f;

    public GalleryContentTouchBase(Context context,  ImageGallery callBack) {
        super(context);
        mGallery = callBack;
        mWorkspace = mGallery.getWorkspace();
        mGesDetector = new GestureDetector(context, new SingleFingerGestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, new myScaleGestureListener());
        mOverScrollLimitX = 0.0f;
        mOverScrollLimitY = 0.0f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cleared before running, so a runnable that defers itself again through loadImageResource
        // is not wiped out afterward.
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            mOnLayoutRunnable = null;
            r.run();
        }
    }

    public void setWaiting(boolean waiting) {
        mWaiting = waiting;
    }

    public boolean isWaiting() {
        return mWaiting;
    }

    /** Load a resource */
    public void loadImageResource(final int resId) {
        int w = getWidth();
       // With no width yet the load is retried from onLayout.
       if (w <= 0) {
           mOnLayoutRunnable = new Runnable() {

               @Override
               public void run() {
                   loadImageResource(resId);
               }
           };
       } else {
           setImageResource(resId);
       }
   }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before the detectors run, because onSingleTapUp fires during the ACTION_UP passed
        // to mGesDetector and may clear it before the autoFit check below.
        mAutoFit = true;
        final int action = event.getAction();

        // Pinch detection pauses while horizontal drag is handed to the gallery. Single-finger
        // gestures pause while a pinch is active.
        if (!mTouchEventToGallery) {
            mScaleGestureDetector.onTouchEvent(event);
        }

        if (!mZooming) {
            mGesDetector.onTouchEvent(event);
        }

        switch(action) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
            // Release ends any handoff: the workspace gets the up event, the gallery lock is
            // refreshed and mZooming clears, so the next gesture starts fresh.
            mWorkspace.triggerTouchEvent(event);
            mTouchEventToGallery = false;
            mGallery.refreshGalleryLockState();
            mZooming = false;
            if (mAutoFit) {
                autoFitScreen();
            }
           break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP:
            mWorkspace.triggerTouchEvent(event);
            break;
        // Moves reach the workspace only while it owns the drag. Otherwise, a down event the
        // workspace reports holding is cleared.
        default:
            // user want to slide to next page;
            if (mTouchEventToGallery && !mZooming) {
                mWorkspace.triggerTouchEvent(event);
            } else if (!mTouchEventToGallery && mWorkspace.isTouchEventHaveActionDown()){
                mWorkspace.clearActionDownEvent();
            }
            break;
        }

        return true;
    }

    /**
     * Let the image view to auto fit in the screen
     */
    public void autoFitScreen() {

        // Example: fit-height 1.2 and fit-width 0.8 give a min of 0.8 and a max of 1.2. Scale 0.7
        // zooms to 0.8 and centers, 1.0 zooms to 1.2, and 1.5 keeps the zoom and only pans to
        // close gaps.
        float scale = getScale();
        float minScale = Math.min(getFitHeightZoom(), getFitWidthZoom());
        float maxScale = Math.max(getFitHeightZoom(), getFitWidthZoom());
        if (scale <= minScale) {
            zoomTo(minScale, getCenterX(), getCenterY(), 150f);
            panToCenter(150);
        } else if (scale < maxScale) {
            zoomTo(maxScale, getCenterX(), getCenterY(), 150);
            panToCenter(150);
        } else {
            float centerx, centery;
            RectF rect;
            rect = getImageRectF();
            centerx = rect.centerX();
            centery = rect.centerY();
            boolean needPan = false;
            // Shifting the center by the gap closes it. A left edge at 20 moves the center 20
            // left, so the edge lands at 0. A right edge at 1000 in a 1080-wide view moves the
            // center 80 right.
            if (rect.left > 0) {//left pad
                centerx -= rect.left;
                needPan = true;
            } else if (rect.right < getWidth()) {//right pad
                centerx -= rect.right - getWidth();
                needPan = true;
            }

            if (rect.top > 0) {//top pad
                centery -= rect.top;
                needPan = true;
            } else if (rect.bottom < getHeight()) {
                centery -= rect.bottom - getHeight();
                needPan = true;
            }

            if (needPan) {
                panTo(centerx, centery, 150);
            }
        }
    }

    /** To make the image animate to left when double tab */
    public void scaleToLeft(long time) {
        panToLeft(time);
    }

    /** To make the image animate to right when double tab */
    public void scaleToRight(long time) {
        panToRight(time);
    }

    /** Check the imageview is at the left over edge */
    public boolean isOverLeft() {
        RectF rect = getImageRectF();
        // Allows 5 px of slack, so an edge sitting just inside the boundary still counts as
        // reached.
        if (rect.left >= -5) {
            return true;
        } else {
            return false;
        }
    }

    /** Check the imageview is at the right over edge */
    public boolean isOverRight() {
        RectF rect = getImageRectF();
        if (rect.right - getWidth() <= 5) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.translate(mPosX, mPosY);
        super.onDraw(canvas);
    }

    /** The imageview in the screen will be changed position by the coordinate of the touching point  */
    public void changeViewPosBy(float dx, float dy) {
        mPosX += dx;
        mPosY += dy;
        invalidate();
    }

    private class SingleFingerGestureListener implements  GestureDetector.OnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            // The middle band runs from h/7 to 6h/7, which is 100 to 600 for h = 700. Its left and
            // right 2/7 columns do nothing here, its center hides the widget, and the top and
            // bottom strips show it.
            int y = (int) e.getY();
            int x = (int) e.getX();
            int h = getHeight();
            int w = getWidth();

            if (y < h*6/7 && y > h/7) {
                if (x < w*2/7 || x > w*5/7) {
                    return true;
                }
                mGallery.hideWidget();
            } else {
                mGallery.showWidget();
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * On scroll when in single finger model
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // GestureDetector distances are the previous position minus the current one, so the
            // image moves by their negation.
            float deltaX = 0, deltaY = 0;
            RectF rect = getImageRectF();
            deltaX = -distanceX;
            deltaY = -distanceY;
            // leftAfterScroll > 0 means that after this scroll the left edge would move past the
            // left limit. rightAfterScroll < 0 means the same for the right edge.
            float leftAfterScroll = rect.left - distanceX - mOverScrollLimitX;
            float rightAfterScroll = rect.right + mOverScrollLimitX - distanceX - getWidth();
            boolean canScrollLeft = false, canScrollRight = false;
            if (leftAfterScroll > 0) {
                canScrollLeft = true;
            }

            if (rightAfterScroll < 0) {
                canScrollRight = true;
            }

            float topAfterScroll = rect.top - distanceY - mOverScrollLimitY;
            float bottomAfterScroll = rect.bottom + mOverScrollLimitY - distanceY - getHeight();
            boolean canScrollUp = false, canScrollDown = false;
            if (topAfterScroll >= 0) {
                canScrollUp = true;
            }

            if (bottomAfterScroll <= 0) {
                canScrollDown = true;
            }

            // While the gallery owns the drag, the image does not move horizontally. Ownership
            // returns to the image when the finger reverses against the gallery's direction and
            // the fractional position p has not passed the current screen index.
            if (mTouchEventToGallery) {
                int pos = mWorkspace.getCurrentScreen();
                float p = mWorkspace.getCurrentScreenFraction();
                if (((p <= pos && mGalleryScrollingToRight && distanceX < 0) || (p >= pos && mGalleryScrollingToLeft && distanceX > 0))){
                    mTouchEventToGallery = false;
                    mGalleryScrollingToLeft = false;
                    mGalleryScrollingToRight = false;
                    mGallery.refreshGalleryLockState();
                }
                deltaX = 0;
            } else {
                // An image more than 5 px narrower than the view cannot pan horizontally, so all
                // horizontal drag goes to the gallery.
                if ((getWidth() - (int) rect.width()) > 5) {//Image width is narrower than view width
                    deltaX = 0;
                    mTouchEventToGallery = true;
                } else if (canScrollLeft && !canScrollRight){
                    // Example: the left edge is at -10 and the finger moves right by 30 (distanceX
                    // -30). leftAfterScroll is 20 and deltaX becomes 30 - 20 = 10, so the edge
                    // stops at 0 and further drag pages the gallery with right scrolling locked.
                    if (distanceX < 0) {
                        deltaX = deltaX - leftAfterScroll;
                        mTouchEventToGallery = true;
                        mGalleryScrollingToLeft = true;
                        mWorkspace.lockScrollingRight();
                    }
                } else if (canScrollRight && !canScrollLeft) {
                    if (distanceX > 0) {
                        deltaX = deltaX - rightAfterScroll;
                        mTouchEventToGallery = true;
                        mGalleryScrollingToRight = true;
                        mWorkspace.lockScrollingLeft();
                    }
                } else {
                    mTouchEventToGallery = false;
                    mGalleryScrollingToLeft = false;
                    mGalleryScrollingToRight = false;
                }
            }

            // Vertical drag is clamped the same way but never handed to the gallery. Images within
            // 5 px of the view height do not pan vertically.
            if ((getHeight() - (int) rect.height()) > 5) {
                deltaY = 0;
            } else if(canScrollUp && distanceY < 0) {
                deltaY = deltaY - topAfterScroll;
            } else if (canScrollDown && distanceY > 0) {
                deltaY = deltaY - bottomAfterScroll;
            }
            panBy(deltaX, deltaY);            
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * Handles a single tap
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            int w = getWidth();
            int h = getHeight();

            // In the middle band, side taps page the gallery if the image edge is within 5 px of
            // the view edge, otherwise they pan the image that way. Center taps zoom. Each pan or
            // zoom clears mAutoFit so the release does not undo it.
            if (y < h*6/7 && y > h/7) {
                if (x <= w*2/7) {
                    if (isOverLeft()) {
                        mGallery.scrollLeft();
                    } else {
                        scaleToLeft(150);
                        mAutoFit = false;
                    }
                } else if (x >= (w*5/7)) {
                    if (isOverRight()) {
                        mGallery.scrollRight();
                    } else {
                        scaleToRight(150);
                        mAutoFit = false;
                    }
                } else {
                    //may scale down or up depand
                    float scale = getScale();
                    // Example: scale 1.0 tapped in the lower half gives 1.0 / 1.6 = 0.625, which
                    // is below a min fit of 0.8, so it zooms to 0.8. An upper-half tap gives 1.6.
                    float minscale = Math.min(mFitHeightZoom, mFitWidthZoom);
                    if (y >= h/2) {
                        scale /= 1.6f;
                    } else {
                        scale *= 1.6f;
                    }
                    if (scale <= minscale) {
                        zoomTo(minscale, getCenterX(), getCenterY(), 150f);
                    } else {
                        zoomTo(scale, getCenterX(), getCenterY(), 150);
                    }
                    mAutoFit = false;
                }
            }
            // onTouchEvent ignores this result and always returns true.
            return false;
        }

   }

    /**
     * onScaleBegin snapshots the current scale and focus, and each onScale multiplies the snapshot
     * by the step factor. For example, steps of 1.1 and 1.1 from 1.0 give 1.21.
     */
    private class myScaleGestureListener implements  ScaleGestureDetector.OnScaleGestureListener{
        private float mScale;
        private float prePosX;
        private float prePosY;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float posX = detector.getFocusX();
            float posY = detector.getFocusY();
            // Panning by the focus movement lets a two-finger drag move the image while it zooms.
            panBy(posX - prePosX, posY - prePosY);
            prePosX = posX;
            prePosY = posY;
            RectF rect = getImageRectF();

            // A focus outside the image would zoom about empty space, so the image center is used
            // instead.
            if (!rect.contains(posX, posY)) {
                posX = rect.centerX();
                posY = rect.centerY();
            }

            mScale *= detector.getScaleFactor();
            zoomTo(mScale, posX, posY);//posX, posY是缩放的中心点
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScale = getScale();
            // Stops any running pan, and mZooming blocks the single-finger detector until
            // ACTION_UP clears it.
            stopScrolling();
            mZooming = true;
            prePosX = detector.getFocusX();
            prePosY = detector.getFocusY();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector, boolean accelerating) {
        }

    }
}
