/*
 * A search field with a button, inflated from widget_search_box, where pressing the button hides
 * the soft keyboard and then reports the search as an editor "done" action. The same
 * OnEditorActionListener is given to the EditText and kept in a field, so a keyboard action and a
 * button press reach one handler through the same call. setOnEditorActionListener must be called
 * before the button can be pressed.
 */
package com.draratia.comic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratia.comic.R;

public class SearchBox extends LinearLayout
{
	private EditText mSearchText;
	private ImageButton mSearchButton;
	private TextView.OnEditorActionListener mOnEditorActionListener;

	public SearchBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_search_box, this, true);

		mSearchText = (EditText) findViewById(R.id.editTextSearch);
		mSearchButton = (ImageButton) findViewById(R.id.imageSearchButton);

		// The handler uses mOnEditorActionListener without a null check, so the listener must be
		// set before the first button click.
		mSearchButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding the keyboard first keeps it from covering results once the listener runs.
				imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
				// Passing IME_ACTION_DONE and a null KeyEvent makes a button press look like the
				// keyboard's done action; the listener's return value is ignored here.
				mOnEditorActionListener.onEditorAction(mSearchText, EditorInfo.IME_ACTION_DONE, null);
			}
		});
	}

	public void setText(int resourceId)
	{
		mSearchText.setText(resourceId);
	}

	public void setText(String text)
	{
		mSearchText.setText(text);
	}

	/**
	 * Stores the listener for the button and also attaches it to the EditText, so both entry paths
	 * share one handler.
	 */
	public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) 
	{
		mOnEditorActionListener = onEditorActionListener;
		mSearchText.setOnEditorActionListener(onEditorActionListener);
	}

	/**
	 * Returns the current contents as a String; an empty field yields an empty string.
	 */
	public String getText()
	{
		return mSearchText.getText().toString();
	}
}
