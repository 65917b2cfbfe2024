/*
 * Builds and drives a drawer panel with three ways to pick a filter for collected questions in one
 * subject: user-defined categories, a textbook catalog and a knowledge-point tree. The constructor
 * inflates the layout into contentParent, wires the tab headers, lists and dialogs, and requests
 * the category list at once. The textbook and knowledge data are requested when their tab is
 * shown. Each time the drawer finishes opening, the data of the tab on screen is requested again.
 * Every pick fills either sortBean (categories and knowledge points) or sortBeanWithTextbook
 * (catalog) and hands it to selectCallback.onFinish. The category order and the chosen catalog ids
 * are persisted through MmkvUtils.
 */
package com.xh.gqstu.main.view.condition

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.android.view.FontTextView
import com.xh.common.bean.CatalogLevelBean
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.bean.KnowledgeBean
import com.xh.common.bean.KnowledgeChildBean
import com.xh.common.consts.TabSortEnum.TAB_KNOWLEDGE
import com.xh.common.consts.TabSortEnum.TAB_SORT_CUSTOM
import com.xh.common.consts.TabSortEnum.TAB_SORT_TEXTBOOK
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.ext.gone
import com.xh.common.ext.show
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.TextbookCatalogListResp
import com.xh.common.widget.ShadowLayout
import com.xh.gqstu.R
import com.xh.gqstu.greendao.CollectQuestionDao
import com.xh.gqstu.knowledge.adapter.KnowledgeAdapter
import com.xh.gqstu.knowledge.adapter.OnKnowledgeChangeListener
import com.xh.gqstu.main.view.condition.adapter.OnCatalogChangeListener
import com.xh.gqstu.main.view.condition.adapter.SortListAdapter
import com.xh.gqstu.main.view.condition.adapter.TextbookCatalogAdapter
import com.xh.gqstu.main.view.condition.adapter.helper.SimpleItemTouchHelperCallback
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.main.view.condition.fragment.CreateSortDialogFragment
import com.xh.gqstu.main.view.condition.fragment.DeleteSortDialogFragment
import com.xh.gqstu.main.view.condition.fragment.UpdateSortDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.SelectedTextbookAndGradeDialog
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.strategy.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * contentParent must be a direct child of a DrawerLayout. Both the drawer listener setup and
 * closeDrawers cast its parent, and any other parent type throws ClassCastException.
 */
class SortManagerSelector(
    internal val mSubjectId: Int,
    private val mContext: FragmentActivity,
    private val contentParent: ViewGroup,
    internal val selectCallback: SelectionsCallback<SortBean>
) {
    /**
     * lateinit, so initContentView must run before bindSortData or any drag callback touches it.
     * The order inside the init block guarantees this.
     */
    private lateinit var adapter: SortListAdapter
    /**
     * Created by initTextbookList during initContentView.
     */
    private lateinit var textBookAdapter: TextbookCatalogAdapter

    private var ivCustomType: ImageView? = null
    private var tvCustomType: TextView? = null
    private var viewCustomTypeBottomLine: View? = null

    private var ivKnowledgeTab: ImageView? = null
    private var tvKnowledgeTab: TextView? = null
    private var viewKnowledgeBottomLine: View? = null

    private var ivTextbookTab: ImageView? = null
    private var tvTextbookTab: TextView? = null
    private var viewTextbookBottomLine: View? = null

    private var recyclerView: RecyclerView? = null
    private var rcKnowledge: RecyclerView? = null
    private var llTextbookTabContent: LinearLayout? = null
    private var tvTextbook: TextView? = null
    private var rlTextbookList: RecyclerView? = null
    /**
     * Null until the textbook tab is first opened. It is then filled from saved data or a default,
     * and replaced whenever the picker dialog returns a choice.
     */
    private var chooseTextbookBean: ChooseTextbookBean? = null
    /**
     * Visible only while the custom tab is active.
     */
    private var flBottomCreate: ShadowLayout? = null
    /**
     * Created on the first bindKnowledgeData call. Whether it holds rows decides if
     * updateKnowledge goes to the network.
     */
    private var knowledgeAdapter: KnowledgeAdapter? = null

    /**
     * Selection sent for the custom and knowledge tabs. Its id also tells bindSortData which
     * category to check again after a reload.
     */
    val sortBean = SortBean()
    /**
     * Separate selection for the textbook tab, so a catalog pick does not overwrite the category
     * id kept in sortBean.
     */
    val sortBeanWithTextbook = SortBean()
    /**
     * Categories in display order, including the synthetic 全部 entry with id "-1". Rebuilt by
     * initAllSort and handed to the edit dialogs.
     */
    internal var sortDataList: MutableList<CollectCategoryBean>? = null
    /**
     * onResume reads this to decide which data to refresh.
     */
    var mCurrentTabSortEnum = TAB_SORT_CUSTOM
        private set

    /**
     * Storage key for the drag order, built from the user id and the subject id so each such pair
     * keeps its own order.
     */
    val customOrderKey = UserManager.getInstance().getUserId() + mSubjectId

    /// 是否是第一次加载教材数据
    private var isFirstLoadTextbookData = true

    /// 是否需要重新加载教材数据
    var isReloadTextbookData = false

    /**
     * The view is built before the category request because the request's callbacks bind into
     * adapter.
     */
    init {
        initContentView()
        updateCustomCatalogData()
    }

    /**
     * Sums questionCount and offlineWrongCount over all categories into a synthetic 全部 entry with
     * id "-1", then orders the list by the comma-separated ids saved by updateCustomOrder. Each
     * saved id pulls its category out of dataList, removing it from that list, and 全部 is placed
     * wherever "-1" appears. Example: saved "b,-1,a" with data [a, b, c] gives [b, 全部, a, c]. With
     * no saved order, 全部 goes first and is followed by all of dataList.
     */
    private fun initAllSort(dataList: List<CollectCategoryBean>?) {
        var questionCount = 0
        var offlineWrongCount = 0
        dataList?.forEach {
            questionCount += it.questionCount
            offlineWrongCount += it.offlineWrongCount
        }

        sortDataList = ArrayList()
        val all = CollectCategoryBean().apply {
            categoryName = "全部"
            isCustom = false
            id = "-1"
            this.questionCount = questionCount
            this.offlineWrongCount = offlineWrongCount
            this.subjectId = mSubjectId
        }
        val customOrder = MmkvUtils.getCustomOrder(customOrderKey)
        // split always returns at least one element, so an empty stored string still yields one
        // blank id. Only a null stored value takes this branch.
        if (customOrder?.split(",")?.toMutableList().isNullOrEmpty()) {
            sortDataList?.add(0, all)
        } else {
            customOrder?.split(",")?.toMutableList()?.forEach { id ->
                dataList?.firstOrNull {
                    it.id == id
                }?.let {
                    sortDataList?.add(it)
                    (dataList as MutableList<CollectCategoryBean>).remove(it)
                }

                if (id == "-1") {
                    sortDataList?.add(all)
                }
            }
        }

        // Categories not named in the saved order end up last, in server order.
        sortDataList?.addAll(dataList ?: arrayListOf())
    }

    /**
     * Fetches the categories and rebuilds the list. On failure the list is still rebuilt from no
     * data before the error is reported. That leaves only the 全部 entry with zero counts, provided
     * no order is saved or the saved order contains "-1".
     */
    private fun updateCustomCatalogData() {
        HomeApiImpl.getHomeApi().getCategoryList(
            mSubjectId, 0,
            object : AbstractOnApiListener<List<CollectCategoryBean>>() {
                override fun onSuccess(dataList: List<CollectCategoryBean>?) {
                    initAllSort(dataList)
                    bindSortData()
                }

                override fun onError(bean: RequestFailBean?) {
                    initAllSort(null)
                    bindSortData()
                    // The cast assumes the hosting FragmentActivity is an AppCompatActivity.
                    Utils.httpFailed(
                        mContext as AppCompatActivity,
                        bean
                    )
                }

            })
    }

    /**
     * Requests the catalog for the chosen subject, grade and textbook, sending 0 for grade or
     * textbook while nothing is chosen. The response is flattened into CatalogLevelBean rows on an
     * IO thread and bound back on the main thread. A failure binds nothing, so the empty view
     * replaces the previous rows.
     */
    private fun updateTextbookCatalogData() {
        val mSubjectId = mSubjectId
        val grade = chooseTextbookBean?.gradeId ?: 0
        val textbookId = chooseTextbookBean?.textbookId ?: 0
        ClassPracticeApiImpl.getTextbookCatalogList(
            mSubjectId,
            grade,
            textbookId,
            object : AbstractOnApiListener<TextbookCatalogListResp>() {
                override fun onSuccess(data: TextbookCatalogListResp?) {
                    RxBusinessHelper.runIo {
                        val list =
                            TextbookCatalogHelper.convertCatalogLevel(data)
                        RxBusinessHelper.runMain {
                            bindTextbookData(data?.bookId, list)
                        }
                    }
                }

                override fun onError(bean: RequestFailBean?) {
                    bindTextbookData(null, null)
                    Utils.httpFailed(
                        mContext as AppCompatActivity,
                        bean
                    )
                }
            })
    }

    /**
     * Goes to the network only while the knowledge adapter is absent or empty, so later visits
     * reuse the loaded tree. A failure only shows a toast and writes a log. Successful data is
     * handed to updateKnowledgeItems on an IO coroutine.
     */
    private fun updateKnowledge() {
        if (knowledgeAdapter?.data.isNullOrEmpty())
            HomeApiImpl.getHomeApi().getKnowledge(
                mSubjectId,
                object : AbstractOnApiListener<List<KnowledgeChildBean>>() {
                    override fun onSuccess(dataList: List<KnowledgeChildBean>?) {
                        GlobalScope.launch(Dispatchers.IO) {
                            updateKnowledgeItems(dataList, this@SortManagerSelector)
                        }
                    }

                    override fun onError(bean: RequestFailBean?) {
                        ToastUtils.showShort("获取知识点数据失败")
                        LogUtils.d("xhhyj", "获取知识点数据失败code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                    }
                })
    }

    /**
     * Reduces the full knowledge list to the points that have collected questions (Collect = 1) in
     * this subject, together with all their ancestors. For every tag occurrence on those
     * questions, it adds 1 to questionCount of the first point with that tagCode. Ancestors are
     * added without changing their counts. Example: tags [T1, T1, T2], where T1 and T2 share
     * parent P, give T1 +2 and T2 +1, and return {T1, T2, P} in hash-map order.
     */
    internal fun knowledgeFilter(knowledges: List<KnowledgeChildBean>): List<KnowledgeChildBean> {
        val collectQuestions = DBUtil.getCollectQuestionTable().queryBuilder().where(
            CollectQuestionDao.Properties.SubjectId.eq(mSubjectId),
            CollectQuestionDao.Properties.Collect.eq(1)
        ).list()

        // No collected rows, no stored contents or no tags each end in an empty list.
        if (collectQuestions.isNullOrEmpty()) return arrayListOf()

        val questionIds = arrayListOf<String>()
        collectQuestions.forEach {
            questionIds.add(it.questionId)
        }
        val questionContents = QuestionContentHelper.queryQuestionContentTagByIds(questionIds)
        if (questionContents.isNullOrEmpty()) return arrayListOf()

        val tags = arrayListOf<StudentTagBean>()
        questionContents.forEach {
            it.nodes?.forEach { tag ->
                tags.add(tag)
            }
        }

        if (tags.isNotEmpty()) {
            // Keyed by tagCode, so a point reached through several tags, or as the ancestor of
            // several points, appears once.
            val knowledgesMap = hashMapOf<String, KnowledgeChildBean>()
            tags.forEach { tag ->
                val data = knowledges.filter {
                    it.tagCode == tag.tagCode
                }
                if (data.isNotEmpty()) {
                    // filter keeps the same element references, so this count is written into the
                    // caller's bean.
                    data[0].questionCount += 1
                    // 保存当前节点
                    knowledgesMap[data[0].tagCode] = data[0]

                    // 递归保存父节点
                    getParentTag(knowledgesMap, data[0], knowledges)
                }
            }

            return knowledgesMap.values.toMutableList()
        }

        return arrayListOf()
    }

    /**
     * Walks up the tree by matching parentTagCode against tagCode and adds each ancestor to items.
     * Only the first match at each level is followed. The walk stops at an empty or "0" tagCode,
     * or when no point carries the parent code.
     */
    private fun getParentTag(
        items: HashMap<String, KnowledgeChildBean>,
        curTag: KnowledgeChildBean,
        knowledges: List<KnowledgeChildBean>
    ) {
        if (TextUtils.isEmpty(curTag.tagCode) || "0" == curTag.tagCode) return

        knowledges.forEach {
            if (it.tagCode == curTag.parentTagCode) {
                items[it.tagCode] = it
                getParentTag(items, it, knowledges)
                return
            }
        }
    }

    /**
     * Applies the check mark for sortBean.id again after the list is rebuilt, so a reload keeps
     * the chosen category highlighted. Entries before the match are unchecked, and the loop stops
     * at the match. If the id is absent, for example on the first load, the first entry is checked
     * and sortBean itself is left unchanged.
     */
    internal fun bindSortData() {
        var isContainSelected = false
        for (item in sortDataList ?: arrayListOf()) {
            item.isChecked = sortBean.id == item.id
            if (item.isChecked) {
                isContainSelected = true
                break
            }
        }
        // 没有选中项时默认选中第一个
        if (!isContainSelected) {
            sortDataList?.firstOrNull()?.isChecked = true
        }
        adapter.setList(sortDataList)
        adapter.notifyDataSetChanged()
    }

    /**
     * bookId is set before the rows. When rows exist, the catalog ids saved by
     * saveChooseCatalogIds are passed along with them.
     */
    private fun bindTextbookData(bookId: String?, data: List<CatalogLevelBean>?) {
        textBookAdapter.bookId = bookId
        if (data.isNullOrEmpty()) {
            textBookAdapter.setList(null)
            textBookAdapter.setEmptyView(R.layout.view_empty_default_center)
        } else {
            textBookAdapter.setData(data, getPreCatalogIds().toMutableList())
        }
    }

    /**
     * Creates the adapter and attaches it to rcKnowledge on the first call only. Every call sets
     * up the item-click handling again. Non-null data replaces the rows, and null keeps the
     * current ones.
     */
    internal fun bindKnowledgeData(data: List<KnowledgeBean>?) {
        if (knowledgeAdapter == null) {
            knowledgeAdapter =
                KnowledgeAdapter(
                    mContext,
                    true,
                    object : OnKnowledgeChangeListener {
                        // A knowledge pick keeps the category id at "-1" (全部) and narrows by
                        // tagCode instead. Counts come from the 全部 entry, and the online count is
                        // total minus offline. Example: questionCount 30 and offlineWrongCount 8
                        // send 8 offline and 22 online. With no 全部 entry in the list, both counts
                        // are 0.
                        override fun onKnowledgeChange(bean: KnowledgeBean, catalogIds: MutableList<String>?, isClick: Boolean) {
                            val all = sortDataList?.firstOrNull { it.id == "-1" }
                            sortBean.tabSortType = TAB_KNOWLEDGE
                            sortBean.id = "-1"
                            sortBean.categoryName = "全部"
                            sortBean.offLineQuestionCount = all?.offlineWrongCount ?: 0
                            sortBean.onLineQuestionCount = (all?.questionCount ?: 0) - (all?.offlineWrongCount ?: 0)
                            sortBean.subjectId = mSubjectId
                            sortBean.tagCode = bean.tagCode
                            selectCallback.onFinish(sortBean)

                            // Only changes flagged as clicks close the drawer; other changes just
                            // send the selection.
                            if (isClick) {
                                closeDrawers()
                            }
                        }

                        override fun onWithoutKnowledge() {
                            LogUtils.d("xhhyjtest", "onWithoutCatalog")
                        }
                    })


            rcKnowledge?.setLayoutManager(LinearLayoutManager(mContext))
            rcKnowledge?.setItemAnimator(null)
            rcKnowledge?.setAdapter(knowledgeAdapter)
        }

        knowledgeAdapter?.showQuestionCount = true
        knowledgeAdapter?.addChildClickViewIds(R.id.llLayout)
        // Taps on llLayout are forwarded to the adapter 100 ms later on the main handler, using
        // the bean read at tap time.
        knowledgeAdapter?.setOnItemChildClickListener { _, _, position ->
            (knowledgeAdapter
                ?.getItem(position) as KnowledgeBean?)
                ?.let { bean ->
                    XhBaseApplication.mMainHandler.postDelayed(
                        {
                            knowledgeAdapter?.onClickKnowledgeItem(bean)
                        },
                        100
                    )
                }
        }
        if (data != null) {
            knowledgeAdapter?.setData(data)
        }
    }

    /**
     * A null stored value becomes an empty list, so setData always receives a list.
     */
    private fun getPreCatalogIds(): List<String> {
        val preSelectCatalogIds = MmkvUtils.getChooseTextbookCatalogIds()
        if (preSelectCatalogIds == null) {
            return arrayListOf()
        }
        return preSelectCatalogIds
    }

    /**
     * The ids are stored before the selection is sent, so the next catalog bind picks up the new
     * path.
     */
    private fun saveChooseCatalogIds(catalog: CatalogLevelBean, catalogIds: List<String>) {
        MmkvUtils.putChooseTextbookCatalogIds(catalogIds)

        chooseCatalogWithRequestTopics(catalog)
    }

    /**
     * Fills the textbook selection from the current textbook choice (0 when none) and the picked
     * catalog entry. tagCode is cleared so no knowledge filter carries over, then the selection is
     * sent.
     */
    private fun chooseCatalogWithRequestTopics(catalog: CatalogLevelBean) {
        sortBeanWithTextbook.tabSortType = TAB_SORT_TEXTBOOK
        sortBeanWithTextbook.gradeId = chooseTextbookBean?.gradeId ?: 0
        sortBeanWithTextbook.textbookId = chooseTextbookBean?.textbookId ?: 0
        sortBeanWithTextbook.id = catalog.catalogId
        sortBeanWithTextbook.categoryName = catalog.catalogName
        sortBeanWithTextbook.subjectId = mSubjectId
        // 题目数量小于0时按0处理
        val offlineQuestionCount = catalog.offlineQuestionCount.coerceAtLeast(0)
        val onlineQuestionCount = catalog.onlineQuestionCount.coerceAtLeast(0)
        sortBeanWithTextbook.offLineQuestionCount = offlineQuestionCount
        sortBeanWithTextbook.onLineQuestionCount = onlineQuestionCount
        sortBeanWithTextbook.tagCode = ""
        selectCallback.onFinish(sortBeanWithTextbook)
    }

    /**
     * Each tab switch sets the current tab and updates all three headers and bodies, so exactly
     * one header is selected and one body is visible. The create button shows only on this tab.
     */
    private fun onChangeCustomTypeTab() {
        mCurrentTabSortEnum = TAB_SORT_CUSTOM
        ivCustomType?.isSelected = true
        tvCustomType?.isSelected = true
        viewCustomTypeBottomLine?.show()
        recyclerView?.show()
        flBottomCreate?.show()
        ivTextbookTab?.isSelected = false
        tvTextbookTab?.isSelected = false
        viewTextbookBottomLine?.gone()
        llTextbookTabContent?.gone()
        ivKnowledgeTab?.isSelected = false
        tvKnowledgeTab?.isSelected = false
        viewKnowledgeBottomLine?.gone()
        rcKnowledge?.gone()
    }

    private fun onChangeTextbookTab() {
        mCurrentTabSortEnum = TAB_SORT_TEXTBOOK

        ivCustomType?.isSelected = false
        tvCustomType?.isSelected = false
        viewCustomTypeBottomLine?.gone()
        recyclerView?.gone()
        flBottomCreate?.gone()
        ivTextbookTab?.isSelected = true
        tvTextbookTab?.isSelected = true
        viewTextbookBottomLine?.show()
        llTextbookTabContent?.show()
        ivKnowledgeTab?.isSelected = false
        tvKnowledgeTab?.isSelected = false
        viewKnowledgeBottomLine?.gone()
        rcKnowledge?.gone()

        // Loads on the first visit, or when a caller has set isReloadTextbookData. Both flags are
        // then cleared, so switching back to this tab does not fetch again.
        if (isFirstLoadTextbookData || isReloadTextbookData) {
            setDefaultTextbookAndGrade()
            updateTextbookCatalogData()
            isFirstLoadTextbookData = false
            isReloadTextbookData = false
        }
    }

    private fun onChangeKnowledgeTab() {
        mCurrentTabSortEnum = TAB_KNOWLEDGE

        ivCustomType?.isSelected = false
        tvCustomType?.isSelected = false
        viewCustomTypeBottomLine?.gone()
        recyclerView?.gone()
        flBottomCreate?.gone()
        ivTextbookTab?.isSelected = false
        tvTextbookTab?.isSelected = false
        viewTextbookBottomLine?.gone()
        llTextbookTabContent?.gone()
        ivKnowledgeTab?.isSelected = true
        tvKnowledgeTab?.isSelected = true
        viewKnowledgeBottomLine?.show()
        rcKnowledge?.show()

        updateKnowledge()
    }

    /**
     * Resolves a textbook choice only once. The saved choice for this subject, or a fallback bean
     * that carries only the subject id, goes through getDefaultChooseTextbook. Later calls keep
     * the existing choice and only refresh the label.
     */
    private fun setDefaultTextbookAndGrade() {
        if (chooseTextbookBean == null) {
            val data = TextbookCatalogHelper.readChooseTextbookData(mSubjectId)
            chooseTextbookBean =
                TextbookCatalogHelper.getDefaultChooseTextbook(
                    data ?: ChooseTextbookBean(
                        mSubjectId,
                        0,
                        null,
                        0,
                        null,
                        0,
                        null,
                        0
                    )
                )
        }
        chooseTextbookBean?.let { setGradeAndTextbook(it) }
    }

    /**
     * Opens the picker with the current choice. A pick updates the label and fetches the catalog
     * again.
     */
    private fun showTextbookAndGradeDialog() {
        SelectedTextbookAndGradeDialog.showSelectedTextBookDialog(
            mContext.supportFragmentManager,
            chooseTextbookBean,
            true
        ) { bean ->
            setGradeAndTextbook(bean)
            updateTextbookCatalogData()
        }
    }

    /**
     * The label is textbookName followed directly by gradeName with no separator. It is blank if
     * either name is null or empty.
     */
    private fun setGradeAndTextbook(textbookBean: ChooseTextbookBean) {
        chooseTextbookBean = textbookBean
        val gradeName = textbookBean.gradeName
        val textbookName = textbookBean.textbookName
        val gradeTextbookName = if (!gradeName.isNullOrEmpty() && !textbookName.isNullOrEmpty()) {
            "$textbookName$gradeName"
        } else {
            ""
        }
        tvTextbook?.text = gradeTextbookName
    }

    private fun initContentView() {
        // With a non-null root, inflate attaches the layout and returns contentParent itself, so
        // the lookups below search the whole panel.
        val view = LayoutInflater
            .from(mContext)
            .inflate(R.layout.layout_sort_selector, contentParent)
        ivCustomType = view.findViewById(R.id.ivCustomType)
        tvCustomType = view.findViewById(R.id.tvCustomType)
        viewCustomTypeBottomLine = view.findViewById(R.id.viewCustomTypeBottomLine)
        ivTextbookTab = view.findViewById(R.id.ivTextbookTab)
        tvTextbookTab = view.findViewById(R.id.tvTextbookTab)
        viewTextbookBottomLine = view.findViewById(R.id.viewTextbookBottomLine)
        recyclerView = view.findViewById(com.paints.R.id.recyclerView)
        ivKnowledgeTab = view.findViewById(R.id.ivKnowledge)
        tvKnowledgeTab = view.findViewById(R.id.tvKnowledge)
        viewKnowledgeBottomLine = view.findViewById(R.id.viewKnowledgeBottomLine)
        rcKnowledge = view.findViewById(R.id.rc_knowledge)
        llTextbookTabContent = view.findViewById(R.id.llTextbookTabContent)
        tvTextbook = view.findViewById(R.id.tvTextbook)
        rlTextbookList = view.findViewById(R.id.rlTextbookList)
        flBottomCreate = view.findViewById(R.id.flBottomCreate)
        // Starts on the custom tab. This touches only views, which is why it can run before
        // adapter exists.
        onChangeCustomTypeTab()

        adapter = SortListAdapter(mContext)

        recyclerView?.layoutManager = LinearLayoutManager(mContext)
        recyclerView?.adapter = adapter
        // Whenever the touch callback fires, the id order now displayed is saved.
        val loginCallback = SimpleItemTouchHelperCallback {
            updateCustomOrder()
        }
        val helper = ItemTouchHelper(loginCallback)
        helper.attachToRecyclerView(recyclerView)

        adapter.setOnItemChildViewClickListener { _, position, i, _ ->
            val bean = adapter.getItem(position)

            // Action codes come from SortListAdapter: 1 opens the edit dialog, 2 opens the delete
            // dialog, and 4 selects the category.
            when (i) {
                1 -> {
                    val updateFragment = UpdateSortDialogFragment()
                    updateFragment.setList(sortDataList)
                    updateFragment.setResponse(bean)
                    updateFragment.setOnClassifyUpdateListener(UpdateClassifyListener(this))
                    updateFragment.setList(sortDataList)
                    updateFragment.show(mContext.supportFragmentManager)
                }
                2 -> {
                    val deleteFragment = DeleteSortDialogFragment()
                    deleteFragment.setResponse(bean)
                    deleteFragment.setDeleteCallBack(DeleteCallBackListener(this, bean))
                    deleteFragment.show(mContext.supportFragmentManager)
                }
                // Picking a category clears the catalog check, so the catalog does not keep an old
                // selection.
                4 -> {
                    chooseSort(bean)
                    updateTextbookUnCheckedStatus()
                    closeDrawers()
                }
            }
        }
        // The dialog receives the list as displayed, 全部 entry included.
        view.findViewById<FontTextView>(R.id.tv_create).shakeClickNoMsg {
            val list = adapter.getList()
            val fragment = CreateSortDialogFragment()
            fragment.setList(list)
            fragment.subjectId = mSubjectId
            fragment.setOnClassifyUpdateListener(CreateClassifyListener(this))
            fragment.show(mContext.supportFragmentManager)
        }

        initTextbookList()

        view.findViewById<FrameLayout>(R.id.flCustomType)?.shakeClickNoMsg {
            onChangeCustomTypeTab()
        }
        view.findViewById<FrameLayout>(R.id.flTextbook)?.shakeClickNoMsg {
            onChangeTextbookTab()
        }
        view.findViewById<FrameLayout>(R.id.flKnowledge)?.shakeClickNoMsg {
            onChangeKnowledgeTab()
        }
        view.findViewById<RelativeLayout>(R.id.rlTextbook)?.shakeClickNoMsg {
            showTextbookAndGradeDialog()
        }
        // This cast needs contentParent to sit directly inside a DrawerLayout.
        val drawer = contentParent.parent as DrawerLayout
        drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // 抽屉被拖动时的回调
                // slideOffset 是一个介于 0 和 1 之间的浮点数，表示抽屉的移动进度（0表示抽屉完全关闭，1表示抽屉完全打开）
                LogUtils.d("onDrawerSlide")

            }

            // Each full opening refreshes the data of the tab on screen through onResume.
            override fun onDrawerOpened(drawerView: View) {
                // 抽屉完全打开时的回调
                onResume()
                SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                // 抽屉完全关闭时的回调
                LogUtils.d("onDrawerClosed")
                SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView)
            }

            override fun onDrawerStateChanged(newState: Int) {
                // 抽屉的状态发生变化时的回调
                LogUtils.d("onDrawerStateChanged")
            }
        })
    }

    /**
     * Saves the displayed order as comma-joined ids, including "-1". initAllSort reads this back
     * to order the next list.
     */
    internal fun updateCustomOrder() {
        val list = adapter.getList()
        val ids = list.map { it.id }
        MmkvUtils.putCustomOrder(customOrderKey, ids.joinToString(","))
    }

    private fun closeDrawers() {
        val drawer = contentParent.parent as DrawerLayout
        drawer.closeDrawers()
    }

    /**
     * A catalog change stores the chosen ids, sends the textbook selection and unchecks the custom
     * category, so the custom list does not keep a stale check.
     */
    private fun initTextbookList() {
        textBookAdapter = TextbookCatalogAdapter(
            mContext,
            true,
            object : OnCatalogChangeListener {
                override fun onCatalogChange(
                    bean: CatalogLevelBean,
                    catalogIds: List<String>,
                    isClick: Boolean
                ) {
                    saveChooseCatalogIds(bean, catalogIds)
                    updateCustomTagUnCheckedStatus()
                    if (isClick) {
                        closeDrawers()
                    }
                }

                override fun onWithoutCatalog() {
                }
            }
        )

        textBookAdapter.showQuestionCount = true

        // 设置item子view点击事件
        textBookAdapter.addChildClickViewIds(R.id.llLayout)
        // Catalog taps reach the adapter 100 ms later on the main handler.
        textBookAdapter.setOnItemChildClickListener { _, _, position ->
            val item = textBookAdapter.getItem(position) as CatalogLevelBean
            XhBaseApplication.mMainHandler.postDelayed(
                {
                    textBookAdapter.onClickCatalogItem(item)
                },
                100
            )
        }

        rlTextbookList?.layoutManager = LinearLayoutManager(mContext)
        rlTextbookList?.itemAnimator = null
        rlTextbookList?.adapter = textBookAdapter
    }

    /**
     * Null picks are ignored. The category's own counts are sent, with online equal to
     * questionCount minus offlineWrongCount: 12 and 5 give 5 offline and 7 online. tagCode is
     * cleared so no knowledge filter carries over.
     */
    private fun chooseSort(collectCategoryBean: CollectCategoryBean?) {
        collectCategoryBean ?: return

        updateSortStatus(collectCategoryBean)

        sortBean.tabSortType = TAB_SORT_CUSTOM
        sortBean.id = collectCategoryBean.id
        sortBean.categoryName = collectCategoryBean.categoryName
        sortBean.offLineQuestionCount = collectCategoryBean.offlineWrongCount
        sortBean.onLineQuestionCount = collectCategoryBean.questionCount - collectCategoryBean.offlineWrongCount
        sortBean.subjectId = mSubjectId
        sortBean.tagCode = ""
        selectCallback.onFinish(sortBean)
    }

    /**
     * Checks the entry whose id matches, unchecks the rest and skips null rows, then redraws the
     * whole list.
     */
    private fun updateSortStatus(collectCategoryBean: CollectCategoryBean) {
        val list = adapter.getList()
        for (item in list) {
            if (item == null) continue
            item.isChecked = collectCategoryBean.id == item.id
        }

        adapter.notifyDataSetChanged()
    }

    private fun updateCustomTagUnCheckedStatus() {
        // 取消第一个选中项，只刷新该条目
        val needUpdates = arrayListOf<Int>()
        adapter.getList()?.let {
            for ((index, item) in it.withIndex()) {
                if (item.isChecked) {
                    item.isChecked = false
                    needUpdates.add(index)
                    break
                }
            }
        }

        if (needUpdates.isNotEmpty()) {
            for (update in needUpdates) {
                adapter.notifyItemChanged(update)
            }
        }
    }

    /**
     * Clears the catalog check after a custom category is chosen.
     */
    private fun updateTextbookUnCheckedStatus() {
        textBookAdapter.setUnCheckedStatus()
    }

    /**
     * Runs when the drawer finishes opening. The textbook tab always fetches again. The custom tab
     * rebuilds its list, and bindSortData keeps the check. The knowledge tab fetches only while
     * its list is empty.
     */
    private fun onResume() {
        if (mCurrentTabSortEnum == TAB_SORT_TEXTBOOK) {
            updateTextbookCatalogData()
        } else if (mCurrentTabSortEnum == TAB_SORT_CUSTOM) {
            updateCustomCatalogData()
        } else {
            updateKnowledge()
        }
    }
}
