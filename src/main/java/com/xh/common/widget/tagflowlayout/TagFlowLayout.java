package com.xh.common.widget.tagflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A {@link FlowLayout} of selectable tags made by an {@link AbstractTagAdapter}. A tap toggles a tag
 * (a selected tag shows through {@link View#setSelected(boolean)}); with a max count of 1 a tap
 * moves the selection. The click listener runs after the selection has changed.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private AbstractTagAdapter<?> mAdapter;
    /** -1: no limit. */
    private int mSelectedMax = -1;
    private final Set<Integer> mSelectedView = new LinkedHashSet<>();
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(AbstractTagAdapter<?> adapter) {
        mAdapter = adapter;
        onChanged();
    }

    public AbstractTagAdapter<?> getAdapter() {
        return mAdapter;
    }

    public void setMaxSelectCount(int count) {
        if (count > 0 && mSelectedView.size() > count) {
            clearSelection();
        }
        mSelectedMax = count;
    }

    public int getMaxSelectCount() {
        return mSelectedMax;
    }

    public Set<Integer> getSelectedList() {
        return new LinkedHashSet<>(mSelectedView);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /** Rebuilds the tags from the adapter's list; the selection is cleared. */
    public void onChanged() {
        removeAllViews();
        mSelectedView.clear();
        if (mAdapter == null) return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View tag = createTag(mAdapter, i);
            tag.setOnClickListener(v -> onTagClick(position));
            addView(tag);
        }
    }

    /** Selects the tag at position as a tap would (without unselecting it) and tells the listener. */
    public void setSelected(int position) {
        if (position < 0 || position >= getChildCount()) return;
        if (mSelectedView.contains(position)) {
            notifyClick(position);
        } else {
            onTagClick(position);
        }
    }

    private <T> View createTag(AbstractTagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void onTagClick(int position) {
        if (mSelectedView.contains(position)) {
            mSelectedView.remove(position);
            getChildAt(position).setSelected(false);
        } else if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            clearSelection();
            select(position);
        } else if (mSelectedMax <= 0 || mSelectedView.size() < mSelectedMax) {
            select(position);
        }
        notifyClick(position);
    }

    private void select(int position) {
        mSelectedView.add(position);
        getChildAt(position).setSelected(true);
    }

    private void clearSelection() {
        for (Integer i : mSelectedView) {
            View child = getChildAt(i);
            if (child != null) child.setSelected(false);
        }
        mSelectedView.clear();
    }

    private void notifyClick(int position) {
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(getChildAt(position), position, this);
        }
    }
}
