/*
 * Resolves colours and strings for callers with or without their own context, falling back to the
 * application's resources from XhBaseApplication.
 */
package com.xh.common.utils

import android.content.Context
import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.xh.xhcore.common.base.XhBaseApplication

object ResourceUtils {
    /** Colour of [id] from [res], or from the application's resources when [res] is null. */
    @JvmStatic
    fun getColor(res: Resources?, @ColorRes id: Int): Int =
        ResourcesCompat.getColor(res ?: XhBaseApplication.getXhBaseApplication().resources, id, null)

    /**
     * Delegates with this context's resources, so the application fallback never applies here.
     */
    @JvmStatic
    fun getColor(context: Context, @ColorRes id: Int): Int = getColor(context.resources, id)

    @JvmStatic
    fun getString(@StringRes id: Int): String = XhBaseApplication.getXhBaseApplication().getString(id)
}
