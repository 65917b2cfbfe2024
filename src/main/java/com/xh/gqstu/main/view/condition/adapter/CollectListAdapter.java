/*
 * Binds collect categories to the rows of a base list dialog. The adapter creates one
 * ListViewHolder per request. Each holder finds its three views once in initView and wires a
 * row-wide click in initListener. update then fills the views from a CollectCategoryBean: the
 * category name, the question count and the checked state. The row shows selection only through
 * the bean's checked flag.
 */
package com.xh.gqstu.main.view.condition.adapter;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chu.adapter.BaseListViewAdapter;
import com.chu.adapter.viewholder.BaseViewHolder;
import com.paints.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.networkapi.response.CollectCategoryBean;
import com.xh.common.utils.ResourceUtils;

public class CollectListAdapter extends BaseListViewAdapter<CollectCategoryBean> {
    public CollectListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder<CollectCategoryBean> getViewHolder(int position) {
        AppMethodBeat.i(16);
        // The position is not used, and every call returns a fresh holder.
        ListViewHolder listViewHolder = new ListViewHolder(context);
        AppMethodBeat.o(16);
        return listViewHolder;
    }

    static class ListViewHolder extends BaseViewHolder<CollectCategoryBean> {
        TextView contentText;
        TextView sortNum;
        RadioButton radioButton;

        public ListViewHolder(Context context) {
            super(context);
        }

        @Override
        protected int layoutId() {
            return com.xh.gqstu.R.layout.item_dialog_base_list;
        }

        @Override
        protected void initView() {
            AppMethodBeat.i(11);
            super.initView();
            contentText = rootView.findViewById(R.id.contentText);
            sortNum = rootView.findViewById(com.xh.gqstu.R.id.sortNum);
            radioButton = rootView.findViewById(com.xh.gqstu.R.id.radioButton);
            // The radio button cannot take taps itself, so a tap anywhere on the row reaches the
            // root listener. The button only mirrors the isChecked value that update sets.
            radioButton.setClickable(false);
            AppMethodBeat.o(11);
        }

        @Override
        protected void initListener() {
            AppMethodBeat.i(15);
            super.initListener();
            rootView.setOnClickListener(v -> {
                AppMethodBeat.i(24);
                // 11 is the child-view code passed on for a tap on the row.
                onItemChildViewClick(v, 11);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppMethodBeat.o(24);
            });
            AppMethodBeat.o(15);
        }

        @Override
        protected void update(CollectCategoryBean data) {
            AppMethodBeat.i(20);
            // The text color is set again on every update, so a reused holder always shows this
            // color.
            contentText.setTextColor(ResourceUtils.getColor(context, com.xh.gqstu.R.color.color_333333));
            sortNum.setText(String.valueOf(data.getQuestionCount()));
            contentText.setText(data.getCategoryName());
            radioButton.setChecked(data.isChecked());
            AppMethodBeat.o(20);
        }
    }
}
