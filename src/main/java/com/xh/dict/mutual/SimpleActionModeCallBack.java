/*
 * Adds one look-up item to a TextView's text-selection action mode. Choosing it trims the selected
 * text, broadcasts it if non-empty, and closes the mode.
 */
package com.xh.dict.mutual;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Text-selection menu with a "查词" (look up) action: it broadcasts the selected word with the
 * action R.string.mutual_dict_search_word_action and the word in extra {@link #EXTRA_WORD}.
 */
public class SimpleActionModeCallBack implements ActionMode.Callback {
    public static final String EXTRA_WORD = "word";
    private static final int ID_LOOK_UP = Menu.FIRST + 100;

    private final TextView textView;
    private final Context context;

    public SimpleActionModeCallBack(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, ID_LOOK_UP, Menu.NONE, "查词");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False: the menu is not changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != ID_LOOK_UP) {
            // Other items are left to the default handling.
            return false;
        }
        // Selection ends can come reversed or as -1, so they are ordered and the start is clamped
        // at 0.
        int start = Math.max(0, Math.min(textView.getSelectionStart(), textView.getSelectionEnd()));
        int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
        CharSequence text = textView.getText();
        // An empty, out-of-range or blank selection gives an empty word and no broadcast.
        String word = end > start && end <= text.length() ? text.subSequence(start, end).toString().trim() : "";
        if (!word.isEmpty()) {
            Intent intent = new Intent(context.getResources().getString(R.string.mutual_dict_search_word_action));
            intent.putExtra(EXTRA_WORD, word);
            context.sendBroadcast(intent);
        }
        // The mode closes whether or not a word was sent.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
