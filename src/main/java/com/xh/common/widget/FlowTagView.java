/*
 * Builds one tag view per adapter item inside a FlowLayout and keeps the selected positions in
 * mSelected, the state that subclasses share. setAdapter registers an observer, so any adapter
 * change rebuilds every tag and re-reads the selection from the fresh views. onTagClick applies
 * the check mode, sorts the selection, pushes it to each child's selected flag and reports a copy
 * to the listener.
 */
package com.xh.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.xh.common.widget.tagflowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wrapping row of tags made by a {@link ListAdapter}; redrawn whenever the adapter notifies a change.
 * A tag the adapter returns selected starts selected. Check modes: 0 tags are not clickable,
 * 1 single choice, 2 multiple choice (optionally limited by setMaxCount), 3 single choice that a
 * second tap clears. A selected tag shows through {@link View#setSelected(boolean)}.
 */
public class FlowTagView extends FlowLayout {

    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;
    public static final int FLOW_TAG_CHECKED_SINGLE_CANCELABLE = 3;

    public interface OnTagSelectListener {
        /** selectedList: the selected adapter positions, ascending. */
        void onItemSelect(FlowTagView parent, List<Integer> selectedList);
    }

    protected int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
    /**
     * Selected adapter positions: sorted ascending after each click that changes them, and rebuilt
     * from the views on every reload.
     */
    protected final List<Integer> mSelected = new ArrayList<>();
    private ListAdapter mAdapter;
    private boolean mUseMaxCount;
    private int mMaxCount;
    private OnTagSelectListener mOnTagSelectListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }

        @Override
        public void onInvalidated() {
            reloadData();
        }
    };

    public FlowTagView(Context context) {
        super(context);
    }

    public FlowTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this view.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        reloadData();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setmTagCheckMode(int mode) {
        mTagCheckMode = mode;
        // Reloading reattaches click listeners, which mode 0 leaves off, so a mode change takes
        // effect on the existing tags.
        reloadData();
    }

    /**
     * The limit is checked only in multiple choice, and only when a tag is being added.
     */
    public void setUseMaxCount(boolean useMaxCount) {
        mUseMaxCount = useMaxCount;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        mOnTagSelectListener = listener;
    }

    private void reloadData() {
        // Any selection made by clicks is dropped; the new views' own selected state decides it.
        removeAllViews();
        mSelected.clear();
        if (mAdapter == null) return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // No view is recycled, because convertView is always null.
            View child = mAdapter.getView(i, null, this);
            // A tag counts as selected if it or any of its descendants reports selected.
            if (isSelectedDeep(child)) mSelected.add(i);
            if (mTagCheckMode != FLOW_TAG_CHECKED_NONE) {
                child.setOnClickListener(v -> onTagClick(position));
            }
            addView(child);
        }
    }

    protected void onTagClick(int position) {
        boolean selected = mSelected.contains(position);
        switch (mTagCheckMode) {
            case FLOW_TAG_CHECKED_SINGLE:
                // Tapping the already selected tag in single mode changes nothing and reports
                // nothing.
                if (selected) return;
                mSelected.clear();
                mSelected.add(position);
                break;
            case FLOW_TAG_CHECKED_SINGLE_CANCELABLE:
                mSelected.clear();
                if (!selected) mSelected.add(position);
                break;
            case FLOW_TAG_CHECKED_MULTI:
                if (selected) {
                    mSelected.remove(Integer.valueOf(position));
                } else {
                    // Example: with a max count of 3 and three tags selected, a tap on a fourth
                    // tag is ignored and the listener is not notified; deselecting still works.
                    if (mUseMaxCount && mSelected.size() >= mMaxCount) return;
                    mSelected.add(position);
                }
                break;
            default:
                return;
        }
        Collections.sort(mSelected);
        // Child index equals adapter position because reloadData adds one child per item, in
        // order.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(mSelected.contains(i));
        }
        if (mOnTagSelectListener != null) {
            // The listener gets a copy, so it cannot alter mSelected.
            mOnTagSelectListener.onItemSelect(this, new ArrayList<>(mSelected));
        }
    }

    private static boolean isSelectedDeep(View view) {
        if (view.isSelected()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isSelectedDeep(group.getChildAt(i))) return true;
            }
        }
        return false;
    }
}
