package com.draratia.comic.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** 
 * This is a listview that has an empty view when there aren't items 
 */
public abstract class EmptyHandledListView extends SimpleBaseListView {

    public interface OnEmptyViewClickListener {

        public void onEmptyViewClick();
    }

    private boolean mIsEmpty;
    private OnEmptyViewClickListener mListener;

    public EmptyHandledListView(Context context) {
        super(context);
        // The list counts as empty until getItemCount has been called once.
        mIsEmpty = true;
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void onItemClick(int position) {
        // While empty, the only row is the placeholder, so any click goes to the empty-view
        // handler.
        if (!mIsEmpty) {
            onValidItemClick(position);
        } else {
            onEmptyViewClick();
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        if (!mIsEmpty) {
            return onValidItemLongClick(position);
        } else {
            // Long presses on the placeholder are never consumed.
            return false;
        }
    }

    /**
     * A count of zero or less still reports one row so the empty view can be shown. This call also
     * refreshes mIsEmpty, which the click and view methods read.
     */
    @Override
    protected int getItemCount() {
        int count = getValidItemCount();
        if (count <= 0) {
            count = 1;
            mIsEmpty = true;
        } else {
            mIsEmpty = false;
        }
        return count;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Only row 0 can be the placeholder, because an empty list reports exactly one row.
        if (mIsEmpty && position == 0) {
            view = getEmptyItemView(convertView, parent);
        } else {
            view = getValidItemView(position, convertView, parent);
        }
        return view;
    }

    /**
     * subclass need to writes the code when the item was clicked
     * @param position
     */
    public void onValidItemClick(int position) {
    }

    /**
     * subclass need to writes the code when the item was long clicked
     * @param position
     * @return
     */
    public boolean onValidItemLongClick(int position) {
        return false;
    }

    /**
     * Called when the user clicks the empty view
     */
    public void onEmptyViewClick() {
        if (mListener != null) {
            mListener.onEmptyViewClick();
        }
    }

    /**
     * Get a valid item view
     *
     * @param position
     * @param convertView
     * @param parent
     */
    protected abstract View getValidItemView(int position, View convertView,
            ViewGroup parent);

    /**
     * Get an empty view
     *
     * @param convertView
     * @param parent
     */
    protected abstract View getEmptyItemView(View convertView, ViewGroup parent);

    /**
     * Get valid item count
     *
     */
    protected abstract int getValidItemCount();

    /**
     * Register an empty view click listener
     *
     */
    public void setOnEmptyViewClickListener(OnEmptyViewClickListener listener) {
        mListener = listener;
    }

}
