/*
 * Extends the base header for wrong-question history items. update accepts only a
 * WrongQuestionBean, keeps it in wrongQuestionBean, and fills in the heading, the collect state, a
 * revised-question badge and a selection checkbox. Clicks go out through onChildViewClick with
 * codes 5 (collect), 6 (badge) and 16 (selection), and the more-menu popup sends 7 or 8. initView
 * must run before showSelect, because it assigns the lateinit fields that showSelect reads.
 */
package com.xh.gqstu.questionview.question.head

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.xh.android.view.FontTextView
import com.xh.common.bean.QuestionBean
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.ViewUtils
import com.xh.common.widget.OptionsPopupWindow
import com.xh.gqstu.R
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.xhcore.common.util.DensityUtil

import kotlinx.android.synthetic.main.view_question_header_history.view.*

/**
 * 问题头部view
 */
class HistoryQuestionHead : BaseQuestionHead {
    /****************数据部分*****************/
    /**
     * 问题bean
     */
    private var wrongQuestionBean: WrongQuestionBean = WrongQuestionBean()

    /****************引用*****************/
    private lateinit var iv_collect: ImageView
    private lateinit var iv_question_updated: ImageView
    private lateinit var iv_more_menu: ImageView
    private lateinit var tv_question_type: FontTextView
    private lateinit var iv_micro_lecture: ImageView
    private lateinit var iv_send_answer: ImageView
    private lateinit var cb_check_status: CheckBox
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attr: AttributeSet?) : super(context, attr)

    // Assigns each lateinit view field from the layout chosen by layoutId, while the listeners and
    // update still reach the same views through the synthetic rootView accessors.
    override fun initView() {
        super.initView()
        iv_collect = rootView.findViewById(R.id.iv_collect)
        iv_question_updated = rootView.findViewById(R.id.iv_question_updated)
        iv_more_menu = rootView.findViewById(R.id.iv_more_menu)
        tv_question_type = rootView.findViewById(R.id.tv_question_type)
        iv_micro_lecture = rootView.findViewById(R.id.iv_micro_lecture)
        iv_send_answer = rootView.findViewById(R.id.iv_send_answer)
        cb_check_status = rootView.findViewById(R.id.cb_check_status)
    }

    // GONE rather than INVISIBLE, so the checkbox frees its space when selection is off.
    fun showSelect(show: Boolean){
        cb_check_status.visibility = if(show) View.VISIBLE else View.GONE
    }

    override fun layoutId() = R.layout.view_question_header_history

    override fun initListener() {
        super.initListener()
        // 收藏点击
        rootView.iv_collect.setOnClickListener { onChildViewClick(it, 5) }
        // 题目已更新标识点击
        rootView.iv_question_updated.setOnClickListener { onChildViewClick(it, 6) }
        rootView.iv_more_menu.setOnClickListener {
            showMoreMenu()
        }
        rootView.iv_send_answer.setOnClickListener {
            // Sends whichever bean the last accepted update stored, or the default
            // WrongQuestionBean before any update. The host context must be an AppCompatActivity
            // for the cast to succeed.
            val dialog = SendQuestionDialogFragment.newInstance(wrongQuestionBean)
            dialog.show((context as AppCompatActivity).supportFragmentManager)
        }
        rootView.findViewById<CheckBox>(R.id.cb_check_status)?.setOnCheckedChangeListener { buttonView, isChecked ->
            // 仅处理用户手动点击的选中变化
            if(buttonView.isPressed){
                wrongQuestionBean?.isSelect = isChecked
                onChildViewClick(buttonView, 16)
            }
        }
    }

    override fun update(questionBean: QuestionBean) {
        val q = if(questionBean is WrongQuestionBean){
            questionBean
        }else{
            null
        }
        // Any other QuestionBean leaves the view and the stored bean unchanged.
        if(q == null) return
        this.wrongQuestionBean = q
        // Unlike the base class, the type text comes straight from questionUserTypeString instead
        // of a dictionary lookup.
        rootView.tv_question_type.text = "${wrongQuestionBean.index}.${wrongQuestionBean.questionUserTypeString}"
        rootView.iv_micro_lecture.visibility = if(wrongQuestionBean.hasMicroLecture)View.VISIBLE else View.GONE
        rootView.iv_collect.isSelected = wrongQuestionBean.isCollected
        // 更新标识 当新的问题id和旧的不一样显示已订正标签
        try {
            // An empty or null list, or content that is not a QuestionBean, throws here; the catch
            // below logs and hides the badge.
            val qy2 = wrongQuestionBean.qtQuestionList?.get(0)?.qtQuestionEntity?.questionContent as QuestionBean
            // Example: newQuestionId "B" with questionId "A" shows the badge, while equal ids or a
            // null or empty newQuestionId hide it.
            rootView.iv_question_updated.visibility = if (qy2.getNewQuestionId().isNullOrEmpty().not() && qy2.getNewQuestionId() != qy2.getQuestionId()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }catch (e: Exception){
            rootView.iv_question_updated.visibility = View.GONE
            Log.e("TAG","questionIndex:${questionBean.index}" +
                    "questionId:${questionBean.questionId} newQuestionId:${questionBean.newQuestionId}")
            e.printStackTrace()
        }
        rootView.cb_check_status.isChecked = wrongQuestionBean?.isSelect?: false
    }

    /**
     * 显示更多操作
     */
    private fun showMoreMenu(){
        val popup = OptionsPopupWindow()
        popup.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        val datas = mutableListOf<String>()
        // The note entry is added only when a note exists, so the list holds one or two labels.
        if(wrongQuestionBean.note.isNullOrEmpty().not()) datas.add("便签")
        datas.add("报错")
        popup.initParams(context, datas, DensityUtil.dp2px(135F))
        val white = ResourceUtils.getColor(context.resources, R.color.color_white)
        popup.setCheckStatusColors(intArrayOf(white, white))
        // Estimated popup height, with each entry at dp_64 plus two dp_8. Two entries give 2×dp_64
        // + 2×dp_8.
        val itemSize = context.resources.getDimension(R.dimen.dp_64) * datas.size + context.resources.getDimension(R.dimen.dp_8)*2
        val distanceToBottom = ViewUtils.distanceToScreenBottom(rootView.iv_more_menu)
        // 下方空间足够时向下弹出，否则显示在按钮上方
        if(distanceToBottom > itemSize+context.resources.getDimension(R.dimen.dp_30)){
            popup.showAsDropDown(rootView.iv_more_menu)
        }else{
            val iLocation = IntArray(2)
            rootView.iv_more_menu.getLocationOnScreen(iLocation)
            // The y position is the button's top on screen minus the estimated height, so the
            // popup's bottom lands near the button's top.
            popup.showAtLocation(rootView.iv_more_menu, Gravity.TOP or Gravity.END, 0, (iLocation[1] - itemSize).toInt())
        }
        // The code is chosen by the label at the tapped index, not by the index itself, so
        // reordering the list needs no remapping.
        popup.setOnItemClickListener { id ->
            popup.dismiss()
            // 7: 报错, 8: 便签
            onChildViewClick(rootView.iv_more_menu,
                if("报错" == datas[id]){
                    7
                }else{
                    8
                })
        }
    }

}
