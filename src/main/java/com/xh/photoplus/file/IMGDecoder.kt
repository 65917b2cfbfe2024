/*
 * Decodes an image Uri into a bitmap through BitmapFactory with options supplied by the caller.
 * There is one subclass each for file paths, app assets and content-resolver Uris, and the asset
 * and content decoders close their streams through use.
 */
package com.xh.photoplus.file

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

/** Decodes the image behind [uri]; with inJustDecodeBounds only the options' out fields are filled. */
abstract class IMGDecoder(val uri: Uri) {
    abstract fun decode(options: BitmapFactory.Options): Bitmap?
}

class IMGFileDecoder(uri: Uri) : IMGDecoder(uri) {
    override fun decode(options: BitmapFactory.Options): Bitmap? {
        // A missing path or file gives null instead of an exception.
        val path = uri.path ?: return null
        if (!File(path).exists()) return null
        return BitmapFactory.decodeFile(path, options)
    }
}

/** asset:///dir/name.jpg */
class IMGAssetFileDecoder(private val context: Context, uri: Uri) : IMGDecoder(uri) {
    override fun decode(options: BitmapFactory.Options): Bitmap? {
        val path = uri.path?.trimStart('/') ?: return null
        return context.assets.open(path).use { BitmapFactory.decodeStream(it, null, options) }
    }
}

class IMGContentDecoder(private val context: Context, uri: Uri) : IMGDecoder(uri) {
    override fun decode(options: BitmapFactory.Options): Bitmap? {
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }
}
