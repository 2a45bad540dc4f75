/*
 * Shows one page image inside an ImageGallery and decides, gesture by gesture, whether a drag pans
 * or zooms the image or is handed to the gallery workspace so it can move to another page.
 * onTouchEvent feeds a scale detector and a single-finger detector, and the listeners set flags
 * that onTouchEvent reads: mTouchEventToGallery, mZooming and mAutoFit. Once onScroll hands
 * horizontal movement to the gallery, later moves are forwarded to the workspace. On release the
 * flags are reset, the gallery lock state is refreshed, and autoFitScreen snaps or clamps the
 * image.
 */
package com.draratia.comic.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.draratia.comic.ScaleGestureDetector;

public class GalleryImageView extends ImageViewTouchBase {
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGesDetector;
	private ImageGallery.GalleryWorkspace mWorkspace;
	private ImageGallery mGallery;
	/**
	 * Extra slack past the image edge before the gallery takes over, added to the edge tests in
	 * onScroll; both stay zero here.
	 */
	private float mOverScrollLimitX = 0;
	private float mOverScrollLimitY = 0;
	private boolean mZooming = false;
	private boolean mAutoFit = true;
	/**
	 * True while the gallery owns horizontal movement; it also keeps the scale detector from
	 * seeing events.
	 */
	private boolean mTouchEventToGallery = false;
	private boolean mGalleryScrollingToLeft = false;
	private boolean mGalleryScrollingToRight = false;
	/**
	 * Offset applied to the whole drawing in onDraw, accumulated by changeViewPosBy.
	 */
	private float mPosX = 0;
	private float mPosY = 0;
	private boolean mWaiting;
	private Runnable mOnLayoutRunnable;
	
    public GalleryImageView(Context context, ImageGallery callBack) {
		super(context);
		mGallery = callBack;
		mWorkspace = mGallery.getWorkspace();
		mGesDetector = new GestureDetector(context, new SingleFingerGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(context, new myScaleGestureListener());
		mOverScrollLimitX = 0;
		mOverScrollLimitY = 0;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The field is cleared before running, so a runnable that posts a new one, as
		// loadImageResource does while the width is still zero, is not lost.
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
	
	/**
	 * Only the latest deferred request is kept, because each call overwrites mOnLayoutRunnable.
	 */
	public void loadImageResource(final int resId) {
		final int viewWidth = getWidth();
		if (viewWidth <= 0) {
			// Not laid out yet; retry once layout has happened
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					loadImageResource(resId);
				}
			};
			return;
		}
		setImageResource(resId);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mAutoFit = true;
		// Masking drops the pointer index bits, so secondary-finger events match
		// ACTION_POINTER_UP.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// A second finger cannot start a zoom while the gallery is scrolling.
		if (!mTouchEventToGallery) {
			mScaleGestureDetector.onTouchEvent(ev);
		}
		// A pinch does not also pan through the single-finger detector; mZooming stays set until
		// ACTION_UP or ACTION_CANCEL.
		if (!mZooming) {
			mGesDetector.onTouchEvent(ev);
		}
		switch (action) {
			case MotionEvent.ACTION_POINTER_UP:
				mWorkspace.triggerTouchEvent(ev);
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			// A canceled gesture ends like a lifted finger, so its flags and locks do not carry over.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mWorkspace.triggerTouchEvent(ev);
				mTouchEventToGallery = false;
				mGallery.refreshGalleryLockState();
				mZooming = false;
				// The gesture detector runs before this switch, so onSingleTapUp for this same UP
				// event may already have cleared mAutoFit, which stops the snap from undoing a tap
				// pan or zoom.
				if (mAutoFit) {
					autoFitScreen();
				}
				break;
			default:
				// Forward moves to the gallery while it owns the scroll
				if (mTouchEventToGallery && !mZooming){
					mWorkspace.triggerTouchEvent(ev);
				}else if(!mTouchEventToGallery && mWorkspace.isTouchEventHaveActionDown()){
					mWorkspace.clearActionDownEvent();
				}
				break;
		}
		return true;
	}
	
    /**
     * With fit zooms 0.5 and 0.8, a scale of 0.4 animates to 0.5 and a scale of 0.6 animates to
     * 0.8, both centered; at 0.8 or more the zoom is kept and only the edges are clamped.
     */
    public void autoFitScreen() {
        float scale = getScale();
        float minZoom = Math.min(getFitHeightZoom(), getFitWidthZoom());
        float maxZoom = Math.max(getFitHeightZoom(), getFitWidthZoom());
        if (scale <= minZoom) {
		    zoomTo(minZoom, getCenterX(), getCenterY(), 150f);
		    panToCenter(150L);
        } else if (scale < maxZoom) {
            zoomTo(maxZoom, getCenterX(), getCenterY(), 150f);
		    panToCenter(150L);
		} else {
			// Each gap on a side shifts the pan target by that gap: with rect.left at 30, x moves
			// 30 to the left so the left edge returns to the view border.
			RectF rect = getImageRectF();
			float x = rect.centerX();
			float y = rect.centerY();
			boolean needPan = false;
			if (rect.left > 0) {
				x -= rect.left;
				needPan = true;
			} else if (rect.right < getWidth()) {
				x -= rect.right - getWidth();
				needPan = true;
			}
			if (rect.top > 0) {
				y -= rect.top;
				needPan = true;
			} else if (rect.bottom < getHeight()) {
				y -= rect.bottom - getHeight();
				needPan = true;
			}
			if (needPan) {
				panTo(x, y, 150L);
			}
		}
	}

	public void scaleToLeft(long duration) {
		panToLeft(duration);
	}
	
	public void scaleToRight(long duration) {
		panToRight(duration);
	}
	
	private class SingleFingerGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float dX, float dY) { 
			RectF rect = getImageRectF();
			float fixedDx = -dX;
			float fixedDy = -dY;
			float leftAfterScroll = rect.left - dX - mOverScrollLimitX;
			float rightAfterScroll = rect.right + mOverScrollLimitX - dX - getWidth();
			boolean overLeft = (leftAfterScroll > 0);
			boolean overRight = (rightAfterScroll < 0);
			if (mTouchEventToGallery) {
				int currentScreen = mWorkspace.getCurrentScreen();
				float screenIndex = mWorkspace.getCurrentScreenFraction();
				// The gallery hands control back when the workspace is at or behind the current
				// screen and the finger reverses direction.
				if (((screenIndex <= currentScreen) && (mGalleryScrollingToRight) && (dX < 0))
					|| ((screenIndex >= currentScreen) && (mGalleryScrollingToLeft) && (dX > 0))) {
					mTouchEventToGallery = false;
					mGalleryScrollingToLeft = false;
					mGalleryScrollingToRight = false;
					mGallery.refreshGalleryLockState();
				}
				fixedDx = 0;
			} else if (getWidth() - (int)rect.width() <= 5) {
				if (overLeft && !overRight) {
					if (dX < 0) {
						// The overshoot is removed so the edge stops exactly at the border: left
						// at -10 with dX -25 gives leftAfterScroll 15 and fixedDx 10. The gallery
						// then takes over and scrolling the other way is locked.
						fixedDx -= leftAfterScroll;
						mTouchEventToGallery = true;
						mGalleryScrollingToLeft = true;
						mWorkspace.lockScrollingRight();
					}
				} else if (overRight &&  !overLeft) {
					if (dX > 0) {
						fixedDx -= rightAfterScroll;
						mTouchEventToGallery = true;
						mGalleryScrollingToRight = true;
						mWorkspace.lockScrollingLeft();
					}
				} else {
					mTouchEventToGallery = false;
					mGalleryScrollingToRight = false;
					mGalleryScrollingToLeft = false;
				}
			} else {
				fixedDx = 0;
				mTouchEventToGallery = true;
			}
			float topAfterScroll = rect.top - dY - mOverScrollLimitY;
			float bottomAfterScroll = rect.bottom + mOverScrollLimitY - dY - getHeight();
			boolean overTop = topAfterScroll >=0 ;
			boolean overBottom = bottomAfterScroll <= 0;
			// Vertically the image is only clamped, never handed to the gallery; an image more
			// than 5 pixels shorter than the view does not pan vertically.
			if (getHeight() - (int)rect.height() <= 5) {
				if ((overTop) && (dY < 0))  {
					fixedDy -= topAfterScroll;
				} else if ((overBottom) && (dY > 0)) {
					fixedDy -= bottomAfterScroll;
				}
			} else {
				fixedDy = 0;
			}
			panBy(fixedDx, fixedDy);
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			int y = (int)e.getY();
			int x = (int)e.getX();
			int h = getHeight();
			int w = getWidth();
			// Top and bottom sevenths show the widgets, the center area hides them
			if ((y >= h * 6 / 7) || (y <= h / 7)) {
				mGallery.showWidget();
			} else if ((x >= w * 2 / 7) && (x <= w * 5 / 7)) {
				mGallery.hideWidget();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = (int)e.getX();
			int y = (int)e.getY();
		    int w = getWidth();
		    int h = getHeight();
		    if ((y >= h * 6 / 7) || (y <= h / 7)) {
				return false;
			}
		    // When the left edge is already within 5 pixels of the border, the tap pages the
		    // gallery; otherwise it pans to the edge and disables the snap on release.
		    if (x <= w * 2 / 7) {
		    	if (isOverLeft()) {
		    	    mGallery.scrollLeft();
		    	} else {
		    	    scaleToLeft(150L);
		    	    mAutoFit = false;
		    	}
			} else if (x >= w * 5 / 7) {
			    if (isOverRight()) {
	    	            mGallery.scrollRight();
	    	        } else {
	    	            scaleToRight(150L);
	    	            mAutoFit = false;
	    	        }
			} else {
				// Center tap: lower half zooms out, upper half zooms in
				float scale = getScale();
				float minZoom = Math.min(mFitHeightZoom, mFitWidthZoom);
				if (y >= h / 2) {
					scale /= 1.6f;
				} else {
					scale *= 1.6f;
				}
				if (scale <= minZoom) {
					zoomTo(minZoom, getCenterX(), getCenterY(), 150f);
				} else {
					zoomTo(scale, getCenterX(), getCenterY(), 150f);
				}
		    	mAutoFit = false;
			}
		    return false;
		}
	}
	
	private class myScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		private float mScale;
		private float prePosX, prePosY;
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The image is first panned by the focus movement since the last event, so a
			// two-finger drag moves it, and is then zoomed around the focus, or around the image
			// center when the focus lies outside the image.
			float factor = detector.getScaleFactor();
			float x = detector.getFocusX();
			float y = detector.getFocusY();
			float dX = x - prePosX; 
			float dY = y - prePosY;
			panBy(dX, dY);
			prePosX = x;
			prePosY = y;
			RectF rect = getImageRectF();
			if (!rect.contains(x, y)) {
				x = rect.centerX();
				y = rect.centerY();
			}
			// Factors multiply from the scale at gesture start: 1.0 times 1.1 twice gives 1.21.
			mScale *= factor;
			zoomTo(mScale, x, y);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mScale = getScale();
			// Any running scroll animation stops and the focus baseline is reset so the first
			// onScale pan is zero.
			stopScrolling();
			mZooming = true;
			prePosX = detector.getFocusX();
			prePosY = detector.getFocusY();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector, boolean autoZoom) {
		    
		}
	}
	
	/**
	 * Edge tests allow 5 pixels of tolerance.
	 */
	public boolean isOverLeft() {
		RectF rect = getImageRectF();
		return (rect.left >= -5);
	}
	
	public boolean isOverRight() {
		RectF rect = getImageRectF();
		return ((rect.right - getWidth()) <= 5);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
        canvas.translate(mPosX, mPosY);
        super.onDraw(canvas);
	}

	public void changeViewPosBy(float dX, float dY) {
		mPosX += dX;
		mPosY += dY;
		invalidate();
	}
	
}
