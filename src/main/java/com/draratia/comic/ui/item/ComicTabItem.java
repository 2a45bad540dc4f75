/*
 * Builds a tab header: it inflates a title layout into itself and uses the tab indicator drawable
 * as its background. Both constructors run the same init, so it works when inflated from XML or
 * created in code.
 */
package com.draratia.comic.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratia.comic.R;

public class ComicTabItem extends LinearLayout {
    
    private TextView textTitle;
    
    public ComicTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ComicTabItem(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tab_item_comic,
                this, true);
        textTitle = (TextView)findViewById(R.id.text);
        // The background is set after inflation, so the whole tab, not just the text, shows the
        // indicator state.
        this.setBackgroundResource(R.drawable.tab_indicator);
    }
    
    public void setTitle(String title) {
        textTitle.setText(title);
    }
    
    /**
     * This overload takes a string resource id, not text; an int passed here is resolved as a
     * resource.
     */
    public void setTitle(int stringId) {
        textTitle.setText(stringId);
    }
}
