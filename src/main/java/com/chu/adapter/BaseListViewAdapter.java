/*
 * ListView adapter that keeps its own copy of the items and builds rows through getViewHolder.
 * getView reuses the holder stored on a recycled row, binds the item and the shared dispatcher to
 * it, and returns that holder's root view. The dispatcher reads the listener field at click time,
 * so a listener set after binding still gets clicks.
 */
package com.chu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chu.adapter.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/** ListView adapter over a list; rows come from {@link #getViewHolder(int)} and report clicks to the item-child listener. */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {
    protected Context context;
    private List<T> list = new ArrayList<>();
    private IListAdapter.OnItemChildViewClickListener onItemChildViewClickListener;
    private final IListAdapter.OnItemChildViewClickListener dispatcher = (view, position, type, data) -> {
        if (onItemChildViewClickListener != null) {
            onItemChildViewClickListener.onItemChildViewClick(view, position, type, data);
        }
    };

    public BaseListViewAdapter(Context context) {
        this.context = context;
    }

    protected abstract BaseViewHolder<T> getViewHolder(int position);

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        // Unlike the RecyclerView adapter, this has no range check: a position outside the list
        // throws IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder as its tag, which the BaseViewHolder constructor sets.
        // getViewHolder receives the position, not a view type.
        BaseViewHolder<T> holder = convertView == null ? getViewHolder(position) : (BaseViewHolder<T>) convertView.getTag();
        return holder.bind(position, getItem(position), dispatcher);
    }

    public void setOnItemChildViewClickListener(IListAdapter.OnItemChildViewClickListener listener) {
        onItemChildViewClickListener = listener;
    }
}
