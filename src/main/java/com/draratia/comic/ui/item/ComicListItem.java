/*
 * Builds one favorite-toggle row: a checkbox beside a title, inflated into this layout. Each time
 * the checkbox changes, the row reports its stored position and the new checked state to a
 * ComicListItemListener. A caller can instead pass its own checkbox listener through
 * setOnCheckedChangeListener, which takes the row's place as the checkbox's single listener.
 */
package com.draratia.comic.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratia.comic.R;

/**
 * The row is its own checkbox listener until setOnCheckedChangeListener installs another one.
 */
public class ComicListItem extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    
    private CheckBox mCheckBox;
    private TextView mTextTitle;
    private int mPosition;
    private ComicListItemListener mListener;
    
    public interface ComicListItemListener{
        public void onListItemCheckedChanged(int position, boolean isChecked);
    }
    
    public ComicListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.list_item_comic, this, true);
        mCheckBox = (CheckBox)findViewById(R.id.listItemCheckBox);
        mTextTitle = (TextView)findViewById(R.id.listItemTitle);
        mCheckBox.setOnCheckedChangeListener(this);
    }
    
    /**
     * A CompoundButton keeps one listener, so this replaces the row's own listener and mListener
     * stops being notified; passing null silences the checkbox entirely.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
       mCheckBox.setOnCheckedChangeListener(l);
    }

    public void setListener(ComicListItemListener l) {
        mListener = l;
    }
    
    public void setTitle(String title) {
        mTextTitle.setText(title);
    }
    
    public void setChecked(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    /**
     * The position must be updated whenever a recycled row is rebound, or callbacks report the old
     * index.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no listener set, a checked-state change is ignored.
        if (mListener != null) {
            mListener.onListItemCheckedChanged(mPosition, isChecked);
        }
    }
}
