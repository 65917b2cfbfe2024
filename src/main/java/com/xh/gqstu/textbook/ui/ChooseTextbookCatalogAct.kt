/*
 * Android screen where a student picks one catalog entry of a textbook, then links the presenter's
 * questions to it or removes an existing link. initPresenter must run before initView, because it
 * assigns the lateinit chooseTextbookBean that initView and every later step read. refreshData
 * asks ChooseCatalogPresenter for the catalog list, and the presenter answers through update,
 * which fills the adapter and checks the entry matching mPreSelectedCatalogId. Row taps keep the
 * checked row tracked in lastPosition. onLinkTo builds a TextbookCatalogReq from the checked row,
 * and currentLinkToBtnIsCancel decides whether the presenter adds or cancels the link.
 */
package com.xh.gqstu.textbook.ui

import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.xh.android.base.BaseActivity
import com.xh.android.utils.StatusBarCompat
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.request.TextbookCatalogReq
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.gqstu.R
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.adapter.ChooseTextbookCatalogAdapter
import com.xh.gqstu.textbook.bean.SelectedTextbookAndGradeDialog
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.contract.IChooseCatalogView
import com.xh.gqstu.textbook.presenter.ChooseCatalogPresenter

class ChooseTextbookCatalogAct : BaseActivity(), IChooseCatalogView {
    /**
     * Set to true only when the checked row is the presenter's pre-selected catalog. In that case
     * pressing the button removes the existing link instead of adding one.
     */
    private var currentLinkToBtnIsCancel = false //当前关联按钮是否为取消
    /**
     * Index of the row checked by the last tap or by updatePreChecked, or -1 for none. The click
     * handler uses it to uncheck the previous row.
     */
    private var lastPosition = -1
    private val listAdapter: ChooseTextbookCatalogAdapter by lazy {
        ChooseTextbookCatalogAdapter().apply {
            // Registers contentLayout so that the child-click listener set in initListener fires
            // when that view is tapped.
            addChildClickViewIds(R.id.contentLayout)
        }
    }
    /**
     * Assigned in initPresenter and replaced by setGradeAndTextbook after a dialog choice. Reading
     * it before initPresenter throws UninitializedPropertyAccessException.
     */
    private lateinit var chooseTextbookBean: ChooseTextbookBean

    override fun getLayoutResId(): Int = R.layout.act_choose_textbook_catalog_layout

    override fun initView() {
        super.initView()
        StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.color_f5f5f5))
        // The button starts as "confirm link" and stays disabled until a row becomes checked.
        setLinkToButtonState()
        setLinkToButtonEnable()
        setDefaultChooseTextbook()
        initList()
        refreshData()
    }

    private fun setDefaultChooseTextbook() {
        setGradeAndTextbook(chooseTextbookBean)
    }

    private fun refreshData() {
        val subjectId = chooseTextbookBean.subject
        val gradeId = chooseTextbookBean.gradeId
        val textbook = chooseTextbookBean.textbookId
        // The cast accepts null, so without a presenter no request is sent and the list stays
        // unchanged.
        val presenter = presenter as ChooseCatalogPresenter?
        presenter?.requestCatalogData(subjectId, gradeId, textbook)
    }

    private fun initList() {
        findViewById<RecyclerView?>(R.id.rlList)?.apply {
            layoutManager = LinearLayoutManager(context)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = listAdapter
        }
    }

    private fun setGradeAndTextbook(textbookBean: ChooseTextbookBean) {
        chooseTextbookBean = textbookBean
        val gradeName = textbookBean.gradeName
        val textbookName = textbookBean.textbookName
        val target = when {
            // For example, grade "G" and textbook "T" give "G/T". A null or empty grade name shows
            // empty text whatever the textbook name is.
            gradeName?.isNotEmpty() == true -> gradeName + "/" + textbookName
            else -> ""
        }
        findViewById<TextView?>(R.id.tvTextbook)?.text = target
    }

    private fun setLinkToButtonEnable(isEnable: Boolean = false) {
        findViewById<TextView?>(R.id.tvLinkTo)?.isEnabled = isEnable
    }

    private fun setLinkToButtonState(isCancel: Boolean = false) {
        currentLinkToBtnIsCancel = isCancel
        findViewById<TextView?>(R.id.tvLinkTo)?.run {
            when (isCancel) {
                true -> {
                    text = "取消关联"
                    setBackgroundResource(R.drawable.selector_rec_round_f6424c_bg)
                }
                else -> {
                    text = "确定关联"
                    setBackgroundResource(R.drawable.selector_rec_round_blue_gray)
                }
            }
        }
    }

    private fun onLinkTo() {
        // Uses the first checked row. Normally only one row is checked, because tapping a row
        // unchecks the previous one.
        val workCatalog = listAdapter.data.firstOrNull { it.isChecked }
        if (workCatalog == null) {
            showToast("请选择目录")
        } else {
            val bookId = chooseTextbookBean.gradeId
            val textbook = chooseTextbookBean.textbookId
            val stageId = chooseTextbookBean.stageId
            val subjectId = chooseTextbookBean.subject
            when {
                // bookId holds the grade id here. A value of zero or below means no grade is
                // chosen yet.
                bookId <= 0 -> showToast("请选择年级")
                textbook <= 0 -> showToast("请选择教材版本")
                else -> {
                    val presenter = presenter as ChooseCatalogPresenter?
                    if (presenter != null) {
                        val topicList = mutableListOf<String>()
                        // Collects the questionId of every topic the presenter holds. If none
                        // exist, the request is not built.
                        presenter.mTopicDataBean?.topicCatalogList?.forEach { topicList.add(it.questionId) }
                        if (topicList.isEmpty()) {
                            showToast("缺少题目数据")
                        } else {

                            // The request's bookId comes from the presenter, while grade takes the
                            // chosen grade id. The online and offline id lists are sent only when
                            // questionTypeView is 0, the same case passed as isBlend.
                            val bookCatalogBean = TextbookCatalogReq(
                                bookId = presenter.bookId,
                                catalogId = workCatalog.catalogId,
                                stage = stageId,
                                grade = bookId,
                                subjectId = subjectId,
                                textBookVersion = textbook,
                                questionType = presenter.questionTypeView,
                                questionId = topicList,
                                onLineQuestionIdList = if (presenter.questionTypeView == 0) presenter.mTopicDataBean?.onlineQuestionIds else null,
                                offlineQuestionIdList = if (presenter.questionTypeView == 0) presenter.mTopicDataBean?.offlineQuestionIds else null
                            )

                            presenter.addOrCancelTextbookCatalog(
                                isCancelLink = currentLinkToBtnIsCancel,
                                request = bookCatalogBean,
                                isBlend = presenter.questionTypeView == 0
                            )
                        }
                    }
                }
            }
        }
    }

    private fun updatePreChecked() {
        currentLinkToBtnIsCancel = false
        val presenter = presenter as ChooseCatalogPresenter?
        val selectPosition = presenter?.mPreSelectedCatalogId.also { if (it.isNullOrEmpty()) return }

        var isCancel = false
        // return@run ends the scan at the first row whose id matches, so at most one row gets
        // checked.
        run {
            listAdapter.data.forEachIndexed { index, workCatalog ->
                val catalogId = workCatalog.catalogId
                if (!catalogId.isNullOrEmpty() && TextUtils.equals(selectPosition, catalogId)) {
                    workCatalog.isChecked = true
                    listAdapter.notifyItemChanged(index)
                    lastPosition = index
                    isCancel = true
                    return@run
                }
            }
        }

        // A match shows the enabled cancel button. No match shows the disabled confirm button.
        setLinkToButtonState(isCancel = isCancel)
        setLinkToButtonEnable(isCancel)
    }

    override fun update(workCatalogList: List<WorkCatalog>?) {
        // Indices from the previous list no longer apply, so the tracked row is cleared before the
        // data is replaced.
        lastPosition = -1
        if (workCatalogList.isNullOrEmpty()) {
            listAdapter.setNewInstance(mutableListOf())
            listAdapter.setEmptyView(R.layout.view_empty_default_center)
        } else {
            listAdapter.setNewInstance(workCatalogList.toMutableList())
            updatePreChecked()
        }
        // Posting the scroll lets it run after the new data is laid out. runCatching discards any
        // exception the lookup or post throws.
        runCatching { findViewById<RecyclerView?>(R.id.rlList)?.post { findViewById<RecyclerView?>(R.id.rlList)?.scrollToPosition(0) } }

    }

    override fun updateCancelChecked() {
        // Holds at most one index, because the scan below stops at the first checked row.
        val changePos = mutableListOf<Int>()
        run {
            listAdapter.data.forEachIndexed { index, workCatalog ->
                if (workCatalog.isChecked) {
                    workCatalog.isChecked = false
                    changePos.add(index)
                    lastPosition = -1
                    return@run
                }
            }
        }

        if (changePos.isNotEmpty()) {
            for (pos in changePos) {
                listAdapter.notifyItemChanged(pos)
            }
            setLinkToButtonState()
            // This stays disabled unless another row is also still checked.
            setLinkToButtonEnable(listAdapter.data.any { it.isChecked })
        }
    }

    override fun finishView() {
        finish()
    }


    override fun initListener() {
        super.initListener()
        findViewById<ImageView?>(R.id.ivLeftImage)?.shakeClickNoMsg {
            finish()
        }
        findViewById<RelativeLayout?>(R.id.rlTextbook)?.shakeClickNoMsg { showTextbookAndGradeDialog() }
        findViewById<TextView?>(R.id.tvLinkTo)?.shakeClickNoMsg { onLinkTo() }

        // Example: row 2 is checked and row 5 is tapped. Row 2 is unchecked, row 5 becomes
        // checked, and lastPosition becomes 5. Tapping row 5 again unchecks it, but lastPosition
        // stays 5.
        listAdapter.setOnItemChildClickListener { _, _, position ->
            if (lastPosition != -1 && lastPosition != position) {
                (listAdapter.getItem(lastPosition) as WorkCatalog).isChecked = false
                listAdapter.notifyItemChanged(lastPosition)
            }

            val workCatalog = listAdapter.getItem(position) as WorkCatalog
            val presenter = presenter as ChooseCatalogPresenter?
            val preSelectPosition = presenter?.mPreSelectedCatalogId
            // Evaluated before the toggle. It is true only when an unchecked row is being checked
            // and its id equals the non-empty pre-selected id.
            val isCancel = when {
                !workCatalog.isChecked -> if (!preSelectPosition.isNullOrEmpty()) TextUtils.equals(preSelectPosition, workCatalog.catalogId) else false
                else -> false
            }

            workCatalog.isChecked = !workCatalog.isChecked
            listAdapter.notifyItemChanged(position)
            lastPosition = position
            setLinkToButtonState(isCancel = isCancel)
            val isEnable = listAdapter.data.any { it.isChecked }
            setLinkToButtonEnable(isEnable)
        }
    }

    private fun showTextbookAndGradeDialog() {
        SelectedTextbookAndGradeDialog.showSelectedTextBookDialog(
            supportFragmentManager,
            chooseTextbookBean,
            false
        ) {
            // The dialog's choice replaces the header text and chooseTextbookBean, then the
            // catalog is fetched again for the new grade and textbook.
            setGradeAndTextbook(it)
            refreshData()
        }
    }

    companion object {
        /**
         * Intent extra key under which the caller passes a serialized TextbookCatalogBean.
         */
        const val KEY_TEXTBOOK_PARAMS = "KeyTextbookParams"
    }

    override fun initPresenter(): ChooseCatalogPresenter {
        return ChooseCatalogPresenter().apply {
            // as? yields null when the extra is missing or of another type, and that null is
            // passed on to the presenter.
            val textbookCatalogBean = intent.extras?.getSerializable(KEY_TEXTBOOK_PARAMS) as? TextbookCatalogBean
            initTextbookCatalogBean(textbookCatalogBean)

            val defaultTextbookBean = textbookCatalogBean?.topicCatalogList?.firstOrNull()
            val grade = defaultTextbookBean?.grade ?: 0
            val textbook = defaultTextbookBean?.textBookVersion ?: 0
            val stage = defaultTextbookBean?.stageId ?: 0
            val subjectId = textbookCatalogBean?.subjectId ?: 0

            val builder = when {
                // The condition tests the presenter's own subjectId, while the bean is built with
                // the local subjectId read from the extra. For example, grade 3, textbook 5 and a
                // presenter subjectId of 2 build from the first topic. Otherwise the saved choice
                // for the subject is used, or an all-zero bean.
                grade > 0 && textbook > 0 && this.subjectId > 0 -> {
                    ChooseTextbookBean(
                        subject = subjectId,
                        stageId = stage,
                        gradeId = grade,
                        textbookId = textbook
                    )
                }
                else -> TextbookCatalogHelper.readChooseTextbookData(
                    this.subjectId
                ) ?: ChooseTextbookBean(
                    subject = this.subjectId,
                    stageId = 0,
                    gradeId = 0,
                    textbookId = 0
                )
            }
            chooseTextbookBean = TextbookCatalogHelper.getDefaultChooseTextbook(builder)
        }
    }
}
