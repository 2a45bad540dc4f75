/*
 * Flattens a two-level group and child structure into one ListView row sequence. ExpandableAdapter
 * asks a subclass for group and child counts, and getCount builds two lookup arrays that map each
 * flat position to its group and child index. getView reads those arrays to call getGroupView or
 * getChildView, so getCount must run before getView reads a position. The view registers itself as
 * item click and long-click listener and installs a fixed sample adapter when constructed.
 */
package com.draratia.comic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A listview that can build a simple expandable list
 */
public class BaseExpandableListView extends ListView
        implements  AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {

    public BaseExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseExpandableListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        // Sample adapter with 5 groups of 3 children each, which getCount flattens into 5 + 15 =
        // 20 rows labelled by group and child index.
        ExpandableAdapter adapter = new ExpandableAdapter() {
            @Override
            public int getChildCount(int group) {
                return 3;
            }

            @Override
            public int getGroupCount() {
                return 5;
            }

            @Override
            public View getGroupView(int group, View v, ViewGroup parent) {
                TextView tv = (TextView) LayoutInflater.from(getContext())
                            .inflate(android.R.layout.simple_list_item_1, null);
                tv.setText("Group " + group);
                return tv;
            }

            @Override
            public View getChildView(int group, int position, View convertView,
                    ViewGroup parent) {
                 TextView tv = (TextView) LayoutInflater.from(getContext())
                         .inflate(android.R.layout.simple_list_item_1, null);
                tv.setText("Child " + position + " at " + group);
                return tv;
            }
        };
        setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {

        return false;
    }

    /**
     * Base adapter that can handle groups even though the ListView knows
     * nothing about groups.
     */
    public static abstract class ExpandableAdapter extends BaseAdapter {
        /**
         * Cached by getCount from the subclass counts; getView reads these arrays without querying
         * the subclass again.
         */
        private int mGroupCount;
        private int[] mChildCount;
        /**
         * For each flat position, holds the group index for a group row, or the negated group
         * index for a child row.
         */
        private int[] mGroupMap;
        /**
         * For each flat position, holds -1 for a group row, otherwise the child's index within its
         * group.
         */
        private int[] mChildPosMap;

        public abstract int getGroupCount();
        public abstract int getChildCount(int groupNum);
        public abstract View getGroupView(int groupNum, View convertView,
            ViewGroup parent);
        public abstract View getChildView(int groupNum, int childNum,
            View convertView, ViewGroup parent);

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            /** Count all second level itemview, include first level itemview and its second level itemview */

            int j, k;
            int count = 0;
            // Queries the subclass and rebuilds all four cached fields on every call, so the total
            // is the sum of child counts plus one header row per group.
            mGroupCount = getGroupCount();
            mChildCount = new int[mGroupCount];
            for (j = 0; j < mGroupCount; j++) {
                mChildCount[j] = getChildCount(j);
                count += mChildCount[j];
            }
            count += mGroupCount;

            mGroupMap = new int[count];
            mChildPosMap = new int[count];
            k = 0;
            // Each group contributes its header row followed by its children. With 5 groups of 3,
            // positions 0, 4, 8, 12 and 16 are headers, and position 5 maps to group -1, child 0.
            for (j = 0; j < mGroupCount; j++) {
                mChildPosMap[k] = -1; // This one is a group.
                mGroupMap[k++] = j;
                for (int i = 0; i < mChildCount[j]; i++) {
                    mChildPosMap[k] = i;
                    mGroupMap[k++] = -j; //Mark map as child by minus sign
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positive values are group headers. Group 0 negated is still 0, so its header is
            // recognised only by being position 0; its children at positions 1 to 3 also hold 0
            // and go to getChildView with group 0.
            int group = mGroupMap[position];
            if (group > 0 || position == 0)
                return getGroupView(group, convertView, parent);
            else
                return getChildView(-group, mChildPosMap[position],
                        convertView, parent);
        }
    }
}
