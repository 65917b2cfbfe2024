/*
 * Result callbacks whose bodies are empty by default, so implementers override only the ones they
 * need.
 */
package com.xh.photoplus

interface PPListener {
    fun onComplete(imgLocalPath: String?, extra: Any? = null) {}
    fun onAlbumComplete(paths: List<String>, extra: Any? = null) {}
    fun onRecognizeCutComplete(cutList: List<String>, extra: Any? = null) {}
}
