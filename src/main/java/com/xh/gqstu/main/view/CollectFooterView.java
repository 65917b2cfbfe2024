/*
 * A tappable footer for a list dialog. It inflates the shared footer layout, and a tap anywhere on
 * its root view is reported as a child-view click with the code 99 and then passed to SensorsData
 * click tracking.
 */
package com.xh.gqstu.main.view;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.base.BaseFrameLayout;
import com.xh.gqstu.R;

/**
 * 收藏题目
 */

public class CollectFooterView extends BaseFrameLayout {

    public CollectFooterView(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.item_dialog_base_list_footer;
    }

    @Override
    protected void initListener() {
        AppMethodBeat.i(14);
        super.initListener();
        rootView.setOnClickListener(v -> {
            AppMethodBeat.i(21);
            onChildViewClick(v, 99);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            AppMethodBeat.o(21);
        });
        AppMethodBeat.o(14);
    }
}
