/*
 * Helpers for selectable text: one makes a TextView selectable with a custom action-mode callback
 * while keeping the movement method it already had, and the other sends a broadcast whose action
 * string is read from resources. Neither helper keeps any state.
 */
package com.xh.dict.mutual;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.method.MovementMethod;
import android.widget.TextView;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 描述： 自定义 选中工具类
 */

public class CustomSelectionUtils {

    /**
     * 给文本添加ActionModel回调
     */
    public static void setActionModelCallBack(TextView textView) {
        AppMethodBeat.i(23515);
        // A null view is ignored and nothing changes.
        if (null == textView) {
            AppMethodBeat.o(23515);
            return;
        }
        //textview默认事件(点击自动打开、展示url内容)或者隐藏事件movement
        MovementMethod tempMethod = textView.getMovementMethod();
        textView.setTextIsSelectable(true);
        //添加选中动作监听
        textView.setCustomSelectionActionModeCallback(new SimpleActionModeCallBack(textView, textView.getContext()));
        //恢复自动事件监听
        if (null != tempMethod) {
            textView.setMovementMethod(tempMethod);
        }
        AppMethodBeat.o(23515);
    }

    /**
     * 发送广播
     */
    public static void sendCancelBrodCastReceiver(Context context) {
        AppMethodBeat.i(23518);
        Resources resource = context.getResources();
        // The action string comes from this module's resources, and the intent is sent with no
        // extras; context must be non-null.
        String pkgName = resource.getString(R.string.mutual_dict_auto_switch_page_receiver_action);
        Intent intent = new Intent(pkgName);
        context.sendBroadcast(intent);
        AppMethodBeat.o(23518);
    }
}
