package com.xh.imaging.core

/** What touches on an [com.xh.imaging.view.IMGView] do: nothing, or move and resize the clip rectangle. */
enum class IMGMode {
    NONE,
    CLIP
}
