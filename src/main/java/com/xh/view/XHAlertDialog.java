/*
 * Builds a dialog without a title from one layout and fills in the message and the two button
 * labels. Each button click goes to the listener with this dialog, and the listener decides when
 * to dismiss it. Without a listener, either button just dismisses the dialog.
 */
package com.xh.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.xh.gqstu.R;

/**
 * Alert with a message and negative / positive buttons; the buttons report to a
 * {@link DialogActionListener}, which decides whether to dismiss.
 */
public class XHAlertDialog extends Dialog {

    public interface DialogActionListener {
        void onNegativeAction(Dialog dialog);

        void onPositiveAction(Dialog dialog);

        void onReportAction(Dialog dialog);
    }

    public XHAlertDialog(Context context, String message, String negative, String positive,
                         DialogActionListener listener) {
        super(context);
        // This must come before setContentView, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xh_base_alert_dialog);
        if (getWindow() != null) {
            // The transparent window background leaves only what the layout itself draws, without
            // the default dialog backdrop.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) findViewById(R.id.xh_alert_message)).setText(message);
        TextView negativeView = findViewById(R.id.xh_alert_negative);
        negativeView.setText(negative);
        // When a listener is set, the dialog stays open until the listener dismisses it through
        // the dialog it is passed.
        negativeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNegativeAction(this);
            } else {
                dismiss();
            }
        });
        TextView positiveView = findViewById(R.id.xh_alert_positive);
        positiveView.setText(positive);
        positiveView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPositiveAction(this);
            } else {
                dismiss();
            }
        });
    }
}
