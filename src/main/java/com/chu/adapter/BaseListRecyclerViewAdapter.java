package com.chu.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chu.adapter.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list; holders come from {@link #getViewHolder(int)} and report clicks
 * inside items to the item-child listener.
 */
public abstract class BaseListRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder<T>>
        implements IListAdapter<T> {
    protected Context context;
    /** The RecyclerView a holder is being made for; set before {@link #getViewHolder(int)} runs. */
    protected ViewGroup parent;
    private List<T> list = new ArrayList<>();
    private OnItemChildViewClickListener onItemChildViewClickListener;
    private final OnItemChildViewClickListener dispatcher = (view, position, type, data) -> {
        if (onItemChildViewClickListener != null) {
            onItemChildViewClickListener.onItemChildViewClick(view, position, type, data);
        }
    };

    public BaseListRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    protected abstract BaseRecyclerViewHolder<T> getViewHolder(int viewType);

    @NonNull
    @Override
    public BaseRecyclerViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.parent = parent;
        return getViewHolder(viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder<T> holder, int position) {
        holder.bind(getItem(position), dispatcher);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** The item at position, or null when there is none. */
    public T getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public List<T> getList() {
        return list;
    }

    /** Keeps a copy of the given items (none for null). */
    @Override
    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public void addList(List<T> list) {
        if (list != null) {
            this.list.addAll(list);
        }
    }

    public void remove(int position) {
        if (position >= 0 && position < list.size()) {
            list.remove(position);
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener listener) {
        onItemChildViewClickListener = listener;
    }
}
