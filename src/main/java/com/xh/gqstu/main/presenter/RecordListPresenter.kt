/*
 * Loads pages of integral records, sends the total to the view, and inserts date-separator items
 * so the list groups by day. time holds the createTime of the last separator and persists across
 * pages, so a page that continues the same day gets no new separator.
 */
package com.xh.gqstu.main.presenter

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.IntegralInfoDto
import com.xh.common.networkapi.response.RecordListResponese
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.main.model.RecordMode
import com.xh.gqstu.main.ui.IRecordListView

class RecordListPresenter : BaseRefreshListPresenter<IRecordListView>() {

    private val model: RecordMode = RecordMode()

    private var time:Long=0

    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        // Reloading page 1 clears the last-separator time, so a fresh list starts its day grouping
        // again.
        if(1==pageIndex){
            time=0
        }
        mView?.showProgress()
        model.getRecordList(pageIndex, object :AbstractOnApiListener<RecordListResponese>(){
            override fun onSuccess(data: RecordListResponese?) {
                mView?.hideProgress()
                data?.let {
                    mView?.notifyView(it.totalIntegral)
                    mView?.refreshComplete(modify(it.integralInfoList))
                }
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                // On failure the page completes with an empty list, so the refresh ends before the
                // error is reported.
                mView?.refreshComplete(ArrayList())
                mView?.httpFailed(bean)
            }
        })

    }

    // 按天分组：每遇到新的一天，先插入一条只带时间的分隔项
    private fun modify(integralInfoList: MutableList<IntegralInfoDto>): List<IntegralInfoDto> {
        val list: MutableList<IntegralInfoDto> =ArrayList()
        for (index in integralInfoList) {
            // Example: items at 09:00 and 15:00 on day A, then 08:00 on day B, give separator A,
            // item, item, separator B, item. Each separator is an otherwise empty IntegralInfoDto
            // that carries only the record's createTime.
            if(TimeUtils.getStartOfDay(index.createTime)!=TimeUtils.getStartOfDay(time)){
                list.add(IntegralInfoDto("","",0,"",0,0,false,"",index.createTime,0L))
                time=index.createTime
            }
            list.add(index)
        }
        return list
    }
}
