/*
 * Presenter for the homework selection screen. It requests the homework catalog and the filter
 * options through ChooseZYJModel, shows progress around each request, and hands the results to the
 * view's update. bookId is shared state: each catalog response sets it, and a failure resets it to
 * null. The filter request never touches it.
 */
package com.xh.gqstu.classpractice.presenter

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.WorkCatalogResponse
import com.xh.common.networkapi.response.WorkFilterResponse
import com.xh.gqstu.classpractice.model.ChooseZYJModel
import com.xh.gqstu.classpractice.view.ChooseZYJView

/**
 * 选择作业界面
 */
class ChooseZYJPresenter : BasePresenter<ChooseZYJView>() {

    /**
     * 网络请求model
     */
    val model: ChooseZYJModel

    /**
     * 课程列表数据中使用到的书本id
     */
    var bookId: String? = null

    /**
     * One model instance is created per presenter and used for both requests.
     */
    init {
        model = ChooseZYJModel()
    }

    /**
     * 向服务器获取作业目录
     * @param subjectId 学科id
     * @param grade 年级
     * @param textBookId 教材id
     */
    fun requestCatalogData(
        subjectId: Int?,
        grade: Int?,
        textBookId: Int?
    ) {
        // If any argument is null, the method stops before showing progress; only a toast appears,
        // and bookId keeps its previous value.
        if (subjectId == null || grade == null || textBookId == null) {
            mView?.showToast("参数错误")
            return
        }

        mView?.showProgress()
        model.getCatalogList(
            subjectId,
            grade,
            textBookId,
            object : AbstractOnApiListener<WorkCatalogResponse>() {
                // The response may be null; in that case bookId becomes null and update receives a
                // null list.
                override fun onSuccess(data: WorkCatalogResponse?) {
                    // 隐藏加载进度
                    mView?.hideProgress()
                    // 获取课程列表数据中使用到的书本id
                    bookId = data?.bookId
                    // 更新课程列表
                    mView?.update(data?.resultList)
                }

                // bookId is reset together with the empty list, so the view does not keep an
                // earlier catalog's book id while no catalog is shown.
                override fun onError(bean: RequestFailBean) {
                    // 隐藏加载进度
                    mView?.hideProgress()
                    // 处理请求失败
                    mView?.httpFailed(bean)
                    // 重置课程列表数据中使用到的书本id
                    bookId = null
                    // 清空课程列表
                    mView?.update(arrayListOf())
                }
            }
        )
    }

    /**
     * 向服务器请求获取作业筛选条件列表
     */
    fun requestWorkFilter() {
        // Unlike the catalog request, this one has no argument check and does not change bookId.
        mView?.showProgress()
        model.getWorkConfig(object : AbstractOnApiListener<WorkFilterResponse>() {
            override fun onSuccess(data: WorkFilterResponse) {
                mView?.hideProgress()
                mView?.update(data)
            }

            override fun onError(bean: RequestFailBean) {
                // 隐藏加载进度
                mView?.hideProgress()
                // 处理请求失败
                mView?.httpFailed(bean)
            }
        })
    }
}
