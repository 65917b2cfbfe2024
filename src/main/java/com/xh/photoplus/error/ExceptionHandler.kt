/*
 * Callback that receives an error message together with the throwable behind it.
 */
package com.xh.photoplus.error

interface ExceptionHandler {
    fun handleException(msg: String, tr: Throwable)
}
