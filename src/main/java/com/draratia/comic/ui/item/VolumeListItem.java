/*
 * Builds a volume row with a checkbox, a title and a last-read-page line. The caller wires its own
 * checkbox listener directly and sets the text and checked state for each volume shown.
 */
package com.draratia.comic.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draratia.comic.R;

public class VolumeListItem extends FrameLayout {

    private CheckBox checkBox;
    private TextView textTitle,textPage;
    /**
     * The context is kept so that setPage can look up the localized label.
     */
    private Context mContext;
    
    public VolumeListItem(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.list_item_volume, this, true);
        checkBox = (CheckBox)findViewById(R.id.listItemCheckBox);
        textTitle = (TextView)findViewById(R.id.listItemTitle);
        textPage = (TextView)findViewById(R.id.listItemPageTxt);
    }
    
    public void setListener(CompoundButton.OnCheckedChangeListener l) {
        checkBox.setOnCheckedChangeListener(l);
    }
    
    public void setTitle(String title) {
        textTitle.setText(title);
    }
    
    /**
     * Joins the localized label, a colon and the number; for page 12 the text reads "<label>: 12".
     */
    public void setPage(int page) {
        CharSequence txt = mContext.getText(R.string.last_read_page);
        textPage.setText(txt + ": " + page);
    }
    
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }
}
