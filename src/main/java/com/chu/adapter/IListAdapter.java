package com.chu.adapter;

import android.view.View;

import java.util.List;

/** A list adapter the refresh controller can fill: replace its data or append a page. */
public interface IListAdapter<T> {

    /** A click inside an item: the clicked view, the item's position, what was clicked, and extra data. */
    interface OnItemChildViewClickListener {
        void onItemChildViewClick(View view, int position, int type, Object data);
    }

    List<T> getList();

    void setList(List<T> list);

    void addList(List<T> list);
}
