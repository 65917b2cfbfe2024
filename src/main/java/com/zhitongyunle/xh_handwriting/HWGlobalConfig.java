package com.zhitongyunle.xh_handwriting;

/** Shared settings of the handwriting pad. */
public final class HWGlobalConfig {
    /** Margin in px kept below the lowest ink; included in the ink height of {@link HandWritingViewHelper#getHeights}. */
    public static final int DEF_OTHER_LENGTH = 20;

    private HWGlobalConfig() {
    }
}
