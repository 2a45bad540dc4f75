/*
 * A title strip for the three home screens, with a dark background, white text and fixed titles
 * for positions 0 to 2 in the order favorites, bookshelf, online. onScroll converts the
 * workspace's fractional screen position into a pixel offset and passes it on to onScrolled.
 */
package com.draratia.comic.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.draratia.comic.R;
import com.draratia.widget.TitleFlowIndicator;

public class HomeTitleFlowIndicator extends TitleFlowIndicator {
	private static final int COLOR_BACKGROUND = 0xFF222222;

	public HomeTitleFlowIndicator(Context context) {
		super(context);
		init(context);
	}

	public HomeTitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(COLOR_BACKGROUND);
		setTextSize(context.getResources().getDimension(
				R.dimen.text_main_title_flow));
		setTextColor(Color.WHITE);

		setTitleProvider(new TitleFlowIndicator.TitleProvider() {
			@Override
			public String getTitle(int position) {
				String title = "";
				// A position outside 0 to 2 matches no case, so its title is just the two padding
				// spaces.
				switch (position) {
				case 0:
					title = getResources().getString(R.string.myfavorite);
					break;
				case 1:
					title = getResources().getString(R.string.mybookshelf);
					break;
				case 2:
					title = getResources().getString(R.string.browseonline);
					break;
				}
				// Pad the title with a space on each side.
				title = " " + title + " ";
				return title;
			}

			@Override
			public int getCount() {
				// The count is fixed at 3, matching the three screens the workspace adds.
				return 3;
			}
		});
	}

	public void onScroll(float screenFraction) {
		// The fraction is scaled by this view's width, so a width of 480 and a fraction of 1.5
		// give 720. The cast truncates any fractional pixel.
		int scrollX = (int) (getWidth() * screenFraction);
		// We don't care about scrollY, just leave it as 0.
		onScrolled(scrollX, 0, 0, 0);
	}
}
