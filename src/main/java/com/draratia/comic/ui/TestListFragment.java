/*
 * Fills the endless list with comic names and favorite flags from ComicWebParser, one
 * ComicListItem per name. isExpandable keeps its false default, so only the initial load runs and
 * no page or footer is added.
 */
package com.draratia.comic.ui;

import android.view.View;
import android.view.ViewGroup;

import com.draratia.comic.parser.ComicWebParser;
import com.draratia.comic.ui.item.ComicListItem;

public class TestListFragment extends BaseEndlessListFragment {
    
    @Override
    protected View getItemView(Object dataObject, int position,
            View convertView, ViewGroup parent) {
        
        ComicWebParser.ComicListDataObject object = (ComicWebParser.ComicListDataObject) dataObject; 
        
        ComicListItem item; 
        // The base adapter never passes its footer here, so a recycled view is a row this method
        // made earlier.
        if (convertView != null) {
            item = (ComicListItem) convertView;
            item.setOnCheckedChangeListener(null);
        } else {
            item = new ComicListItem(getActivity());
        }
         
        item.setTitle(object.comicNameArray.get(position));
        // isFavorite must have an entry for every index of comicNameArray, whose size gives the
        // count.
        item.setChecked(object.isFavorite.get(position).booleanValue());
        
       return item;
    }

    @Override
    protected int getItemCount(Object dataObject) {
        ComicWebParser.ComicListDataObject object = (ComicWebParser.ComicListDataObject) dataObject; 
        return object.comicNameArray.size();
    }

    @Override
    protected Object onObtainData() {
        // Runs on the loader thread; a null result shows the base class's retry box.
        return ComicWebParser.getComicListData(0, 0);
    }
    
    
}
