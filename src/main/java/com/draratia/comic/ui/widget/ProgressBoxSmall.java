/*
 * A LinearLayout that inflates component_progress_small into itself and keeps its textTitle view
 * so callers can set the title from a string resource. Both constructors perform identical setup
 * for XML and in-code creation.
 */
package com.draratia.comic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratia.comic.R;

public class ProgressBoxSmall extends LinearLayout{

	private TextView textTitle;

	public ProgressBoxSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The inflated layout must contain a view with id textTitle, or textTitle stays null and
		// setTitle will throw.
		inflater.inflate(R.layout.component_progress_small, this, true);

		textTitle = (TextView) findViewById(R.id.textTitle);
	}

	public ProgressBoxSmall(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.component_progress_small, this, true);

		textTitle = (TextView) findViewById(R.id.textTitle);
	}

	public void setTitle(int resourceId) {
		textTitle.setText(resourceId);
	}
}
