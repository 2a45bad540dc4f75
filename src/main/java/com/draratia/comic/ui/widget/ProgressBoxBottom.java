/*
 * A LinearLayout that inflates box_progress_bottom into itself and lets callers set its title from
 * a string resource. It has only the attribute-set constructor, so code must pass attributes (or
 * null) to build it.
 */
package com.draratia.comic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratia.comic.R;

public class ProgressBoxBottom extends LinearLayout{

	private TextView textTitle;

	public ProgressBoxBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.box_progress_bottom, this, true);

		textTitle = (TextView) findViewById(R.id.textTitle);
	}

	public void setTitle(int resourceId) {
		textTitle.setText(resourceId);
	}
}
