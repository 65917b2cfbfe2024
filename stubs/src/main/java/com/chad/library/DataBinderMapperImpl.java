/*
 * Stand-in for the data-binding mapper that BaseRecyclerViewAdapterHelper's build generates when data binding
 * is on in it. The served 3.0.14 AAR does not carry one; the library binds no layouts of its own, so the mapper
 * maps nothing. Written here from the app's call (com.xh.gqstu.DataBinderMapperImpl.collectDependencies).
 */
package com.chad.library;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
