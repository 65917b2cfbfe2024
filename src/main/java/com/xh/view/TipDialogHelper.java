package com.xh.view;

import android.app.Activity;

public final class TipDialogHelper {
    private TipDialogHelper() {
    }

    /** Shows an alert without a title; returns it, or null when the activity is going away. */
    public static XHAlertDialog showNoTitleDialog(Activity activity, String msg, String negative, String positive,
                                                  XHAlertDialog.DialogActionListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        XHAlertDialog dialog = new XHAlertDialog(activity, msg, negative, positive, listener);
        dialog.show();
        return dialog;
    }
}
