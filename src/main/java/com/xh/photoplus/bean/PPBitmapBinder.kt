package com.xh.photoplus.bean

import android.graphics.Bitmap
import android.os.Binder

/** Hands a bitmap to another screen of this process through intent extras, without a size limit. */
class PPBitmapBinder(val bitmap: Bitmap?) : Binder()
