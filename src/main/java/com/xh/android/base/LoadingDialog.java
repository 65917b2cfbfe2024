/*
 * Untitled, non-cancelable dialog over a transparent window, with an optional line of text.
 */
package com.xh.android.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.xh.gqstu.R;

/** The "loading" box the base screens show while they wait. */
public class LoadingDialog extends Dialog {
    private final TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xh_base_loading);
        if (getWindow() != null) {
            // The transparent window lets only the layout's own shape show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Neither the back key nor an outside tap can close it; only dismiss does.
        setCancelable(false);
        textView = findViewById(R.id.xh_base_loading_text);
    }

    public void show(String text) {
        textView.setText(text);
        // Null or empty text hides the label; calling again while the box is showing only changes
        // the text.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (!isShowing()) {
            show();
        }
    }
}
