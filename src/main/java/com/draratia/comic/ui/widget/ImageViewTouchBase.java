package com.draratia.comic.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * ImageView drawn through a matrix: the base matrix fits the whole image into the view, the
 * supplementary matrix holds the user's zoom and pan, and their product is shown. A scale of 1 is
 * the whole image fitted into the view.
 */
public class ImageViewTouchBase extends ImageView {

	/** Takes back the bitmaps this view lets go of. */
	public interface Recycler {
		public void recycle(Bitmap b);
	}

	private static final int PAN_NONE = 0;
	private static final int PAN_TO = 1;
	private static final int PAN_CENTER = 2;
	private static final int PAN_LEFT = 3;
	private static final int PAN_RIGHT = 4;

	/** Scales, in getScale() units, at which the image's width or height fills the view. */
	protected float mFitWidthZoom = 1f;
	protected float mFitHeightZoom = 1f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private final Handler mHandler = new Handler();
	private Bitmap mBitmap;
	private Recycler mRecycler;
	private int mInitialScaleType;
	private int mInitialAlignment;

	private float mZoomFrom, mZoomTarget, mZoomCenterX, mZoomCenterY;
	private long mZoomStart, mZoomDuration;
	private int mPanType = PAN_NONE;
	private float mPanX, mPanY, mDeltaX, mDeltaY;
	private long mPanTime, mPanEnd;

	private final Runnable mAnimator = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			boolean running = false;
			if (mZoomDuration > 0) {
				float t = Math.min(1f, (now - mZoomStart) / (float) mZoomDuration);
				zoomTo(mZoomFrom + (mZoomTarget - mZoomFrom) * t, mZoomCenterX, mZoomCenterY);
				if (t < 1f) {
					running = true;
				} else {
					mZoomDuration = 0;
				}
			}
			if (mPanType != PAN_NONE) {
				// Each frame moves its share of what is left, so a target that shifts with a zoom
				// running at the same time is still reached at the end.
				float t = now >= mPanEnd ? 1f : (now - mPanTime) / (float) (mPanEnd - mPanTime);
				mPanTime = now;
				computePanDelta(mPanType);
				panBy(mDeltaX * t, mDeltaY * t);
				if (t < 1f) {
					running = true;
				} else {
					mPanType = PAN_NONE;
				}
			}
			if (running) {
				mHandler.postDelayed(this, 16);
			}
		}
	};

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setBaseMatrix();
		initialScale();
	}

	public void setRecycler(Recycler recycler) {
		mRecycler = recycler;
	}

	/** 0 fits the whole image, 1 fits its width, 2 fits its height (as scale_items). */
	public void setInitialScaleType(int type) {
		mInitialScaleType = type;
	}

	/** 1 shows the image's left edge first, 2 its right edge (reading left or right first). */
	public void setInitialAlignment(int alignment) {
		mInitialAlignment = alignment;
	}

	/**
	 * Shows the bitmap, handing the one shown before to the recycler. With resetSupp the user's
	 * zoom and pan are dropped for the initial scale and alignment.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		Bitmap old = mBitmap;
		mBitmap = bitmap;
		setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
		if (old != null && old != bitmap && mRecycler != null) {
			mRecycler.recycle(old);
		}
		setBaseMatrix();
		if (resetSupp) {
			initialScale();
		} else {
			setImageMatrix(getImageViewMatrix());
		}
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	/** Applies the initial scale type, then the alignment, starting at the image's top. */
	public void initialScale() {
		stopScrolling();
		mSuppMatrix.reset();
		if (getDrawable() != null) {
			float scale = 1f;
			if (mInitialScaleType == 1) {
				scale = mFitWidthZoom;
			} else if (mInitialScaleType == 2) {
				scale = mFitHeightZoom;
			}
			mSuppMatrix.postScale(scale, scale, getCenterX(), getCenterY());
			RectF rect = getImageRectF();
			int side = mInitialAlignment == 1 ? -1 : (mInitialAlignment == 2 ? 1 : 0);
			mSuppMatrix.postTranslate(alignDelta(rect.left, rect.right, getWidth(), side),
					alignDelta(rect.top, rect.bottom, getHeight(), -1));
		}
		setImageMatrix(getImageViewMatrix());
	}

	private void setBaseMatrix() {
		Drawable d = getDrawable();
		float w = getWidth();
		float h = getHeight();
		mBaseMatrix.reset();
		mFitWidthZoom = 1f;
		mFitHeightZoom = 1f;
		if (d == null || w <= 0 || h <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		float widthScale = w / dw;
		float heightScale = h / dh;
		float scale = Math.min(widthScale, heightScale);
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((w - dw * scale) / 2f, (h - dh * scale) / 2f);
		mFitWidthZoom = widthScale / scale;
		mFitHeightZoom = heightScale / scale;
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public float getFitWidthZoom() {
		return mFitWidthZoom;
	}

	public float getFitHeightZoom() {
		return mFitHeightZoom;
	}

	public float getCenterX() {
		return getWidth() / 2f;
	}

	public float getCenterY() {
		return getHeight() / 2f;
	}

	/** The shown image's bounds in view coordinates; empty when there is no image. */
	public RectF getImageRectF() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getImageViewMatrix().mapRect(rect);
		}
		return rect;
	}

	/** Zooms to scale keeping the view point (centerX, centerY) in place. */
	public void zoomTo(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
		mZoomFrom = getScale();
		mZoomTarget = scale;
		mZoomCenterX = centerX;
		mZoomCenterY = centerY;
		mZoomStart = SystemClock.uptimeMillis();
		mZoomDuration = Math.max(1, (long) durationMs);
		startAnimation();
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Moves the image's center to the view point (x, y). */
	public void panTo(float x, float y, long durationMs) {
		mPanX = x;
		mPanY = y;
		startPan(PAN_TO, durationMs);
	}

	/** Centers an image smaller than the view, and closes any gap at the edges of a larger one. */
	public void panToCenter(long durationMs) {
		startPan(PAN_CENTER, durationMs);
	}

	/** Brings the image's left edge to the view's left side. */
	public void panToLeft(long durationMs) {
		startPan(PAN_LEFT, durationMs);
	}

	/** Brings the image's right edge to the view's right side. */
	public void panToRight(long durationMs) {
		startPan(PAN_RIGHT, durationMs);
	}

	/** Stops any running zoom or pan animation where it is. */
	public void stopScrolling() {
		mHandler.removeCallbacks(mAnimator);
		mZoomDuration = 0;
		mPanType = PAN_NONE;
	}

	private void startPan(int type, long durationMs) {
		mPanType = type;
		mPanTime = SystemClock.uptimeMillis();
		mPanEnd = mPanTime + durationMs;
		startAnimation();
	}

	private void startAnimation() {
		mHandler.removeCallbacks(mAnimator);
		mHandler.post(mAnimator);
	}

	private void computePanDelta(int type) {
		RectF rect = getImageRectF();
		if (type == PAN_TO) {
			mDeltaX = mPanX - rect.centerX();
			mDeltaY = mPanY - rect.centerY();
		} else {
			int side = type == PAN_LEFT ? -1 : (type == PAN_RIGHT ? 1 : 0);
			mDeltaX = alignDelta(rect.left, rect.right, getWidth(), side);
			mDeltaY = alignDelta(rect.top, rect.bottom, getHeight(), 0);
		}
	}

	/**
	 * Shift along one axis for an image from start to end in a view of the given size: an image
	 * no larger than the view is centered; a larger one goes to its start edge (side < 0), its end
	 * edge (side > 0), or just far enough to close a gap at either edge (side 0).
	 */
	private static float alignDelta(float start, float end, float size, int side) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (side < 0 || (side == 0 && start > 0)) {
			return -start;
		}
		if (side > 0 || end < size) {
			return size - end;
		}
		return 0;
	}
}
