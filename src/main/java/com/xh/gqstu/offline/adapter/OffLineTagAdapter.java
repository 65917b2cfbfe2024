/*
 * A generic tag adapter that keeps its own list and shows each item in a single TextView. Data
 * enters only through addAll or clearAndAddAll, and both end in notifyDataSetChanged. getView
 * writes text only for String items.
 */
package com.xh.gqstu.offline.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.gqstu.R;

import java.util.ArrayList;
import java.util.List;

public class OffLineTagAdapter<T> extends BaseAdapter {
    
    /**
     * Final and owned by the adapter; the elements of callers' lists are added to it, but the
     * callers' lists themselves are not kept.
     */
    private final List<T> mDataList;
    
    public OffLineTagAdapter() {
        AppMethodBeat.i(2);
        mDataList = new ArrayList<>();
        AppMethodBeat.o(2);
    }
    
    @Override
    public int getCount() {
        AppMethodBeat.i(4);
        int size = mDataList.size();
        AppMethodBeat.o(4);
        return size;
    }
    
    @Override
    public Object getItem(int position) {
        AppMethodBeat.i(5);
        T t = mDataList.get(position);
        AppMethodBeat.o(5);
        return t;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppMethodBeat.i(6);
        TagViewHolder holder;
        if (convertView == null) {
            // The inflater takes the parent's context because this adapter holds none.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_off_line_tag, parent, false);
            holder = new TagViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        T t = mDataList.get(position);
        // An item that is not a String leaves the TextView as it is.
        if (t instanceof String) {
            if (holder.mTvTag != null) {
                holder.mTvTag.setText((String) t);
            }
        }
        
        AppMethodBeat.o(6);
        return convertView;
    }
    
    
    public void addAll(List<T> list) {
        AppMethodBeat.i(9);
        // A null list makes ArrayList.addAll throw before any notification.
        mDataList.addAll(list);
        notifyDataSetChanged();
        AppMethodBeat.o(9);
    }
    
    public void clearAndAddAll(List<T> list) {
        AppMethodBeat.i(10);
        // Clearing first and then calling addAll replaces the data with a single
        // notifyDataSetChanged.
        mDataList.clear();
        addAll(list);
        AppMethodBeat.o(10);
    }
    
    static class TagViewHolder {
        TextView mTvTag;
        
        TagViewHolder(View view) {
            AppMethodBeat.i(1);
            mTvTag = view.findViewById(R.id.tv_off_tag);
            AppMethodBeat.o(1);
        }
    }
}
