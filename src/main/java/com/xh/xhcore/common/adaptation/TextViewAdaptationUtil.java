package com.xh.xhcore.common.adaptation;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizing of question text and handwriting. Screens that lay out with the new (screen-relative)
 * sizes switch it on; sizes then scale with the screen's shorter side against an 800 px design.
 */
public final class TextViewAdaptationUtil {
    private static final float DESIGN_SHORT_SIDE_PX = 800f;
    private static boolean sNewVersion;

    private TextViewAdaptationUtil() {
    }

    public static void setIsNewVersion(boolean isNewVersion) {
        sNewVersion = isNewVersion;
    }

    /** Whether notes are made with the new sizes. */
    public static boolean isNoteCreatedNewVersion() {
        return sNewVersion;
    }

    /** Design pixels to screen pixels; e.g. 1.5 on a 1200 px wide screen. */
    public static float getAdaptationRadio() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_SHORT_SIDE_PX;
    }
}
