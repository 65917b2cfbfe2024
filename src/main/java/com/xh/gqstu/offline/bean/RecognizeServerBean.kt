/*
 * Pairs a recognized paper body with its headers in one immutable value.
 */
package com.xh.gqstu.offline.bean

import com.xh.imaging.help.recognize.RecognizeEduPaperBean

data class RecognizeServerBean(val body: RecognizeEduPaperBean,
                               val headers: Headers)
