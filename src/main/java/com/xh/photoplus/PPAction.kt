package com.xh.photoplus

/** Image edit actions; [value] is the bit used in int action lists (PPConfig.DEF_ACTIONS). */
enum class PPAction(val value: Int, val norStr: String, val selStr: String, val icRes: Int) {
    PP_ROTATE_ACTION(1, "旋转", "旋转", R.drawable.pp_ic_rotate),
    PP_CLIP_ACTION(2, "裁剪", "确定裁剪", R.drawable.pp_ic_clip);

    companion object {
        @JvmStatic
        fun getPPAction(value: Int): PPAction =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("unknown PPAction $value")
    }
}
