package com.draratia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.draratia.ui.R;

/**
 * Title strip for a row of screens: the current screen's title is centred and follows the
 * scroll, its neighbours are held at the edges, and a footer line runs along the bottom.
 * onScrolled takes the scroll position in pixels of this view's width per screen.
 */
public class TitleFlowIndicator extends View {

	public interface TitleProvider {
		String getTitle(int position);

		int getCount();
	}

	private TitleProvider mTitleProvider;
	private Paint mPaintText;
	private Paint mPaintFooter;
	private int mTextColor;
	private int mSelectedColor;
	private boolean mSelectedBold;
	/** Smallest gap between two titles. */
	private float mTitlePadding;
	/** Gap between a neighbour's title and the edge it is held at. */
	private float mClipPadding;
	private float mFooterLineHeight;
	private int mCurrentScroll;

	public TitleFlowIndicator(Context context) {
		this(context, null);
	}

	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = getResources().getDisplayMetrics().density;
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleFlowIndicator);
		mTextColor = a.getColor(R.styleable.TitleFlowIndicator_textColor, 0xFFAAAAAA);
		mSelectedColor = a.getColor(R.styleable.TitleFlowIndicator_selectedColor, 0xFFFFFFFF);
		mSelectedBold = a.getBoolean(R.styleable.TitleFlowIndicator_selectedBold, true);
		mTitlePadding = a.getDimension(R.styleable.TitleFlowIndicator_titlePadding, 10 * density);
		mClipPadding = a.getDimension(R.styleable.TitleFlowIndicator_clipPadding, 0);
		mFooterLineHeight = a.getDimension(R.styleable.TitleFlowIndicator_footerLineHeight,
				2 * density);
		mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintText.setTextSize(a.getDimension(R.styleable.TitleFlowIndicator_textSize,
				15 * density));
		mPaintFooter = new Paint();
		mPaintFooter.setColor(a.getColor(R.styleable.TitleFlowIndicator_footerColor, 0xFFAAAAAA));
		a.recycle();
	}

	public void setTitleProvider(TitleProvider provider) {
		mTitleProvider = provider;
		invalidate();
	}

	public void setTextSize(float textSize) {
		mPaintText.setTextSize(textSize);
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	/**
	 * @param h scroll position, e.g. 1.5 times the width halfway from screen 1 to screen 2
	 */
	public void onScrolled(int h, int v, int oldh, int oldv) {
		mCurrentScroll = h;
		invalidate();
	}

	public void onSwitched(View view, int position) {
		mCurrentScroll = position * getWidth();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = (int) (mPaintText.descent() - mPaintText.ascent() + mFooterLineHeight)
					+ getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth();
		final int count = mTitleProvider == null ? 0 : mTitleProvider.getCount();
		if (width == 0 || count == 0) {
			return;
		}
		// The screen nearest the middle is the current one.
		final int current = Math.max(0, Math.min((mCurrentScroll + width / 2) / width, count - 1));
		final float currentWidth = mPaintText.measureText(mTitleProvider.getTitle(current));
		final float currentLeft = current * width - mCurrentScroll + (width - currentWidth) / 2;
		// The titles are centred in the height above the footer line.
		final float bottom = getHeight() - getPaddingBottom();
		final float textHeight = mPaintText.descent() - mPaintText.ascent();
		final float baseline = (getPaddingTop() + bottom - mFooterLineHeight - textHeight) / 2
				- mPaintText.ascent();

		for (int i = Math.max(current - 1, 0); i <= Math.min(current + 1, count - 1); i++) {
			final String title = mTitleProvider.getTitle(i);
			final float titleWidth = mPaintText.measureText(title);
			float left = currentLeft;
			// Neighbours are held at the edges but give way to the current title.
			if (i < current) {
				left = Math.min(mClipPadding, currentLeft - mTitlePadding - titleWidth);
			} else if (i > current) {
				left = Math.max(width - mClipPadding - titleWidth,
						currentLeft + currentWidth + mTitlePadding);
			}
			mPaintText.setColor(i == current ? mSelectedColor : mTextColor);
			mPaintText.setFakeBoldText(i == current && mSelectedBold);
			canvas.drawText(title, left, baseline, mPaintText);
		}
		canvas.drawRect(0, bottom - mFooterLineHeight, width, bottom, mPaintFooter);
	}
}
