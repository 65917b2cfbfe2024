package com.xh.common.consts

object KeyConst {
    /** Step, in pixels, by which the re-answer handwriting area grows or shrinks. */
    const val LEVEL_HEIGHT = 200
}
