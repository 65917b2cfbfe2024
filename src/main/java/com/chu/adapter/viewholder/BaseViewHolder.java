package com.chu.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.chu.adapter.IListAdapter;

/** Holder of one ListView row built from {@link #layoutId()}; initView and initListener run when it is built. */
public abstract class BaseViewHolder<T> {
    protected Context context;
    protected View rootView;
    private int position;
    private IListAdapter.OnItemChildViewClickListener onItemChildViewClickListener;

    public BaseViewHolder(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(layoutId(), null);
        rootView.setTag(this);
        initView();
        initListener();
    }

    protected abstract int layoutId();

    protected void initView() {
    }

    protected void initListener() {
    }

    protected abstract void update(T data);

    /** Called by the adapter to show the row at position; returns the row's view. */
    public View bind(int position, T data, IListAdapter.OnItemChildViewClickListener listener) {
        this.position = position;
        onItemChildViewClickListener = listener;
        update(data);
        return rootView;
    }

    protected void onItemChildViewClick(View view, int type) {
        if (onItemChildViewClickListener != null) {
            onItemChildViewClickListener.onItemChildViewClick(view, position, type, null);
        }
    }
}
