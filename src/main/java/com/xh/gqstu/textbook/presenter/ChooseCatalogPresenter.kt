/*
 * Keeps the selection state for choosing a textbook catalog, runs the model calls and reports
 * results to IChooseCatalogView. initTextbookCatalogBean is expected to run first, seeding
 * subject, question-type view and the preselected catalog id from the incoming bean.
 * requestCatalogData loads the catalog list and records bookId from the response.
 * addOrCancelTextbookCatalog links or unlinks a catalog; on success it clears the preselection and
 * posts ChooseTextbookEvent before updating the view. Each network path shows progress before the
 * call and hides it in both callbacks.
 */
package com.xh.gqstu.textbook.presenter

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.TextbookCatalogReq
import com.xh.common.networkapi.response.TextbookCatalogResponse
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.contract.IChooseCatalogView
import com.xh.gqstu.textbook.model.ChooseTextbookCatalogModel
import org.greenrobot.eventbus.EventBus

class ChooseCatalogPresenter : BasePresenter<IChooseCatalogView>() {
    /**
     * 教材目录传递来的教材数据
     */
    internal var mTopicDataBean: TextbookCatalogBean? = null

    internal var subjectId = 0

    /**
     * Defaults to 2, which is also the fallback at initialization when the bean or its field is
     * null.
     */
    internal var questionTypeView = 2

    /**
     * 选中的目录
     */
    internal var mPreSelectedCatalogId: String? = null

    /**
     * Set only when requestCatalogData succeeds; it stays null before that and becomes null if the
     * response itself is null.
     */
    internal var bookId: String? = null

    /**
     * Lazy, so the model is created only on the first network request.
     */
    private val model: ChooseTextbookCatalogModel by lazy {
        ChooseTextbookCatalogModel()
    }

    fun initTextbookCatalogBean(bean: TextbookCatalogBean?) {
        mTopicDataBean = bean
        subjectId = bean?.subjectId ?: 0
        questionTypeView = bean?.questionTypeView ?: 2
        // Picks the first catalog entry with a non-empty id; for ids [null, "", "c7"] it yields
        // "c7", and with no such entry or a null bean the preselection is null.
        val selectedCatalog = bean?.topicCatalogList?.firstOrNull {
            !it.catalogId.isNullOrEmpty()
        }
        mPreSelectedCatalogId = selectedCatalog?.catalogId
    }

    fun getQuestionTypeView(): Int {
        return questionTypeView
    }

    fun getBookId(): String? {
        return bookId
    }

    fun getMPreSelectedCatalogId(): String? {
        return mPreSelectedCatalogId
    }

    fun clearPreSelectedCatalogIds() {
        mPreSelectedCatalogId = null
    }

    fun getSubjectId(): Int {
        return subjectId
    }

    fun getMTopicDataBean(): TextbookCatalogBean? {
        return mTopicDataBean
    }

    /**
     * 请求目录数据
     */
    fun requestCatalogData(subjectId: Int?, grade: Int?, textBookId: Int?) {
        // Any missing argument stops the request with a toast before showProgress, so no
        // hideProgress is needed here.
        if (subjectId == null || grade == null || textBookId == null) {
            mView?.showToast("参数错误")
            return
        }
        mView?.showProgress()
        model.getCatalogList(subjectId,
            grade,
            textBookId,
            object : AbstractOnApiListener<TextbookCatalogResponse>() {
                override fun onSuccess(data: TextbookCatalogResponse?) {
                    bookId = data?.bookId
                    mView?.hideProgress()
                    // resultList may be null when the response is null; the view receives it
                    // unchanged.
                    mView?.update(data?.resultList)
                }

                override fun onError(bean: RequestFailBean) {
                    mView?.hideProgress()
                    mView?.httpFailed(bean)
                    // On failure the view gets an empty list so earlier catalog contents are
                    // cleared.
                    mView?.update(arrayListOf())
                }
            })
    }

    fun addOrCancelTextbookCatalog(
        isCancelLink: Boolean,
        request: TextbookCatalogReq,
        isBlend: Boolean? = false
    ) {
        mView?.showProgress()
        if (isCancelLink) {
            model.cancelTextbookCatalog(request,
                object : AbstractOnApiListener<String>() {
                    override fun onSuccess(data: String) {
                        // Clearing the preselection on success keeps a stale catalog id from being
                        // reused after the link changes.
                        clearPreSelectedCatalogIds()
                        EventBus.getDefault()
                            .post(ChooseTextbookEvent(true))
                        mView?.run {
                            hideProgress()
                            // Cancelling keeps the screen open and refreshes the checked state,
                            // while adding closes the screen instead.
                            updateCancelChecked()
                            showToast("取消关联成功")
                        }
                    }

                    // On failure the preselected id is kept and no event is posted.
                    override fun onError(bean: RequestFailBean) {
                        mView?.run {
                            hideProgress()
                            httpFailed(bean)
                        }
                    }
                },
                isBlend)

        } else {
            model.addTextbookCatalog(request,
                object : AbstractOnApiListener<String>() {
                    override fun onSuccess(data: String) {
                        clearPreSelectedCatalogIds()
                        EventBus.getDefault()
                            .post(ChooseTextbookEvent(false))
                        mView?.run {
                            hideProgress()
                            showToast("题目关联成功")
                            // Adding a link ends the selection screen once the toast is shown.
                            finishView()
                        }
                    }

                    override fun onError(bean: RequestFailBean) {
                        mView?.run {
                            hideProgress()
                            httpFailed(bean)
                        }
                    }

                },
                isBlend)
        }
    }

}
