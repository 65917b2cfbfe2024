/*
 * Shows a question image, loaded through the view model, beside a handwriting area whose height
 * the user raises or lowers in fixed levels. initView starts the bitmap load from the intent
 * extra, binds the tool view to the handwriting view and starts the drag helper. initListener
 * wires the buttons and observes the bitmap result. A one-shot layout listener stores the scroll
 * container's height in current, which is the minimum handwriting height and the base for the
 * maximum.
 */
package com.xh.gqstu.offline.ui

import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import com.xh.common.base.BaseVmActivity
import com.xh.common.consts.KeyConst
import com.xh.common.util.ToastUtils
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.R
import com.xh.gqstu.addition.ui.view.BgHandWrittingFrameLayout
import com.xh.gqstu.offline.DragHandViewHelper
import com.xh.gqstu.offline.viewmodel.OfflineReanswerViewModel
import com.xh.handwritetoolview.HandWriteToolView
import com.xh.questiontype.ext.ViewExt.onClick
import com.zhitongyunle.xh_handwriting.HWGlobalConfig
import com.zhitongyunle.xh_handwriting.HandScrollView
import com.zhitongyunle.xh_handwriting.HandWritingView
import com.zhitongyunle.xh_handwriting.HandWritingViewHelper
import kotlinx.android.synthetic.main.activity_offline_reanswer.hand

class OfflineReanswerActivity : BaseVmActivity<OfflineReanswerViewModel>() {

    val flQuestion: FrameLayout by lazy { findViewById(R.id.fl_question) }
    val ivDrag: ImageView by lazy { findViewById(R.id.iv_drag) }
    val ivQuestion: ImageView by lazy { findViewById(R.id.ivQuestion) }
    val ivLine: ImageView by lazy { findViewById(com.paints.R.id.line) }
    val handWritingTool: HandWriteToolView by lazy { findViewById(R.id.hand_writing_tool) }
    val handWritingView: HandWritingView by lazy { findViewById(R.id.hand) }
    val ivAdd: ImageView by lazy { findViewById(R.id.iv_add) }
    val ivExit: ImageView by lazy { findViewById(com.paints.R.id.iv_exit) }
    val ivLess: ImageView by lazy { findViewById(R.id.iv_less) }
    val bgHandWrittingFrameLayout: BgHandWrittingFrameLayout by lazy { findViewById(com.paints.R.id.layout) }

    val handScroll: HandScrollView by lazy { findViewById(R.id.handScroll) }
    val tvEnd: PressEffectTextView by lazy { findViewById(R.id.tv_end) }
    /**
     * Height of handScroll after the first layout. It stays zero until then, so height checks made
     * before layout compare against zero.
     */
    private var current = 0

    /**
     * Lazy, so the helper is built only when start() in initView first touches it.
     */
    val dragHandViewHelper by lazy {
        DragHandViewHelper(this, ivDrag, flQuestion)
    }
    var addCount = 0

    override fun getLayoutResId() = R.layout.activity_offline_reanswer
    override fun initView() {
        super.initView()
        // Without this extra no load starts and the question image stays empty.
        intent.getStringExtra(IMAGE_URL)?.let {
            mViewModel.loadBmp(it)
        }
        handWritingTool.setHandWritingView(handWritingView)
        dragHandViewHelper.start()
    }

    override fun initListener() {
        super.initListener()
        // The listener removes itself on its first call, so later layouts do not reset the
        // handwriting height to the container height after the user has resized it.
        handScroll.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                handScroll?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                current = handScroll.height
                val layoutParams = handWritingView.layoutParams
                layoutParams.height = current
                handWritingView.layoutParams = layoutParams
            }
        })
        ivLine.setOnClickListener {
            ivLine.isSelected = !ivLine.isSelected
            bgHandWrittingFrameLayout.setDrawBack(ivLine.isSelected)
        }

        ivAdd.onClick {
            // Growth is capped at five levels above current. With current 800 and a level of 100,
            // taps are refused once getmHeight reaches 1300.
            if (hand.getmHeight() - current >=
                KeyConst.LEVEL_HEIGHT * 5
            ) {
                showToast("已达最大高度")
            } else {
                changeHandHeight(true)
            }
        }

        ivLess.onClick {
            if (hand.getmHeight() <= current) {
                showToast("已达最小高度")
            } else {
                val strokes = hand.strokes
                // An empty stroke string means nothing has been written, so the ink check is
                // skipped.
                if ("" != strokes) {
                    val heights = HandWritingViewHelper.getHeights(strokes)
                    // Shrinking is refused when one level less would fall below heights[1] minus
                    // DEF_OTHER_LENGTH, so the area never cuts into existing ink.
                    if (hand.getmHeight() - KeyConst.LEVEL_HEIGHT < heights[1] - HWGlobalConfig.DEF_OTHER_LENGTH) {
                        showToast("操作无效，已有笔迹")
                        return@onClick
                    }
                }
                changeHandHeight(false)

            }
        }
        tvEnd.onClick {
            finish()
        }
        ivExit.onClick {
            finish()
        }
        // A null bitmap signals a failed load and only shows a toast.
        mViewModel.bmpResult.observe(this) {
            if (it == null) {
                ToastUtils.showShort("图片去笔记失败")
            } else {
                ivQuestion.setImageBitmap(it)
            }
        }
    }

    /**
     * 按一档高度增加或减少手写区高度
     */
    private fun changeHandHeight(isAdd: Boolean) {
        //变更高度
        val layoutParams = hand.layoutParams
        // Starts from the view's laid-out height, not the layout param, so each call moves exactly
        // one level from what is on screen.
        layoutParams.height = hand.height + if (isAdd) KeyConst.LEVEL_HEIGHT else -KeyConst.LEVEL_HEIGHT
        hand.layoutParams = layoutParams
    }

    companion object {
        val IMAGE_URL = "IMAGE_URL"
    }
}
