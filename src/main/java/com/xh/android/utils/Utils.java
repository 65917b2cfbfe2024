package com.xh.android.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.xh.android.bean.RequestFailBean;

import java.util.List;

public final class Utils {
    private Utils() {
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** The message to show for a failed request: the caller's own, the server's, the tip, or a generic one. */
    public static String getHttpFailedMsg(RequestFailBean bean) {
        if (bean == null) {
            return "请求失败";
        }
        if (!TextUtils.isEmpty(bean.getCustomMsg())) {
            return bean.getCustomMsg();
        }
        if (!TextUtils.isEmpty(bean.getBusinessErrorMsg())) {
            return bean.getBusinessErrorMsg();
        }
        if (!TextUtils.isEmpty(bean.getTipInfo())) {
            return bean.getTipInfo();
        }
        return "请求失败(" + bean.getErrorCode() + ")";
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Tells the user why a request failed, unless the screen is already gone. */
    public static void httpFailed(Activity activity, RequestFailBean bean) {
        if (isActivityDestroyed(activity)) {
            return;
        }
        ToastUtils.showShort(getHttpFailedMsg(bean));
    }
}
