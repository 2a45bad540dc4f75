/*
 * A LinearLayout that inflates list_item_comic into itself and shows a title through its
 * listItemTitle text view, set from a string or a resource id. It also stores an
 * InternetErrorBoxEventListener that callers can set and read back.
 */
package com.draratia.comic.deprecated;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratia.comic.R;

@Deprecated
public class ListItemComic extends LinearLayout {
	private TextView textTitle;
	private InternetErrorBoxEventListener listener;
	
	public ListItemComic(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attaching to this view makes the layout's children its own, so findViewById below can
		// find the title.
		LayoutInflater.from(context).inflate(R.layout.list_item_comic, this, true);
		
		textTitle = (TextView) findViewById(R.id.listItemTitle);
	}
	
    public ListItemComic(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.list_item_comic, this, true);
        
		textTitle = (TextView) findViewById(R.id.listItemTitle);
	}
	
	public interface InternetErrorBoxEventListener {
		public void onCancel();
		public void onRetry();
	}
	
	public InternetErrorBoxEventListener getListener() {
		return this.listener;
	}
	
	public void setListener(InternetErrorBoxEventListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The int is taken as a string resource id, not as a number to display.
	 */
	public void setTitle(int id) {
		textTitle.setText(id);
	}
	public void setTitle(String t) {
		textTitle.setText(t);
	}
}
