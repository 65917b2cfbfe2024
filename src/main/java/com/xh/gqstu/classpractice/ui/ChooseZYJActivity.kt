/*
 * Lets the user pick a school term, a subject/textbook pair and one catalog entry, then opens the
 * next screen with a WorkSaveRequest built from that choice. initView asks the presenter for
 * filter data, and update(WorkFilterResponse) stores it, applies its default selection, fills the
 * labels and requests the catalog list. update(List) then refills the adapter. The term popup and
 * the subject/textbook dialog change selectItem and request the list again, and a
 * WrongQuestionSaveEvent on the main thread closes the screen.
 */
package com.xh.gqstu.classpractice.ui

import android.widget.RelativeLayout
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.xh.android.base.BaseActivity
import com.xh.android.utils.StatusBarCompat
import com.xh.common.bean.WrongQuestionSaveEvent
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.SchoolTerm
import com.xh.common.networkapi.response.SelectBean
import com.xh.common.networkapi.response.SelectItem
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.common.networkapi.response.WorkFilterResponse
import com.xh.common.utils.ResourceUtils
import com.xh.common.widget.OptionsPopupWindow
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.adapter.ChooseZYJAdapter
import com.xh.gqstu.classpractice.dialog.SelectSubjectTextBookDialog
import com.xh.gqstu.classpractice.presenter.ChooseZYJPresenter
import com.xh.gqstu.classpractice.view.ChooseZYJView
import com.xh.gqstu.http.req.WorkSaveRequest
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChooseZYJActivity : BaseActivity(), ChooseZYJView {

    /**
     * Null until the filter data arrives, so the pickers fall back to empty lists before then.
     */
    private var response: WorkFilterResponse? = null

    private val recyclerView: RecyclerView by lazy {
        // Change animations are off, so an item redrawn by notifyItemChanged after its check state
        // flips does not cross-fade.
        findViewById<RecyclerView>(com.paints.R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    private val listAdapter: ChooseZYJAdapter by lazy {
        ChooseZYJAdapter().apply {
            // Clicks on contentLayout are what reach the item child listener that handles single
            // selection.
            addChildClickViewIds(R.id.contentLayout)
        }
    }

    private val tvAdd: TextView by lazy {
        findViewById<TextView>(R.id.tvAdd)
    }

    /**
     * Replaced as a whole by the response's default selection, then edited field by field by the
     * two pickers.
     */
    var selectItem = SelectItem()
    /**
     * -1 means no row is checked; it is reset whenever a new list arrives, because old positions
     * no longer apply.
     */
    private var lastPosition: Int = -1

    override fun getLayoutResId(): Int {
        return R.layout.activity_choose_zyj
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initPresenter(): ChooseZYJPresenter {
        return ChooseZYJPresenter()
    }

    override fun initView() {
        super.initView()
        StatusBarCompat.compat(this, resources.getColor(R.color.color_f5f5f5))
        recyclerView.adapter = listAdapter
        (presenter as ChooseZYJPresenter).requestWorkFilter()
    }

    override fun initListener() {
        super.initListener()

        rightText.shakeClickNoMsg {
            showChooseModeDialog(it, response?.schoolTerm) { term ->
                rightText.text = term.termName
                selectItem.termId = term.termId
                selectItem.termName = term.termName
                requestData()
            }
        }

        findViewById<RelativeLayout>(R.id.rlSubject).shakeClickNoMsg {
            // The current subject and textbook ids are passed in so the response can build the
            // dialog's lists around them.
            val subjects: List<SelectBean> = response?.fillSubjectList(selectItem.subjectId) ?: mutableListOf()
            val textBooks: List<SelectBean> = response?.fillTextBookList(selectItem.textBookId) ?: mutableListOf()
            SelectSubjectTextBookDialog.newInstance(subjects, textBooks) { subject, textBook ->
                selectItem.subjectId = subject.selectId
                selectItem.subjectName = subject.selectName
                selectItem.textBookId = textBook.selectId
                findViewById<TextView>(R.id.tvSubjectName).text = subject.selectName + "/" + textBook.selectName
                requestData()
            }.show(supportFragmentManager)
        }

        tvAdd.shakeClickNoMsg {
            // The listener below keeps at most one row checked, so the first checked row is the
            // selection.
            val currentSelect = listAdapter.data.firstOrNull { it.isChecked }
            if (currentSelect == null) {
                showToast("请选择目录")
                return@shakeClickNoMsg
            }
            // Checks run in a fixed order: catalog, term, subject, then book id; the first one
            // that fails shows a toast and stops.
            if (selectItem.termId == null) {
                showToast("请选择学期")
                return@shakeClickNoMsg
            }
            if (selectItem.subjectId == null) {
                showToast("请选择学科")
                return@shakeClickNoMsg
            }
            if ((presenter as ChooseZYJPresenter).bookId == null) {
                showToast("书籍id不能为空")
                return@shakeClickNoMsg
            }
            AppRouter.nextCheckError(
                context, WorkSaveRequest(
                    (presenter as ChooseZYJPresenter).bookId!!,
                    currentSelect.catalogId!!,
                    currentSelect.catalogName!!,
                    selectItem.termId!!,
                    selectItem.subjectId!!
                )
            )
        }

        listAdapter.setOnItemChildClickListener { _, _, position ->
            if (lastPosition != -1 && lastPosition != position) {
                (listAdapter.getItem(lastPosition) as WorkCatalog).isChecked = false
                listAdapter.notifyItemChanged(lastPosition)
            }
            (listAdapter.getItem(position) as WorkCatalog).run {
                isChecked = !this.isChecked
                listAdapter.notifyItemChanged(position)
                lastPosition = position
                // The add button is enabled only while some row is checked.
                tvAdd.isEnabled = listAdapter.data.firstOrNull { it.isChecked } != null
            }
        }
    }

    fun showChooseModeDialog(view: View, terms: List<SchoolTerm>?, callBack: (SchoolTerm) -> Unit) {
        // Sorted by termId so that the popup index i maps to list[i], because the labels are built
        // from this same list.
        val list: List<SchoolTerm>? = terms?.sortedBy { it.termId }
        view.isSelected = true
        val window = OptionsPopupWindow()
        window.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        val list1: List<String> = mutableListOf<String>().apply {
            list?.forEach {
                add("　${it.termName}　")
            }
        }
        window.init(context, list1, 0)
        val color = ResourceUtils.getColor(context.resources, R.color.color_white)
        window.setCheckStatusColors(intArrayOf(color, color))
        // Opens to the right of the anchor, shifted up by half its height minus 20 px; for a 60 px
        // view the y offset is -10.
        window.showAsDropDown(view, view.width, -view.height / 2 + 20)
        window.setOnItemClickListener { i ->
            if (list != null && list.isNotEmpty()) {
                callBack(list[i])
            }
            window.dismiss()
        }
        // The anchor is unselected on every dismiss, whether from an item click or from touching
        // outside.
        window.setOnDismissListener {
            view.isSelected = false
        }
    }

    private fun requestData() {
        (presenter as ChooseZYJPresenter).requestCatalogData(selectItem.subjectId, selectItem.termId, selectItem.textBookId)
    }

    override fun update(workCatalogList: List<WorkCatalog>?) {
        lastPosition = -1;
        if (workCatalogList.isNullOrEmpty()) {
            listAdapter.setNewInstance(mutableListOf())
            listAdapter.setEmptyView(R.layout.view_empty_default_center)
        } else {
            listAdapter.setNewInstance(workCatalogList.toMutableList())
        }
        // The scroll is posted so it runs after the new data is laid out, and runCatching swallows
        // any exception thrown by the post call.
        runCatching {
            recyclerView.post {
                recyclerView.scrollToPosition(0)
            }
        }
    }


    override fun update(data: WorkFilterResponse) {
        response = data
        selectItem = data.defaultSelect()

        // The term label is shown only when the default selection has a term name.
        if (selectItem.termName != null) {
            rightText.visibility = View.VISIBLE
            rightText.text = selectItem.termName
        }
        findViewById<TextView>(R.id.tvSubjectName).text = selectItem.subjectName + "/" + selectItem.textBookName
        // Loads the catalog for the default term, subject and textbook.
        requestData()
    }

    /////////////////////////////////////////////////////////////////////////
    //
    //   eventBus监听
    //
    /////////////////////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: WrongQuestionSaveEvent) {
        // Any exception from finish is ignored.
        runCatching {
            finish()
        }
    }
}
