/*
 * A LinearLayout that inflates box_retry_cancel and turns clicks on its retry and cancel buttons
 * into onRetry and onCancel calls on one settable listener. Each click handler reads the listener
 * field when the click happens, so the listener can be set, replaced or cleared at any time after
 * construction. Both constructors repeat the same inflation and wiring, and a click with no
 * listener set does nothing.
 */
package com.draratia.comic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratia.comic.R;

public class RetryCancelBox extends LinearLayout{

	private Button buttonRetry;
	private Button buttonCancel;
	private TextView textTitle;

	/**
	 * Null by default; the button handlers check for null, so clicks before setListener are
	 * ignored.
	 */
	private InternetErrorBoxEventListener listener;

	public RetryCancelBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.box_retry_cancel, this, true);

		buttonRetry = (Button) findViewById(R.id.buttonRetry);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		textTitle = (TextView) findViewById(R.id.textTitle);

		// The anonymous handler reads the outer field rather than a copy, so a later setListener
		// takes effect on the next click.
		buttonRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRetry();
				}
			}
		});

		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

	}

	/**
	 * Duplicates the attribute constructor's setup; a change to one constructor's wiring must be
	 * made in both.
	 */
	public RetryCancelBox(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.box_retry_cancel, this, true);

		buttonRetry = (Button) findViewById(R.id.buttonRetry);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		textTitle = (TextView) findViewById(R.id.textTitle);

		buttonRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRetry();
				}
			}
		});

		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

	}

	public InternetErrorBoxEventListener getListener() {
		return listener;
	}

	public void setListener(InternetErrorBoxEventListener listener) {
		this.listener = listener;
	}

	public void setTitle(int resourceId) {
		textTitle.setText(resourceId);
	}

	/**
	 * Callback pair for the two buttons; each method runs on the thread that delivers the click.
	 */
	public interface InternetErrorBoxEventListener {
		public void onRetry();
		public void onCancel();
	}
}
