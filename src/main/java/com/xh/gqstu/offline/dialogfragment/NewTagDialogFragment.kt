/*
 * A dialog for tagging an item: the user picks a subject, a mastery level, wrong reasons and a
 * category, and can choose to add the item to review. initView runs initOption, which builds label
 * sets from MMKV-cached label data and the subject dictionary, pre-selects entries from
 * cacheTagBean, and then binds them into TagFlexLayout views. Clicking a subject swaps the
 * wrong-reason options to that subject's group. On OK, checkParams copies the current selections
 * into selectData, and the result is passed to submitCallBack. Callers must set cacheTagBean,
 * masteryId, the visibility flags and setSubjectId before initView runs, because initOption reads
 * them once.
 */
package com.xh.gqstu.offline.dialogfragment

import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.android.view.FontTextView
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.LabelBean
import com.xh.common.networkapi.response.LabelInfoBean
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.fragment.CreateSortDialogFragment
import com.xh.gqstu.main.view.condition.fragment.UpdateSortDialogFragment
import com.xh.gqstu.offline.view.TagFlexLayout

class NewTagDialogFragment : BaseDialogFragment() {
    override fun getLayoutId() = R.layout.dialog_fragment_tag_new

    companion object {
        /**
         * showCreateCollectTypeDialog rejects subject ids that are zero or below. If the subject
         * row is hidden and setSubjectId was never called, creating a category shows a toast
         * instead.
         */
        const val DEFAULT_SUBJECT = 0
    }

    /**
     * Earlier tag choices used to pre-select the subject, mastery, wrong reasons and category.
     * When it is null, the first entry of each list is selected instead.
     */
    var cacheTagBean: CacheTagBean? = null
    var masteryId: Int? = null
    /**
     * Called with selectData when OK passes checkParams. The dialog is not dismissed here, so
     * closing it is left to the callback.
     */
    var submitCallBack: ((CacheTagBean) -> Unit)? = null
    /**
     * Holds the current subject. It is set by setSubjectId, replaced by initSubject when the
     * subject row is shown, and changed by subject clicks. It filters the wrong reasons and
     * becomes the result's subject when the subject row is hidden.
     */
    private var mSubjectId: Int = DEFAULT_SUBJECT
    private var hadJoinReview = false
    /**
     * Also sets the numbering of the section titles. With subjects shown, mastery is "2.", wrong
     * reason "3." and category "4."; when hidden, each number drops by one.
     */
    var isShowSubject = true

    private var hideJoinReview = false
    private lateinit var subjectLabelInfoBean: LabelInfoBean
    private lateinit var masteryLabelInfoBean: LabelInfoBean
    private lateinit var wrongReasonLabelInfo: LabelInfoBean
    /**
     * Wrong-reason labels keyed by subject id. A label whose labelPid is [1, 2] appears as two
     * separate LabelBean copies, one under key 1 and one under key 2.
     */
    private lateinit var wrongReasonList: Map<Int?, List<LabelBean>>
    private var sortDataList: MutableList<CollectCategoryBean>? = mutableListOf()
    /**
     * This one object is reused across OK clicks. checkParams overwrites subjectId, replaces
     * mastery only when a mastery is selected, and refills wrongReasonList.
     */
    private var selectData = CacheTagBean()
    var showAddReview = true
    var isShowNorRequired = true

    fun getHadJoinReview() = hadJoinReview

    fun setHadJoinReview(hadJoinReview: Boolean) {
        this.hadJoinReview = hadJoinReview
    }

    fun getHideJoinReview() = hideJoinReview

    fun setHideJoinReview(hideJoinReview: Boolean) {
        this.hideJoinReview = hideJoinReview
    }

    /**
     * Returns this so calls can be chained. When the subject row is shown and the dictionary is
     * not empty, initSubject later replaces this value.
     */
    fun setSubjectId(subjectId: Int): NewTagDialogFragment {
        mSubjectId = subjectId
        return this
    }

    override fun initView() {
        super.initView()
        initOption()
    }

    /**
     * 初始化
     */
    private fun initOption() {
        // If no mastery labels are cached, nothing is built or bound. The init calls must come
        // before the bind calls, which read the lateinit fields. initSubject must run before
        // initWrongReason, which filters by the mSubjectId it sets.
        if (MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY) == null) return
        initSubject()
        initMastery()
        initWrongReason()
        bindSubject()
        bindMastery()
        bindWrongReason()
        if (!isShowNorRequired) {
            rootView.findViewById<TagFlexLayout>(R.id.layout_master).visibility = View.GONE
            rootView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason).visibility = View.GONE
        }
        if (!showAddReview) {
            rootView.findViewById<RelativeLayout>(R.id.rl_add_review).visibility = View.GONE
        }
        if (hadJoinReview) {
            rootView.findViewById<CheckBox>(R.id.cb_add_review).isEnabled = false
            rootView.findViewById<TextView>(R.id.tv_add_review).text = "已加入复习计划"
        }
        // The checkbox state is applied 500 ms after setup, using the value hadJoinReview has at
        // that moment.
        rootView.findViewById<CheckBox>(R.id.cb_add_review).postDelayed({
            rootView.findViewById<CheckBox>(R.id.cb_add_review).isChecked = hadJoinReview
        }, 500)
        // Checked independently of showAddReview, so either flag hides the review row.
        if (hideJoinReview) {
            rootView.findViewById<RelativeLayout>(R.id.rl_add_review).visibility = View.GONE
        }
    }

    /**
     * 刷新科目
     */
    private fun bindSubject() {
        if (isShowSubject) {
            rootView.findViewById<TagFlexLayout>(R.id.layout_subject).visibility = View.VISIBLE
            rootView.findViewById<TagFlexLayout>(R.id.layout_subject).updateData(subjectLabelInfoBean)
            // Selecting a subject replaces the wrong-reason options with that subject's group. A
            // subject with no group gives null, which fails the type check, so the previous
            // options stay on screen.
            rootView.findViewById<TagFlexLayout>(R.id.layout_subject).onChildViewClickListener = { _, _, data ->
                if (data is LabelBean) {
                    // 忽略 id 为 -1 的标签
                    if (data.labelId.toInt() != "-1".toInt()) {
                        mSubjectId = data.labelId.toInt()
                        val list = wrongReasonList[mSubjectId]
                        if (list is MutableList<LabelBean>) {
                            wrongReasonLabelInfo.labelList = list
                            rootView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason).updateData(wrongReasonLabelInfo)
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新掌握程度
     */
    private fun bindMastery() {
        val tagFlexLayout = rootView.findViewById<TagFlexLayout>(R.id.layout_master)
        tagFlexLayout.updateData(masteryLabelInfoBean)
        // Matches by string form, so masteryId 3 matches a label whose labelId is "3". The match
        // is applied after updateData so it is not overwritten.
        if (masteryId != null) {
            for (bean in masteryLabelInfoBean.labelList) {
                if (bean.labelId == masteryId.toString()) {
                    rootView.findViewById<TagFlexLayout>(R.id.layout_master).updateSingle(bean)
                }
            }
        }
    }

    /**
     * 刷新错误原因
     */
    private fun bindWrongReason() {
        val tagFlexLayout = rootView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason)
        tagFlexLayout.updateData(wrongReasonLabelInfo)
    }

    /**
     * 初始化熟练度
     */
    private fun initMastery() {
        masteryLabelInfoBean = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY)
        masteryLabelInfoBean.name = if (isShowSubject) "2.${masteryLabelInfoBean.name}" else "1.${masteryLabelInfoBean.name}"
        var isSelect = false
        // Only the first label whose id equals cacheTagBean.mastery is selected. If none matches,
        // or cacheTagBean is null, the first label is selected as the default.
        masteryLabelInfoBean.labelList.forEach {
            cacheTagBean?.let { tagBean ->
                if (!isSelect && tagBean.mastery.toString() == it.labelId) {
                    isSelect = true
                    it.isSelected = true
                }
            }
        }
        if (!isSelect) {
            masteryLabelInfoBean.labelList.let {
                if (it.isNotEmpty()) {
                    masteryLabelInfoBean.labelList[0].isSelected = true
                }
            }
        }
    }

    /**
     * 错误原因
     */
    private fun initWrongReason() {
        wrongReasonLabelInfo = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_WRONG_REASON)
        wrongReasonLabelInfo.name = if (isShowSubject) "3.${wrongReasonLabelInfo.name}" else "2.${wrongReasonLabelInfo.name}"

        val labelList = wrongReasonLabelInfo.labelList
        val tempList = mutableListOf<LabelBean>()
        // Expands each label into one copy per parent subject id, so grouping can key the copies
        // by subject.
        labelList.forEach { labelBean ->
            labelBean.labelPid?.forEach { subjectId ->
                tempList.add(LabelBean(labelBean.labelId, labelBean.labelName, mutableListOf(), subjectId))
            }
        }
        wrongReasonList = tempList.groupBy {
            it.subjectId
        }
        // Shows only the current subject's wrong reasons, or an empty list if that subject has
        // none.
        wrongReasonList[mSubjectId].let {
            val newList = it?.toMutableList()
            wrongReasonLabelInfo.labelList = newList ?: mutableListOf()
        }

        // Marks a label as selected if its name equals any stored wrong-reason name.
        // return@labelBean moves on to the next label after the first match.
        wrongReasonLabelInfo.labelList.forEach labelBean@ {
            cacheTagBean?.let { tagBean ->
                tagBean.wrongReasonList?.forEach { wrong ->
                    if (wrong == it.labelName) {
                        it.isSelected = true
                        return@labelBean
                    }
                }
            }
        }
    }

    /**
     * 初始化科目
     */
    private fun initSubject() {
        if (isShowSubject) {
            val dataList = DictionaryHelper.getDictionaryList(MmkvUtils.getSubjectIdList(), "subject")
            val selectList = mutableListOf<LabelBean>()
            var isSelect = false
            dataList.forEach {
                // A dictionary entry with id 5 becomes labelId "5". It is selected, and mSubjectId
                // becomes 5, when cacheTagBean.subjectId is 5.
                val labelBean = LabelBean(labelId = it.id.toString(), labelName = it.name).also { labelBean ->
                    cacheTagBean?.let { tagBean ->
                        if (!isSelect && tagBean.subjectId == it.id.toString().toInt()) {
                            isSelect = true
                            labelBean.isSelected = true
                            mSubjectId = it.id
                        }
                    }
                }
                selectList.add(labelBean)
            }
            // If nothing matched cacheTagBean, the first subject is selected and becomes
            // mSubjectId.
            if (!isSelect && selectList.isNotEmpty()) {
                selectList[0].isSelected = true
                mSubjectId = selectList[0].labelId.toInt()
            }
            subjectLabelInfoBean = LabelInfoBean(1, 1, "1.学科（必选）", selectList)
        }
    }

    /**
     * 初始化收藏夹
     * @param isAdd 是否是新生成的
     */
    private fun initSort(data: MutableList<CollectCategoryBean>?, isAdd: Boolean = false) {
        // Stores the list and computes which category is selected. With isAdd, index 0 is selected
        // because a newly created category is inserted at the front. Otherwise the category
        // matching cacheTagBean.sortId is selected, with the first entry as the fallback.
        sortDataList = data
        rootView.findViewById<FontTextView>(R.id.ft_sort_name).text = if (isShowSubject) "4.分类（必选）" else "3.分类（必选）"

        val selectList = mutableListOf<LabelBean>()
        var isSelect = false
        data?.forEachIndexed { index, categoryBean ->
            val labelBean = LabelBean(labelId = categoryBean.id, labelName = categoryBean.categoryName
                    ?: "").also { labelBean ->
                if (!isSelect && ((isAdd && index == 0) || (cacheTagBean != null && cacheTagBean?.sortId == categoryBean.id))) {
                    isSelect = true
                    labelBean.isSelected = true
                }
            }
            selectList.add(labelBean)
        }
        if (!isSelect && selectList.isNotEmpty()) {
            selectList[0].isSelected = true
        }
    }

    override fun initListener() {
        super.initListener()
        // 创建
        rootView.findViewById<FontTextView>(R.id.ft_create).shakeClickNoMsg {
            showCreateCollectTypeDialog()
        }
        // 取消
        rootView.findViewById<FontTextView>(R.id.ft_cancel).shakeClickNoMsg {
            dismissDialog()
        }
        // 确定
        rootView.findViewById<FontTextView>(R.id.ft_ok).shakeClickNoMsg {
            // Does not dismiss the dialog when the check fails, so the user can correct the
            // choices.
            if (checkParams()) {
                selectData.isAddReview = rootView.findViewById<CheckBox>(R.id.cb_add_review).isChecked
                submitCallBack?.invoke(selectData)
            }
        }
    }

    /**
     * 校验规则
     */
    private fun checkParams(): Boolean {
        // Only the subject is required, and only when its row is shown. Mastery and wrong reasons
        // are optional, so every path past this check returns true.
        if (isShowSubject) {
            val subjectList = rootView.findViewById<TagFlexLayout>(R.id.layout_subject).getSelectDataList()
            if (subjectList != null && subjectList.isNotEmpty()) {
                selectData.subjectId = subjectList[0].labelId.toInt()
            } else {
                ToastUtils.showShort("请选择科目")
                return false
            }
        } else {
            selectData.subjectId = mSubjectId
        }

        val masteryList = rootView.findViewById<TagFlexLayout>(R.id.layout_master).getSelectDataList()
        if (masteryList != null && masteryList.isNotEmpty()) {
            selectData.mastery = masteryList[0].labelId.toInt()
        }

        // Wrong reasons are recorded by label name, not by id. If selectData.wrongReasonList is
        // null, no reasons are recorded.
        selectData.wrongReasonList?.clear()
        rootView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason).getSelectDataList().forEach {
            selectData.wrongReasonList?.add(it.labelName)
        }
        return true
    }

    /**
     * 创建收藏夹
     */
    private fun showCreateCollectTypeDialog() {
        if (mSubjectId <= 0) {
            ToastUtils.showShort("科目不合法")
            return
        }
        val createSortDialogFragment = CreateSortDialogFragment()
        createSortDialogFragment.setList(sortDataList)
        createSortDialogFragment.setSubjectId(mSubjectId)
        createSortDialogFragment.setOnClassifyUpdateListener(object : UpdateSortDialogFragment.OnClassifyUpdateListener {
            override fun onUpdate(response: CollectCategoryBean) {
                // The new category goes to the front, and initSort is called with isAdd so it
                // becomes the selection. If sortDataList is null, the add is skipped but initSort
                // still runs with null.
                sortDataList?.add(0, response)
                initSort(sortDataList, true)
                bindSort()
            }
        })
        // The create dialog is shown only while this fragment is attached to an activity.
        activity?.let {
            createSortDialogFragment.show(it.supportFragmentManager)
        }
    }

    /**
     * Requests the category list for a subject. On success the list goes to initSort; on failure
     * it is passed to Utils.httpFailed.
     */
    private fun initCategory(subjectId: Int) {
        HomeApiImpl.getHomeApi().getCategoryList(subjectId, 1,
                object : AbstractOnApiListener<MutableList<CollectCategoryBean>>() {
                    override fun onSuccess(data: MutableList<CollectCategoryBean>) {
                        initSort(data)
                        bindSort()
                    }

                    override fun onError(bean: RequestFailBean?) {
                        Utils.httpFailed(activity, bean)
                    }
                })
    }

    private fun bindSort() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
