/*
 * A LinearLayout that inflates the box_progress layout into itself and exposes one setter for the
 * title TextView found there. Both constructors do the same inflation, so the box works whether it
 * is declared in XML or created in code.
 */
package com.draratia.comic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratia.comic.R;

public class ProgressBox extends LinearLayout{

	private TextView textTitle;

	public ProgressBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this with attachToRoot true puts the layout's children under this LinearLayout,
		// so the findViewById below searches them.
		inflater.inflate(R.layout.box_progress, this, true);

		textTitle = (TextView) findViewById(R.id.textTitle);
	}

	public ProgressBox(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.box_progress, this, true);

		textTitle = (TextView) findViewById(R.id.textTitle);
	}

	public void setTitle(int resourceId) {
		textTitle.setText(resourceId);
	}
}
