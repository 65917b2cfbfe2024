/*
 * Hides the soft keyboard by passing the edit text's window token to InputMethodManager. A null
 * argument, or no input service, makes the call do nothing.
 */
package com.xh.xhcore.common.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class XHKeyBoardUtil {
    private XHKeyBoardUtil() {
    }

    /** Hides the soft keyboard shown for editText. */
    public static void closeKeybord(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
