package com.chu.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chu.adapter.IListAdapter;

/**
 * Holder of one item. Built from {@link #layoutId()} (the layout sits in a frame that is the item
 * view) or from a ready item view; initView and initListener run when it is built.
 */
public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {
    protected Context context;
    private IListAdapter.OnItemChildViewClickListener onItemChildViewClickListener;

    public BaseRecyclerViewHolder(Context context) {
        this(context, null);
    }

    public BaseRecyclerViewHolder(Context context, ViewGroup parent) {
        super(new FrameLayout(context));
        this.context = context;
        LayoutInflater.from(context).inflate(layoutId(), (ViewGroup) itemView, true);
        ViewGroup.LayoutParams lp = ((ViewGroup) itemView).getChildAt(0).getLayoutParams();
        // The list's layout manager gets params of its own kind (a FlexboxLayoutManager casts them to FlexItem).
        RecyclerView.LayoutManager manager = parent instanceof RecyclerView ? ((RecyclerView) parent).getLayoutManager() : null;
        RecyclerView.LayoutParams params = manager == null ? new RecyclerView.LayoutParams(0, 0) : manager.generateDefaultLayoutParams();
        params.width = lp.width;
        params.height = lp.height;
        itemView.setLayoutParams(params);
        initView();
        initListener();
    }

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initView();
        initListener();
    }

    protected abstract int layoutId();

    protected void initView() {
    }

    protected void initListener() {
    }

    protected abstract void update(T data);

    /** Called by the adapter to show an item. */
    public void bind(T data, IListAdapter.OnItemChildViewClickListener listener) {
        onItemChildViewClickListener = listener;
        update(data);
    }

    protected void onItemChildViewClick(View view, int type) {
        onItemChildViewClick(view, type, null);
    }

    protected void onItemChildViewClick(View view, int type, Object data) {
        if (onItemChildViewClickListener != null) {
            onItemChildViewClickListener.onItemChildViewClick(view, getAdapterPosition(), type, data);
        }
    }
}
