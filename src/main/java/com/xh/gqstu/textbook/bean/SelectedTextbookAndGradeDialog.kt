/*
 * Shows a dialog where the user picks a stage from a popup, then a grade tag, then a textbook tag,
 * all read through DictionaryHelper. A pick is returned as a ChooseTextbookBean through the
 * callback. initView attaches adapters over the mGrades and mTextbooks lists and starts with OK
 * disabled. initData loads the stages, works out preselected positions from preTextbook and fills
 * the grades. A grade click reloads the textbooks. A textbook click records the choice and enables
 * OK, and OK builds the result, saves it when autoSaveChoose is set, and dismisses the dialog.
 */
package com.xh.gqstu.textbook.bean

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.xh.android.base.BaseDialogFragment
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.AllRelationBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.utils.ResourceUtils
import com.xh.common.widget.OptionsPopupWindow
import com.xh.common.widget.tagflowlayout.AbstractTagAdapter
import com.xh.common.widget.tagflowlayout.FlowLayout
import com.xh.common.widget.tagflowlayout.TagFlowLayout
import com.xh.gqstu.R
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.xhcore.common.util.DensityUtil

/**
 * 选择科目不在这处理
 */
class SelectedTextbookAndGradeDialog(private var preTextbook: ChooseTextbookBean?,
                                     private val autoSaveChoose: Boolean = false,
                                     private val callBack: (ChooseTextbookBean) -> Unit) : BaseDialogFragment() {

    /**
     * 当前选中的教材基本信息
     */
    private var mCurrentSelectedRelationBean: AllRelationBean? = null

    /**
     * Kotlin lazy caches its first result even when that is null, so these views must first be
     * read after rootView exists.
     */
    private val tvCancel: TextView? by lazy { rootView?.findViewById<TextView>(R.id.tvCancel) }
    private val tvOk: TextView? by lazy { rootView?.findViewById<TextView>(R.id.tvOk) }
    private val llChooseXueDuan: LinearLayout? by lazy { rootView?.findViewById<LinearLayout>(R.id.llChooseXueDuan) }
    private val tvXueDuan: TextView? by lazy { rootView?.findViewById<TextView>(R.id.tvXueDuan) }
    private val tlGrades: TagFlowLayout? by lazy { rootView?.findViewById<TagFlowLayout>(R.id.tlGrades) }
    private val tlTextbooks: TagFlowLayout? by lazy { rootView?.findViewById<TagFlowLayout>(R.id.tlTextbooks) }

    /**
     * These positions start at 0, so when preTextbook gives no usable match the first stage, grade
     * and textbook tags are the ones selected.
     */
    private var preSelectedStageIndex = 0
    private var preSelectedGradeIndex = 0
    private var preSelectedTextbookIndex = 0

    /**
     * These lists are only cleared and refilled in place, never reassigned, and each change is
     * followed by onChanged on the matching TagFlowLayout.
     */
    private val mStage = mutableListOf<AllRelationBean>()
    private val mGrades = mutableListOf<AllRelationBean>()
    private val mTextbooks = mutableListOf<AllRelationBean>()

    /**
     * OK starts disabled and both layouts allow a single selection, so a result needs exactly one
     * textbook tag.
     */
    override fun initView() {
        super.initView()
        switchSubmitState(false)
        tlGrades?.setMaxSelectCount(1)
        tlTextbooks?.setMaxSelectCount(1)
        bindGradeData()
        bindTextbookData()
    }

    override fun initData() {
        super.initData()
        getStage()
        // The preselected positions come from initPreChooseTextbook, which getStage runs first.
        tlGrades?.setSelected(preSelectedGradeIndex)
        tlTextbooks?.setSelected(preSelectedTextbookIndex)
    }

    private fun getStage() {
        // With no preTextbook the stage list is loaded for subject 1.
        val stage = DictionaryHelper.getStageList(this.preTextbook?.subject ?: 1)
        mStage.clear()
        stage?.run { mStage += this }
        // This has to run after mStage is filled, because the stage position is found by searching
        // mStage.
        initPreChooseTextbook()
        if (preSelectedStageIndex < 0) {
            preSelectedStageIndex = 0
        }
        var stageBean: AllRelationBean? = null
        try {
            // If no stage exists at the position, stageBean stays null and getGrades then queries
            // with stage and subject 0.
            if (mStage.size > preSelectedStageIndex) {
                stageBean = mStage[preSelectedStageIndex]
                setCurrentChooseStageText(stageBean)
            }
        } catch (e: Throwable) {
            // failures while showing the preselected stage are ignored
        }
        getGrades(stageBean)
    }

    private fun initPreChooseTextbook() {
        var subject = -1
        var stage = -1
        var gradeId = -1
        var textbookId = -1
        preTextbook?.run {
            stage = this.stageId
            subject = this.subject
            gradeId = this.gradeId
            textbookId = this.textbookId
        }
        // If grade, textbook or subject is missing (-1) or negative, the method returns early and
        // every preselected position keeps its value. A missing stage does not cause this return.
        if (gradeId < 0 || textbookId < 0 || subject < 0) {
            return
        }
        // A stage id of 0 or less is looked up from subject, grade and textbook, and falls back to
        // stage id 2 when that lookup finds nothing.
        if (stage <= 0) {
            val tempPre = DictionaryHelper
                    .getGradeAndTextbookData(subject, gradeId, textbookId)
            stage = if (tempPre == null) 2 else tempPre.stageId
        }
        // If the stage is not in mStage, preSelectedStageIndex keeps its earlier value.
        for ((index, it) in mStage.withIndex()) {
            if (stage == it.stageId) {
                preSelectedStageIndex = index
                break
            }
        }
        // The grade position is counted within getGradeList(stage, subject) and matched on
        // gradeId.
        DictionaryHelper.getGradeList(stage, subject)?.let { grades ->
            for ((index, it) in grades.withIndex()) {
                if (gradeId == it.gradeId) {
                    preSelectedGradeIndex = index
                    break
                }
            }
        }
        // The textbook position is matched on textVersionId against the preselected textbookId.
        DictionaryHelper.getTextbookList(stage, subject, gradeId)?.let { textbooks ->
            for ((index, it) in textbooks.withIndex()) {
                if (textbookId == it.textVersionId) {
                    preSelectedTextbookIndex = index
                    break
                }
            }
        }
    }

    private fun bindGradeData() {
        tlGrades?.adapter = object : AbstractTagAdapter<AllRelationBean>(mGrades) {
            override fun getView(parent: FlowLayout, position: Int, t: AllRelationBean?): View {
                val view = LayoutInflater.from(context).inflate(R.layout.item_selected_tag_flow, parent, false)
                (view as? TextView)?.text = t?.gradeName
                return view
            }
        }
        tlGrades?.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                switchSubmitState(false)
                // Elvis binds tighter than the comparison, so this reads as (size ?: 0) > 0, and a
                // null selectedList counts as no selection.
                val hasSelect = tlGrades?.selectedList?.size ?: 0 > 0
                // Deselecting a grade empties the textbook tags, because they belong to that
                // grade.
                if (!hasSelect) {
                    mTextbooks.clear()
                    tlTextbooks?.onChanged()
                    return true
                }
                // The position indexes mGrades, the list the adapter was built from.
                this@SelectedTextbookAndGradeDialog.getTextbooks(this@SelectedTextbookAndGradeDialog.mGrades[position])
                return true
            }
        })
    }

    private fun bindTextbookData() {
        tlTextbooks?.adapter = object : AbstractTagAdapter<AllRelationBean>(mTextbooks) {
            override fun getView(parent: FlowLayout, position: Int, t: AllRelationBean?): View {
                val view = LayoutInflater.from(context).inflate(R.layout.item_selected_tag_flow, parent, false)
                (view as? TextView)?.text = t?.textVersionName
                return view
            }
        }
        tlTextbooks?.setOnTagClickListener { _, position, _ ->
            switchSubmitState(false)
            val hasSelect = tlTextbooks?.selectedList?.size ?: 0 > 0
            if (!hasSelect) {
                setCurrentTextbook(null)
                switchSubmitState(false)
            } else {
                setCurrentTextbook(mTextbooks[position])
                switchSubmitState(true)
            }
            true
        }
    }

    private fun setCurrentChooseStageText(stageBean: AllRelationBean?) {
        tvXueDuan?.text = stageBean?.stageName
    }

    private fun setCurrentTextbook(textbookBean: AllRelationBean?) {
        mCurrentSelectedRelationBean = textbookBean
    }

    private fun getGrades(bean: AllRelationBean?) {

        // A null bean makes the query use stage and subject 0.
        val gradeData = DictionaryHelper.getGradeList(bean?.stageId
                ?: 0, bean?.subjectId ?: 0)
        mGrades.clear()
        // The textbooks are cleared as well, because a new stage makes any earlier grade's
        // textbooks invalid.
        mTextbooks.clear()
        gradeData?.run { mGrades += gradeData }
        tlGrades?.onChanged()
        tlTextbooks?.onChanged()
    }

    private fun getTextbooks(bean: AllRelationBean?) {
        val textbooks = DictionaryHelper.getTextbookList(
                bean?.stageId ?: 0,
                bean?.subjectId ?: 0,
                bean?.gradeId ?: 0)
        mTextbooks.clear()
        textbooks?.run { mTextbooks += this }
        tlTextbooks?.onChanged()
        // The scroll follows the refresh so the new textbook tags are brought into view.
        scrollToBottom()
    }

    private fun scrollToBottom() {
        view?.findViewById<ScrollView>(R.id.svScrollView)?.let {
            // post runs the scroll in a later message, after the pending layout pass, so
            // fullScroll measures the refilled content.
            it.post {
                view?.findViewById<ScrollView>(R.id.svScrollView)?.fullScroll(View.FOCUS_DOWN)
            }
        }
    }

    //切换提交状态
    private fun switchSubmitState(hasSelect: Boolean) {
        tvOk?.run {
            if (hasSelect) {
                setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.brush_color_999999))
            }
            // Clickable and enabled are both switched along with the grey or primary text colour,
            // so a disabled OK ignores taps.
            isClickable = hasSelect
            isEnabled = hasSelect
        }
    }

    private fun onChooseDataComplete() {
        // With no textbook recorded, the method returns and the dialog stays open.
        val textBook = mCurrentSelectedRelationBean ?: return
        // Every field is copied from the single selected textbook row, which holds its stage and
        // grade as well.
        val chooseTextbookBean = ChooseTextbookBean(textBook.subjectId, textBook.stageId, textBook.stageName,
                textBook.gradeId, textBook.gradeName, textBook.textVersionId, textBook.textVersionName)
        if (autoSaveChoose) {
            // Saving happens before the callback, so the caller already sees the stored choice.
            TextbookCatalogHelper.saveChooseTextbookData(chooseTextbookBean)
        }
        callBack.invoke(chooseTextbookBean)
        dismissDialog()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_selected_textbook_and_grade
    }

    private fun showChooseStageDialog(view: View, callBack: (AllRelationBean) -> Unit) {
        // Popup positions refer to this list sorted by stageId, not to the order of mStage.
        val stageList = mStage.sortedBy { it.stageId }
        // The anchor stays in the selected state until the dismiss listener below clears it.
        view.isSelected = true
        val popup = OptionsPopupWindow()
        popup.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        // Each stage name is padded on both sides with an ideographic space (U+3000) to widen the
        // rows.
        popup.init(context, stageList.map { "\u3000${it.stageName}\u3000" }, preSelectedStageIndex)
        ResourceUtils.getColor(context.resources, R.color.color_white).let {
            popup.setCheckStatusColors(intArrayOf(it, it))
        }
        // The offset shifts the popup left by twice the anchor's width plus 32dp. For example, a
        // 100px-wide anchor at density 2 gives -(200 + 64) = -264px.
        val xOff = -(view.width * 2 + DensityUtil.dp2px(32f))
        // Integer division is used here. For example, a 40px-tall anchor gives -20 + 20 = 0, so
        // the popup opens at the anchor's bottom edge.
        val yOff = -view.height / 2 + 20
        popup.showAsDropDown(view, xOff, yOff)
        popup.setOnItemClickListener { i ->
            preSelectedStageIndex = i
            // This guard means an empty stage list never reaches the callback.
            if (stageList.isNotEmpty())
                callBack.invoke(stageList[i])
            popup.dismiss()
        }
        popup.setOnDismissListener {
            view.isSelected = false
        }
    }

    /**
     * Each of the three click targets goes through shakeClickNoMsg.
     */
    override fun initListener() {
        super.initListener()
        tvCancel?.shakeClickNoMsg {
            dismissDialog()
        }
        tvOk?.shakeClickNoMsg {
            onChooseDataComplete()
        }
        llChooseXueDuan?.shakeClickNoMsg {
            // Choosing a stage updates the label, clears the recorded textbook, disables OK and
            // reloads the grades, which also empties the textbooks. It then asks both layouts to
            // select their first tag.
            tvXueDuan?.let { view -> showChooseStageDialog(view) {
                setCurrentChooseStageText(it)
                setCurrentTextbook(null)
                switchSubmitState(false)
                getGrades(it)
                tlGrades?.setSelected(0)
                tlTextbooks?.setSelected(0)
            } }
        }
    }

    companion object {
        @JvmStatic
        fun showSelectedTextBookDialog(fm: FragmentManager,
                                       preTextbook: ChooseTextbookBean?,
                                       autoSaveChoose: Boolean = false,
                                       callBack: (ChooseTextbookBean) -> Unit) {
            // The dialog is built and shown at once, and nothing is returned to the caller.
            newInstance(fm, preTextbook, autoSaveChoose, callBack)
        }

        @JvmStatic
        private fun newInstance(fm: FragmentManager,
                                preTextbook: ChooseTextbookBean?,
                                autoSaveChoose: Boolean = false, callBack: (ChooseTextbookBean) -> Unit) {
            // The results arrive only through callBack, after OK is pressed.
            SelectedTextbookAndGradeDialog(preTextbook, autoSaveChoose, callBack).show(fm)
        }
    }
}
