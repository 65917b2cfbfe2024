/*
 * Loads one integral record's detail by id through RecordMode. Progress is hidden on both
 * outcomes; a success passes the detail to update, and a failure passes the error bean to
 * httpFailed.
 */
package com.xh.gqstu.main.presenter

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.IntegralDetail
import com.xh.gqstu.main.model.RecordMode
import com.xh.gqstu.main.ui.IntegralDetailView

class IntegralDetailPresenter : BasePresenter<IntegralDetailView?>() {
    var model: RecordMode = RecordMode()

    fun request(id:String) {
        model.getRecordDetail(id,object :AbstractOnApiListener<IntegralDetail>(){
            override fun onSuccess(data: IntegralDetail) {
                mView?.hideProgress()
                mView?.update(data)
            }
            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }
}
