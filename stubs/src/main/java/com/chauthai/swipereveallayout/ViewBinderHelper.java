package com.chauthai.swipereveallayout;

/**
 * Small stand-in replacement for ViewBinderHelper of the SwipeRevealLayout library (chthai64),
 * written from the app's calls: it only keeps whether at most one row may be open at a time.
 */
public class ViewBinderHelper {
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
