package com.draratia.comic;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger pinch from multi-touch events. The scale factor is the span between the
 * first two fingers over the span at the last event the listener accepted; the focus is their
 * midpoint. A pinch ends when any finger lifts or the gesture is cancelled.
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		/** Returns true when the change is taken, so the next factor is measured from here. */
		public boolean onScale(ScaleGestureDetector detector);

		/** Returns false to ignore this pinch. */
		public boolean onScaleBegin(ScaleGestureDetector detector);

		/** accelerating: the span was still changing faster at the last move than at the one before. */
		public void onScaleEnd(ScaleGestureDetector detector, boolean accelerating);
	}

	private final OnScaleGestureListener mListener;
	private boolean mInProgress;
	private float mFocusX;
	private float mFocusY;
	private float mPrevSpan;
	private float mCurrSpan;
	private float mLastChange;
	private boolean mAccelerating;

	public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (!mInProgress) {
			if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() >= 2) {
				readPointers(event);
				mPrevSpan = mCurrSpan;
				mLastChange = 0;
				mAccelerating = false;
				mInProgress = mListener.onScaleBegin(this);
			}
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				readPointers(event);
				if (mCurrSpan > 0) {
					float change = Math.abs(mCurrSpan - mPrevSpan);
					mAccelerating = change > mLastChange;
					mLastChange = change;
					if (mListener.onScale(this)) {
						mPrevSpan = mCurrSpan;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mInProgress = false;
				mListener.onScaleEnd(this, mAccelerating);
				break;
		}
		return true;
	}

	private void readPointers(MotionEvent event) {
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		mFocusX = (x0 + x1) / 2f;
		mFocusY = (y0 + y1) / 2f;
		mCurrSpan = (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
	}

	public float getScaleFactor() {
		return mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1f;
	}

	public float getFocusX() {
		return mFocusX;
	}

	public float getFocusY() {
		return mFocusY;
	}
}
