/*
 * Shows a dialog where the user picks a stage, grade, subject, textbook and one of two source
 * labels, and hands the result to callBack. Stages, grades, subjects and textbooks are loaded from
 * DictionaryHelper into four backing lists. The tag layouts' adapters read those lists, and each
 * level's click handler reloads the levels below it and calls onChanged to refresh them. initView
 * binds the adapters to the still empty lists; initData then fills the stages, restores indices
 * from preTextbook and loads the grades. The OK button is enabled only by a textbook click that
 * leaves a tag selected, and it builds a ChooseTextbookBean from that textbook's relation bean.
 */
package com.xh.gqstu.textbook.bean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
 * @描述: 题目搜索条件选择
 *
 */
class SelectedSubjectTextbookAndGradeDialog
    /**
     *
     * preTextbook 之前已选择过的，可能为null
     * autoSaveChoose 是否自动将选择的结果缓存起来。为true，则不需要在callBack中处理缓存代码
     * */
    constructor(private var preTextbook: ChooseTextbookBean?, private val autoSaveChoose: Boolean = false, private val callBack: (ChooseTextbookBean, String) -> Unit) : BaseDialogFragment() {

    companion object {

        /**
         * Public entry point for Java and Kotlin callers; it only forwards to newInstance, which
         * builds the dialog and shows it on fm.
         */
        @JvmStatic
        fun showSelectedTextBookDialog(fm: FragmentManager, preTextbook: ChooseTextbookBean?,autoSaveChoose: Boolean = false, callBack: (ChooseTextbookBean, String) -> Unit) {
            newInstance(fm,preTextbook, autoSaveChoose,callBack)
        }

        @JvmStatic
        private fun newInstance(fm: FragmentManager, preTextbook: ChooseTextbookBean?, autoSaveChoose: Boolean = false, callBack: (ChooseTextbookBean, String) -> Unit) {
            // The constructor arguments are held in fields of this instance; they are not put into
            // a fragment arguments bundle.
            val dialog = SelectedSubjectTextbookAndGradeDialog(preTextbook, autoSaveChoose,callBack)
            dialog.show(fm)
        }
    }

    // Each view is found lazily on rootView, so these must not be read before rootView exists:
    // lazy caches the first result, even a null one.
    private val tvCancel by lazy { rootView?.findViewById<TextView?>(R.id.tvCancel) }
    private val tvOk by lazy { rootView?.findViewById<TextView?>(R.id.tvOk) }
    private val llChooseXueDuan by lazy { rootView?.findViewById<LinearLayout?>(R.id.llChooseXueDuan) }
    private val tvXueDuan by lazy { rootView?.findViewById<TextView?>(R.id.tvXueDuan) }
    internal val tlSubjects by lazy { rootView?.findViewById<TagFlowLayout?>(R.id.tlSubjects) }
    internal val tlGrades by lazy { rootView?.findViewById<TagFlowLayout?>(R.id.tlGrades) }
    internal val tlTextbooks by lazy { rootView?.findViewById<TagFlowLayout?>(R.id.tlTextbooks) }
    private val tlSources by lazy { rootView?.findViewById<TagFlowLayout?>(R.id.tlSources) }

    /**
     * 学段数据源
     * */
    private val mStage = ArrayList<AllRelationBean>()

    /**
     * 年级数据源
     * */
    private val mGrades = ArrayList<AllRelationBean>()

    /**
     * 科目数据源
     * */
    private val mSubjects = ArrayList<AllRelationBean>()

    /**
     * 教材数据源
     * */
    private val mTextbooks = ArrayList<AllRelationBean>()
    /**
     * 选择的来源
     * */
    private val sources = mutableListOf<String>("线下错题","线上错题")


    /**
     * 当前选择的教材选中项
     * */
    private var mCurrentSelectedRelationBean: AllRelationBean? = null

    // Indices restored from preTextbook by initPreChooseTextbook and applied in initData; each
    // stays 0 when there is no match.
    private var preSelectedStageIndex=0
    private var preSelectedSubjectIndex=0
    private var preSelectedGradeIndex=0
    private var preSelectedTextbookIndex=0
    private var preSelectedLine=0
    // The subject and textbook ids of the user's last clicks; 0 means none yet. Reloading a lower
    // level uses them to reselect the same item.
    private var lastSubjectId = 0
    private var lastTextBookId = 0
    private var sourceText:String="线上错题"

    // Runs before initData, so the adapters are attached to empty lists here and only see data
    // once the loaders call onChanged.
    override fun initView() {
        super.initView()
        // OK starts disabled and is enabled only after a textbook is chosen.
        switchSubmitState(false)
        tlGrades?.maxSelectCount = 1
        tlSubjects?.maxSelectCount = 1
        tlTextbooks?.maxSelectCount = 1
        tlSources?.maxSelectCount = 1
        bindGradeData()
        bindSubjectData()
        bindTextbookData()
        bindSourceData()
    }

    override fun initData() {
        super.initData()
        // Must come first: it fills mStage and computes the preSelected indices that the
        // setSelected calls below rely on.
        getStage()
        tlGrades?.setSelected(preSelectedGradeIndex)
        tlSubjects?.setSelected(preSelectedSubjectIndex)
        tlTextbooks?.setSelected(preSelectedTextbookIndex)
        // 初始化选择来源
        tlSources?.setSelected(preSelectedLine)
    }

    /**
     * 获取学段数据，并展示
     * */
    private fun getStage() {
        // The stage list is filled before initPreChooseTextbook runs, because that method searches
        // mStage for the saved stageId.
        mStage.clear()
        DictionaryHelper.getStageList()?.apply {
            mStage.addAll(this)
        }
        initPreChooseTextbook()

        // Guards the mStage lookup below against a negative index.
        if (preSelectedStageIndex < 0) {
            preSelectedStageIndex = 0
        }

        var selectedStage:AllRelationBean? = null
        // runCatching discards any exception from this block, leaving selectedStage null so
        // getGrades falls back to id 0.
        runCatching {
            if (mStage.size > preSelectedStageIndex) {
                selectedStage = mStage[preSelectedStageIndex]
                // Writes the saved subject, or 1 when there is none, into the stage bean itself,
                // because getGrades filters grades by the bean's subjectId.
                selectedStage?.subjectId = preTextbook?.subject?:1
                setCurrentChooseStageText(selectedStage)
            }
        }
        getGrades(selectedStage)
    }

    // Turns the ids in preTextbook into tag positions by searching each DictionaryHelper list for
    // the matching id. The source line is copied first, so it survives the early return.
    private fun initPreChooseTextbook() {

        var subject = -1
        var stageId = -1
        var gradeId = -1
        var textBookId = -1

        preTextbook?.apply {
            subject = this.subject
            stageId = this.stageId
            gradeId = this.gradeId
            textBookId = this.textbookId
            preSelectedLine = this.lineType
        }
        // If any of subject, grade or textbook is missing (-1 when preTextbook is null), every
        // index except preSelectedLine keeps its default of 0.
        if (gradeId < 0 || textBookId < 0 || subject < 0) {
            //搜索条件缺一，直接返回
            return
        }

        // With no stored stage, the stage is looked up from subject, grade and textbook, and falls
        // back to 2 when that lookup returns null. For example, stageId 0, subject 3, grade 7 and
        // textbook 5 with no match give stageId 2.
        if (stageId <= 0) {
            var gradeAndTextbookData = DictionaryHelper.getGradeAndTextbookData(subject,gradeId, textBookId)
            stageId = gradeAndTextbookData?.stageId?:2
        }
        for ((index, allRelationBean) in mStage.withIndex()) {
            if (stageId == allRelationBean.stageId) {
                preSelectedStageIndex = index
                break
            }
        }

        //获取科目索引
        var subjects = DictionaryHelper.getSubjects(stageId, gradeId)
        // The subject, grade and textbook lists are queried with the same filters the click
        // handlers use later, so each index refers to the list that will actually be shown.
        for ((index, allRelationBean) in subjects.orEmpty().withIndex()) {
            if (subject == allRelationBean.subjectId) {
                preSelectedSubjectIndex = index
                break
            }
        }
        //获取年级索引
        var gradeList = DictionaryHelper.getGradeList(stageId, subject)
        for ((index, allRelationBean) in gradeList.orEmpty().withIndex()) {
            if (gradeId == allRelationBean.gradeId) {
                preSelectedGradeIndex = index
                break
            }
        }
        //获取教材索引
        val textbookList = DictionaryHelper.getTextbookList(stageId, subject, gradeId)
        for ((index, allRelationBean) in textbookList.orEmpty().withIndex()) {
            if (textBookId == allRelationBean.textVersionId) {
                preSelectedTextbookIndex = index
                break
            }
        }
    }

    /**
     * 填充年级数据
     * */
    private fun bindGradeData() {
        // The adapter holds the mGrades list itself, so clearing and refilling it and then calling
        // onChanged is enough to redraw the tags.
        tlGrades?.adapter = object : AbstractTagAdapter<AllRelationBean?>(mGrades as List<AllRelationBean?>?) {
            override fun getView(parent: FlowLayout?, position: Int, t: AllRelationBean?): View {
                val tv = LayoutInflater.from(context).inflate(R.layout.item_selected_tag_flow, parent, false)
                if (tv is TextView) {
                    tv.text = t?.gradeName
                }
                return tv
            }
        }

        tlGrades?.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                switchSubmitState(false)
                // A click may toggle the tag off; an empty selection means no grade, so the
                // subject and textbook levels are emptied.
                val size = tlGrades?.getSelectedList()?.size ?: 0
                if (size <= 0) {
                    mSubjects.clear()
                    tlSubjects?.onChanged()

                    mTextbooks.clear()
                    tlTextbooks?.onChanged()
                    return true
                }
                // The grade bean carries both stageId and gradeId, which getSubjects uses as its
                // filter.
                getSubjects(mGrades[position])
                return true
            }
        })
    }

    /**
     * 填充科目组件数据
     * */
    private fun bindSubjectData() {
        tlSubjects?.adapter = object : AbstractTagAdapter<AllRelationBean?>(mSubjects as List<AllRelationBean?>?) {
            override fun getView(parent: FlowLayout?, position: Int, t: AllRelationBean?): View {
                val tv = LayoutInflater.from(context).inflate(R.layout.item_selected_tag_flow, parent, false)
                if (tv is TextView) {
                    tv.text = t?.subjectName
                }
                return tv
            }
        }


        tlSubjects?.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                switchSubmitState(false)
                // With a single-select limit, an empty selection after the click means the subject
                // was deselected.
                val size = tlSubjects?.selectedList?.size ?: 0

                if (size <= 0) {
                    mTextbooks.clear()
                    tlTextbooks?.onChanged()
                    return true
                }
                // Remembered so that a later grade change can reselect the same subject if the new
                // grade offers it.
                lastSubjectId = mSubjects[position].subjectId
                getTextbooks(mSubjects[position])
                return true
            }
        })
    }

    /**
     * 填充教材数据，并以这个为基准，匹配其他的3个数据
     *
     * */
    private fun bindTextbookData() {
        tlTextbooks?.adapter = object : AbstractTagAdapter<AllRelationBean?>(mTextbooks as List<AllRelationBean?>?) {
            override fun getView(parent: FlowLayout?, position: Int, t: AllRelationBean?): View {
                val tv = LayoutInflater.from(context).inflate(R.layout.item_selected_tag_flow, parent, false)
                if (tv is TextView) {
                    tv.text = t?.textVersionName
                }
                return tv
            }
        }

        // The textbook bean is the final selection; it carries the subject, stage, grade and
        // textbook fields that onChooseDataComplete copies out.
        tlTextbooks?.setOnTagClickListener { _, position, _ ->
            switchSubmitState(false)
            val size = tlTextbooks?.selectedList?.size ?: 0
            if (size <= 0) {
                setCurrentTextbook(null)
                switchSubmitState(false)
            } else {
                lastTextBookId = mTextbooks[position].textVersionId
                setCurrentTextbook(mTextbooks[position])
                switchSubmitState(true)
            }
            true
        }
    }

    /**
     * 填充选择来源的数据
     * */
    private fun bindSourceData() {
        // The source tags show the fixed sources list; the index of the chosen tag becomes
        // lineType and selects the label in the display text.
        tlSources?.adapter = object : AbstractTagAdapter<String>(sources) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                val tv = LayoutInflater.from(context).inflate(R.layout.item_selected_tag_flow, parent, false)
                if (tv is TextView) {
                    tv.text = t ?: ""
                }
                return tv
            }
        }
    }


    internal fun setCurrentChooseStageText(stageBean: AllRelationBean?) {
        tvXueDuan?.text = stageBean?.stageName
    }

    private fun setCurrentTextbook(textbookBean: AllRelationBean?) {
        mCurrentSelectedRelationBean = textbookBean
    }

    /**
     * 根据学段为条件获取年级
     *
     * */
    internal fun getGrades(bean: AllRelationBean?) {
        // A null bean queries with stage and subject 0. All lower levels are cleared, so any
        // earlier grade, subject and textbook choice is dropped.
        val gradeList = DictionaryHelper.getGradeList(bean?.stageId ?:0, bean?.subjectId ?: 0)
        mGrades.clear()
        mSubjects.clear()
        mTextbooks.clear()
        gradeList?.apply {
            mGrades.addAll(gradeList)
        }
        tlGrades?.onChanged()

        tlSubjects?.onChanged()

        tlTextbooks?.onChanged()

    }

    /**
     * 通过年级信息获取科目
     *
     * */
    private fun getSubjects(bean: AllRelationBean?) {
        mSubjects.clear()
        DictionaryHelper.getSubjects(bean?.stageId ?: 0, bean?.gradeId ?: 0)?.apply {
            mSubjects.addAll(this)
        }
        tlSubjects?.onChanged()
        mTextbooks.clear()
        tlTextbooks?.onChanged()
        // When no subject has been clicked yet, the subject level stays unselected.
        if (lastSubjectId == 0) {
            return
        }
        val subjects = mSubjects.firstOrNull {
            lastSubjectId == it.subjectId
        } ?: return
        // Reselects the subject chosen before, by its position in the new list, when the new grade
        // still has that subject.
        tlSubjects?.setSelected(mSubjects.indexOf(subjects))
    }

    /**
     * 通过科目和年级拿到教材
     * */
    private fun getTextbooks(bean: AllRelationBean?) {
        mTextbooks.clear()
        DictionaryHelper.getTextbookList(bean?.stageId ?: 0, bean?.subjectId ?: 0, bean?.gradeId ?: 0)?.apply {
            mTextbooks.addAll(this)
        }
        tlTextbooks?.onChanged()
        // Every path ends in scrollToBottom, so the newly filled textbook tags are scrolled into
        // view.
        if (lastTextBookId == 0) {
            scrollToBottom()
            return
        }
        val textBooks = mTextbooks.firstOrNull {
            lastTextBookId == it.textVersionId
        }
        if (textBooks == null) {
            scrollToBottom()
            return
        }
        tlTextbooks?.setSelected(mTextbooks.indexOf(textBooks))
        scrollToBottom()
    }

    // The scroll is posted so that it runs after the new tags are laid out. The view is looked up
    // again inside the posted block, so nothing happens if the fragment view is gone by then.
    private fun scrollToBottom() {
        view?.findViewById<ScrollView>(R.id.svScrollView)?.apply {
            post {
                view?.findViewById<ScrollView>(R.id.svScrollView)?.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
    }

    /**
     * 根据是否选择完成所有数据，而判断是否可以点击确定
     *
     * */
    private fun switchSubmitState(hasSelected: Boolean) {
        // Grey text with clicks disabled, or primary colour with clicks enabled. Both isClickable
        // and isEnabled are set so the OK click listener can only fire once a textbook is chosen.
        tvOk?.apply {
            if (hasSelected) {
                setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.brush_color_999999))
            }
            isClickable = hasSelected
            isEnabled = hasSelected
        }
    }

    /**
     * 选择完成，显示
     * */
    private fun onChooseDataComplete() {
        // Does nothing while no textbook is selected.
        val allRelationBean = mCurrentSelectedRelationBean ?: return

        // The last argument is lineType: the index of the selected source tag, or 0 when none is
        // selected.
        val textbook = ChooseTextbookBean(allRelationBean.subjectId,
                allRelationBean.stageId,
                allRelationBean.stageName,
                allRelationBean.gradeId,
                allRelationBean.gradeName,
                allRelationBean.textVersionId,
                allRelationBean.textVersionName,
                tlSources?.selectedList?.elementAtOrNull(0)?:0)

        if (autoSaveChoose) {
            TextbookCatalogHelper.saveChooseTextbookData(textbook)
        }

        // Builds text of the form subjectName/gradeName/source label. With the second source tag
        // selected, this ends in the second entry of sources.
        val showText = StringBuilder()
                .append(allRelationBean.subjectName)
                .append('/')
                .append(allRelationBean.gradeName)
                .append('/')
                .append(sources[tlSources?.selectedList?.elementAtOrNull(0) ?: 0])
                .toString()

        callBack(textbook, showText)
        dismissDialog()
    }


    /**
     * 学段点击，显示dialog,[anchor] dialog展示位置依赖的控件
     * */
    private fun showChooseStageDialog(anchor: View, callBack: (AllRelationBean) -> Unit) {
        // The popup shows a sorted copy of mStage, so the position it returns refers to that
        // sorted list.
        val list = mStage.sortedBy {
            it.stageId
        }
        // Marks the anchor as selected while the popup is open; the dismiss listener clears the
        // mark.
        anchor.isSelected = true

        OptionsPopupWindow().apply {
            setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
            // Each stage name is padded with a full-width space on both sides, and
            // preSelectedStageIndex is the initially checked row.
            init(context, list.map { "　" + it.stageName + "　" }, preSelectedStageIndex)
            val color = ResourceUtils.getColor(context.resources, R.color.color_white)
            setCheckStatusColors(intArrayOf(color, color))
            // The popup is offset to the left by twice the anchor width plus 32dp, and upward by
            // half the anchor height less 20px.
            showAsDropDown(anchor, -(anchor.width * 2 + DensityUtil.dp2px(32F)), -anchor.height / 2 + 20)
            setOnItemClickListener { position ->
                preSelectedStageIndex = position
                if (list.isNotEmpty()) {
                    callBack(list[position])
                }
                dismiss()
            }
            setOnDismissListener {
                anchor.isSelected = false
            }
        }
    }

    override fun initListener() {
        super.initListener()

        tvCancel?.shakeClickNoMsg {
            dismissDialog()
        }

        tvOk?.shakeClickNoMsg {
            onChooseDataComplete()
        }

        // Picking a stage clears the current textbook, disables OK and reloads grades for that
        // stage. Because the reload empties all three tag levels first, the setSelected(0) calls
        // below act on freshly loaded lists.
        llChooseXueDuan?.shakeClickNoMsg {
            tvXueDuan?.apply {
                showChooseStageDialog(this) {
                    setCurrentChooseStageText(it)
                    setCurrentTextbook(null)
                    switchSubmitState(false)
                    getGrades(it)
                    //重置
                    tlSubjects?.setSelected(0)
                    tlGrades?.setSelected(0)
                    tlTextbooks?.setSelected(0)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_selected_subject_textbook_and_grade

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
