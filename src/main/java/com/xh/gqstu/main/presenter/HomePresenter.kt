/*
 * Drives the home screen through HomeModel, with every result arriving in an AbstractOnApiListener
 * callback and reaching the possibly null mView. onRefresh asks for the home statistics and starts
 * the review-statistics request straight away, without waiting for the first. Review counts are
 * reduced to one of three ReviewPlanListViewModel states. The other methods check access before
 * opening the wrong-question book, fetch the search-control flag, sync the sincerity degree before
 * the photo step, and use isExit to track leaving and returning to the page.
 */
package com.xh.gqstu.main.presenter

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.UserInfoBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectSubjectCheckResponse
import com.xh.common.networkapi.response.StudentStatisticsResponse
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.main.bean.ReviewStatisitcBean
import com.xh.gqstu.main.model.HomeModel
import com.xh.gqstu.main.ui.IHomeView
import com.xh.gqstu.review.viewmodel.ReviewPlanListViewModel
import org.greenrobot.eventbus.EventBus

class HomePresenter : BaseRefreshListPresenter<IHomeView>() {
    val TAG: String = HomePresenter::class.java.simpleName
    private val homeModel = HomeModel()

    /**
     * 下拉刷新
     */
    fun onRefresh(getUserInfo : Boolean) {
        //获取首页统计数据
        homeModel.getHomeData(getUserInfo,object : AbstractOnApiListener<StudentStatisticsResponse>() {
            override fun onSuccess(data: StudentStatisticsResponse?) {
                mView?.updateData(data)
            }


            override fun onError(bean: RequestFailBean?) {
                mView?.httpFailed(bean)
                mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                //加载缓存数据
                val localData = homeModel.statisticsCache ?: return
                mView?.updateData(localData)
            }
        })

        //获取复习数据
        getReviewData()
    }
    /**
     * 获取复习数据
     */
    fun getReviewData(){
        homeModel.getReviewData(object : AbstractOnApiListener<ReviewStatisitcBean>() {
            override fun onSuccess(data: ReviewStatisitcBean?) {
                val todayReview = data?.needReviewCount?:0 //今日需复习数量
                val finishReview = data?.reviewedCount?:0 //已完成复习数量
                val hasNoReview = data?.addCount?:0//最新纳入计划
                var status = ReviewPlanListViewModel.NO_REVIEW
                // Examples: today 0 and finished 0 gives NO_REVIEW; today 0 and finished 3 gives
                // FINISH_REVIEW; today 2 gives START_REVIEW. A negative today count with a
                // non-zero sum matches no branch and keeps the NO_REVIEW default.
                if(todayReview+finishReview==0){
                    //没有复习计划
                    status = ReviewPlanListViewModel.NO_REVIEW
                }else if(todayReview==0){
                    //复习完成
                    status = ReviewPlanListViewModel.FINISH_REVIEW
                }else if( todayReview>0){
                    //开始复习
                    status = ReviewPlanListViewModel.START_REVIEW
                }
                Log.d(TAG ,"获取复习统计数据成功 ${data?.toString()}")
                // The last argument is true only for START_REVIEW.
                mView?.updateReviewData(todayReview,finishReview,hasNoReview,status,status == ReviewPlanListViewModel.START_REVIEW)
            }

            // A failure is only logged, so the view keeps whatever review data it already shows.
            override fun onError(bean: RequestFailBean?) {
                Log.d(TAG ,"获取复习统计数据失败 code："+bean?.errorCode+" msg:"+bean?.businessErrorMsg)
            }
        })
    }

    /**
     * 获取搜题控制信息
     */
    fun getSearchControl(callback : (searchConMsg : Boolean?) -> Unit){
        homeModel.getSearchControl(object :AbstractOnApiListener<Boolean>() {
            override fun onSuccess(data: Boolean?) {
                Log.d(TAG ,"获取管控搜题数据成功 $data")
                callback(data)
            }

            // The callback is not called on failure, so the caller gets no value in that case.
            override fun onError(bean: RequestFailBean?) {
                Log.d(TAG ,"获取管控搜题数据失败 code："+bean?.errorCode+" msg:"+bean?.businessErrorMsg)
            }
        })
    }

    /**
     * Returns the model's user info, which may be null.
     */
    fun getUserInfo():UserInfoBean? {
        return homeModel.userInfo
    }

    /**
     * 跳转错题本
     */
    fun turnWrongBookPage(activity: FragmentActivity, mData: SubjectCountDto) {
        //请求准入接口，若可以进入则打开错题本页面，否则提示
        homeModel.subjectCheck(mData.subjectId, object : AbstractOnApiListener<CollectSubjectCheckResponse>(){
            override fun onSuccess(data: CollectSubjectCheckResponse?) {
                // Progress is hidden on both outcomes; a null response or a null canIn counts as
                // denied and shows the toast.
                mView?.hideProgress()
                if(data?.canIn == true){
                    val intent = Intent(activity, CollectedWrongQuestionActivity::class.java)
                    intent.putExtra("KEY_SUBJECT_ID", mData.subjectId)
                    activity.startActivity(intent)
                }else{
                    ToastUtils.showShort("错题作业还未完成，错题本将在错题作业完成后开放")
                }
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    /**
     * Set by onPause and cleared in onResume only when the collected-question query returns a
     * non-empty list; an empty or failed query leaves it true.
     */
    var isExit = false
    fun onPause() {
        isExit = true
    }

    fun onResume() {
        //返回页面后查询按更新时间排序的收藏错题，有数据则清除离开标记
        if(isExit){
            // The query runs only after an onPause, not on the first resume.
            CollectionQuestionHelper.getCollectQuestionByUpdateTime(object :AbstractOnApiListener<List<CollectQuestion>>(){
                override fun onSuccess(data: List<CollectQuestion>?) {
                    if(!data.isNullOrEmpty()){
                        isExit = false
                    }
                }
                override fun onError(bean: RequestFailBean?) {
                    mView?.httpFailed(bean)
                }
            })
        }
    }

    /**
     * 查询申诫值，若有变化则更新本地用户信息并发出通知，之后进入拍照
     */
    fun getUserDegree(isSearch : Boolean = false) {
        homeModel.getUserDegree(object : AbstractOnApiListener<Int>() {
            override fun onSuccess(data: Int) {
                //存储申诚值
                val userInfo = UserInfoHelper.getUserInfo()
                // The local user info is written and EVENT_OFFLINE_QUESTION posted only when the
                // server value differs from the stored one; toTakePhoto runs after any success but
                // never after an error.
                if (data != userInfo.sincerityDegree){
                    userInfo.sincerityDegree = data
                    UserInfoHelper.insertOrUpdate(userInfo)
                    EventBus.getDefault()
                        .post(
                            EventMsg("EVENT_OFFLINE_QUESTION", null)
                        )
                }
                mView?.toTakePhoto(isSearch)
            }
            override fun onError(bean: RequestFailBean?) {
                mView?.httpFailed(bean)
            }
        })
    }
}
