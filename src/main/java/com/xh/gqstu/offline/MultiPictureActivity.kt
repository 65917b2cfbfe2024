/*
 * Shows the picture paths from the intent as a vertical list, lets the user move pictures with the
 * adapter's arrow clicks or preview one with a tap, and returns the reordered list as a RESULT_OK
 * extra under IMAGES. The activity's own images list holds the single order: every move changes it
 * and hands it back to the adapter.
 */
package com.xh.gqstu.offline

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.base.BaseVM
import com.xh.common.base.BaseVmActivity
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.offline.adapter.MultiPictureAdapter

/**
 * Puts several pictures (extra "images", local paths) in order with the arrows beside them; "完成"
 * returns the ordered paths under the same key.
 */
class MultiPictureActivity : BaseVmActivity<BaseVM>() {

    private val images = ArrayList<String>()
    private val adapter by lazy { MultiPictureAdapter(this) }

    override fun getLayoutResId() = R.layout.activity_multi_picture

    override fun initView() {
        intent.getStringArrayListExtra(IMAGES)?.let { images.addAll(it) }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_pictures)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setList(images)
    }

    override fun initListener() {
        adapter.setOnItemChildViewClickListener { _, position, type, data ->
            when (type) {
                // An arrow gives the upper of the two pictures to swap.
                1 -> (data as? Int)?.let { upper ->
                    if (upper >= 0 && upper + 1 < images.size) {
                        // Moves the picture at upper one place down, which swaps it with the one
                        // below. For [a, b, c] and upper 0, removeAt takes a, and adding it at 1
                        // gives [b, a, c]. The bounds check above rejects the last index, which
                        // has nothing below it.
                        images.add(upper + 1, images.removeAt(upper))
                        adapter.setList(images)
                        adapter.notifyDataSetChanged()
                    }
                }
                // getOrNull ignores a position outside the list instead of throwing.
                2 -> images.getOrNull(position)?.let { PhotoRouter.openPicPreview(it, supportFragmentManager) }
            }
        }
        findViewById<ImageView>(R.id.iv_back).shakeClickNoMsg { finish() }
        findViewById<TextView>(R.id.tv_done).shakeClickNoMsg {
            // Only this button returns the order; the back button finishes without setting a
            // result.
            setResult(RESULT_OK, Intent().putStringArrayListExtra(IMAGES, images))
            finish()
        }
    }

    companion object {
        const val IMAGES = "images"
    }
}
