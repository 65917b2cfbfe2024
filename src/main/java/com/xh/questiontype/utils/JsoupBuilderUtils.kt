/*
 * Turns HTML into styled text for a TextView with HtmlCompat, giving each <img> a placeholder
 * drawable that Glide fills in after loading. Each setHtml call stores a fresh token for its
 * TextView in a weak map, and every image callback compares against it, so a newer render on the
 * same view discards the older one's bitmaps and listener. fromBuilder sets color and size, then
 * calls setHtml with scale 1 and no listeners.
 */
package com.xh.questiontype.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import java.util.WeakHashMap
import kotlin.math.roundToInt

/** Renders question HTML into TextViews; `<img>` are loaded with Glide. Main thread only. */
object JsoupBuilderUtils {

    fun interface ImageClickListener {
        fun onImageClick(url: String?)
    }

    fun interface LoadListener {
        fun onLoaded()
    }

    /** The latest render of each TextView, so that image loads of an older render are dropped. */
    private val renders = WeakHashMap<TextView, Any>()

    /** Shows [html] in [textView] in [color] at [textSizeSp]. */
    @JvmStatic
    fun fromBuilder(textView: TextView, html: String?, color: Int, textSizeSp: Int) {
        textView.setTextColor(color)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp.toFloat())
        setHtml(textView, html, 1f, null, null)
    }

    /**
     * Shows [html] in [textView]. Images are scaled by [imgScale] (and fitted to the view's width);
     * a tap on one goes to [clickListener] (the TextView needs a LinkMovementMethod for that).
     * [loadListener] runs once every image has loaded or failed, at once when there are none.
     */
    @JvmStatic
    fun setHtml(
        textView: TextView, html: String?, imgScale: Float,
        clickListener: ImageClickListener?, loadListener: LoadListener?
    ) {
        val render = Any()
        // Replacing the map entry is what makes callbacks of an earlier render on this view skip
        // their updates.
        renders[textView] = render
        val images = ArrayList<UrlDrawable>()
        // HtmlCompat calls the getter once per <img> while parsing, so images collects the
        // placeholders in document order; each starts with empty bounds.
        val spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY, { source ->
            UrlDrawable(source).also { images.add(it) }
        }, null)
        val text = SpannableStringBuilder(spanned)
        // Trailing whitespace, such as the line breaks that block tags leave at the end, is cut so
        // the view shows no blank lines at the bottom.
        while (text.isNotEmpty() && text[text.length - 1].isWhitespace()) text.delete(text.length - 1, text.length)
        if (clickListener != null) {
            for (span in text.getSpans(0, text.length, ImageSpan::class.java)) {
                val url = span.source
                text.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = clickListener.onImageClick(url)
                    // Left empty so the image gets no link color or underline.
                    override fun updateDrawState(ds: TextPaint) {}
                }, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        textView.text = text

        // Glide delivers these callbacks on the main thread, so the counter needs no locking. With
        // three images, the third done() call reaches 0 and runs the listener, unless a newer
        // render has taken this view.
        var pending = images.size
        val done = {
            pending--
            if (pending == 0 && renders[textView] === render) loadListener?.onLoaded()
        }
        if (images.isEmpty()) {
            loadListener?.onLoaded()
            return
        }
        for (image in images) {
            // An <img> without a source counts as finished at once and keeps its zero-size
            // placeholder.
            if (image.source.isNullOrEmpty()) {
                done()
                continue
            }
            Glide.with(textView.context.applicationContext).load(image.source).asBitmap()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                        if (renders[textView] === render) {
                            image.setBitmap(textView, resource, imgScale)
                            // Assigning the same text again makes the view lay out with the new
                            // bounds.
                            textView.text = textView.text
                        }
                        done()
                    }

                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        done()
                    }
                })
        }
    }

    /** Stands in for an `<img>` until its bitmap has loaded. */
    private class UrlDrawable(val source: String?) : Drawable() {
        private var image: Drawable? = null

        fun setBitmap(textView: TextView, bitmap: Bitmap, scale: Float) {
            // Scales the bitmap, then shrinks it to the content width while keeping its aspect
            // ratio; before layout the width is 0, so the screen width is used. E.g. 800x600 at
            // scale 1.5 is 1200x900; with maxWidth 1000 it becomes 1000x750.
            var maxWidth = textView.width - textView.paddingLeft - textView.paddingRight
            if (maxWidth <= 0) maxWidth = textView.resources.displayMetrics.widthPixels
            var width = bitmap.width * scale
            var height = bitmap.height * scale
            if (width > maxWidth) {
                height = height * maxWidth / width
                width = maxWidth.toFloat()
            }
            val drawable = BitmapDrawable(textView.resources, bitmap)
            drawable.setBounds(0, 0, width.roundToInt(), height.roundToInt())
            image = drawable
            // The span sizes itself by the placeholder's own bounds, so they are copied from the
            // bitmap drawable.
            bounds = drawable.bounds
        }

        override fun draw(canvas: Canvas) {
            image?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
