package com.xh.common.widget.tagflowlayout;

import android.view.View;

import java.util.List;

/**
 * Adapter of a {@link TagFlowLayout}. It keeps the caller's live list: change the list, then call
 * {@link TagFlowLayout#onChanged()}.
 */
public abstract class AbstractTagAdapter<T> {

    private final List<T> mTagDatas;

    public AbstractTagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
