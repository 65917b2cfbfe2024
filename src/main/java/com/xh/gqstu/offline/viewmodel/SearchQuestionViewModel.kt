/*
 * Turns an uploaded image into a paged list of related questions. recognizeQuestion uses
 * suspendCoroutine to chain the callback-based upload and search into one coroutine, then appends
 * the results to quesBeanList. setViewTab and setList then publish the current page's tab count
 * and questions through LiveData. currentPos is shared state: searchOnePage moves it to the next
 * page start, setPosQues sets it directly, and collectionOperation reads the question at it.
 * Failures are reported by posting 0 to tabSuccess and a message to recognizeError.
 */
package com.xh.gqstu.offline.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseVM
import com.xh.common.bean.QuestionBean
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.UploadResBean
import com.xh.common.util.ToastUtils
import com.xh.gqstu.offline.bean.SearchReqBean
import com.xh.gqstu.offline.bean.SearchResBean
import com.xh.gqstu.offline.model.SearchQuestionModel
import com.xh.xhcore.common.http.strategy.LogUtils
import java.util.ArrayList
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

class SearchQuestionViewModel : BaseVM() {

    val TAG = "SearchQuestionViewModel"
    /**
     * Carries how many tabs the current page needs; every failure path in recognizeQuestion posts
     * 0 here.
     */
    val tabSuccess = MutableLiveData<Int>()
    val recognizeError = MutableLiveData<String>()
    val searchQuestionModel = SearchQuestionModel()
    /**
     * Accumulates results across calls, because recognizeQuestion appends rather than replaces, so
     * a second recognition adds after the existing entries.
     */
    val quesBeanList: MutableList<QuestionBean> = ArrayList()
    val quesLiveData = MutableLiveData<List<QuestionBean>>()
    /**
     * Index into quesBeanList: a page start after searchOnePage, or any index passed to
     * setPosQues.
     */
    var currentPos: Int = 0
    val joinSuccess = MutableLiveData<String>()
    val TAB_COUNT = 3

    /**
     * 识别题目
     */
    fun recognizeQuestion(path: String) {
        viewModelScope.launch {
            try {
                // failed resumes normally with a bean carrying its code and msg, so the code check
                // below handles it. onError instead throws a NetworkException, which the catch
                // block handles.
                val bean: UploadResBean = suspendCoroutine {
                    NetworkApiFactoryImpl.getInstance().commonApi.uploadFile(path, "cache", true,
                        object : AbstractOnApiListener<UploadResBean>() {
                            override fun onSuccess(data: UploadResBean?) {
                                it.resume(data!!)
                            }

                            override fun failed(c: Int, m: String?) {
                                it.resume(UploadResBean().apply {
                                    code = c
                                    msg = m
                                })
                            }

                            override fun onError(bean: RequestFailBean?) {
                                it.resumeWithException(
                                    NetworkException(
                                        bean?.errorCode ?: -1,
                                        bean?.businessErrorMsg ?: "图片上传失败"
                                    )
                                )
                            }
                        })
                }
                // On code 200, bean.msg is the value that getSearchList sends as the single search
                // item.
                if (bean.code != 200) {
                    tabSuccess.postValue(0)
                    recognizeError.postValue(bean.msg ?: "图片上传失败")
                } else {
                    val list = getSearchList(bean)
                    // An empty but successful search is reported like a failure, with its own
                    // message.
                    if (list.isNotEmpty()){
                        quesBeanList.addAll(list)
                        setViewTab()
                        setList()
                    }
                    else {
                        tabSuccess.postValue(0)
                        LogUtils.d(TAG,"获取题目为0")
                        recognizeError.postValue("未搜索到题目")
                    }
                }
            } catch (e: NetworkException) {
                tabSuccess.postValue(0)
                recognizeError.postValue("获取题目失败 code:${e.code} msg:${e.msg}")
                LogUtils.d(TAG,"获取题目失败 code:${e.code} msg:${e.msg}")
            }
        }
    }

    private fun setViewTab() {
        // Checks whether the page holding currentPos is full. For example, with currentPos 3:
        // (3/3+1)*3 = 6. If the list holds 6 or more, 3 tabs are shown; with 5 items, 5 % 3 = 2
        // tabs are shown.
        if ((currentPos / TAB_COUNT + 1) * TAB_COUNT <= quesBeanList.size) {
            tabSuccess.postValue(TAB_COUNT)
        } else {
            tabSuccess.postValue(quesBeanList.size % TAB_COUNT)
        }
    }

    /**
     * Posts to the related-question endpoint for the current user id, with the request body
     * wrapping bean.msg in a one-element list.
     */
    private suspend fun getSearchList(bean: UploadResBean): List<QuestionBean> {
        return suspendCoroutine {
            postRequest(
                "SA101018",
                String.format(
                    Locale.getDefault(),
                    "/api/v1/collect/student/%s/search/related/question",
                    UserManager.getInstance().getUserId()
                ),
                SearchReqBean(arrayListOf(bean.msg!!)),
                object : AbstractOnApiListener<SearchResBean>() {
                    override fun onSuccess(datas: SearchResBean?) {
                        val list: MutableList<QuestionBean> = arrayListOf()

                        val bean = datas?.questionInfoResponseList
                        // A null list is raised as an error, while an empty list resumes normally
                        // with an empty result.
                        if (bean == null) {
                            it.resumeWithException(NetworkException(-1, msg = "搜索题目为0"))
                            return
                        }
                        if (bean.isNotEmpty()) {
                            for (quesBean in bean) {
                                val questionBean: QuestionBean =
                                    searchQuestionModel.questionBeanForNormalQuestion(quesBean)
                                // Each converted question gets closeAnswer false and subjectType
                                // copied from subjectId; collectionOperation later sends
                                // subjectType back as subjectId.
                                questionBean.closeAnswer = false
                                list.add(questionBean)
                                questionBean.subjectType = quesBean.subjectId
                            }
                        }
                        it.resume(list)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        it.resumeWithException(
                            NetworkException(
                                bean?.errorCode ?: -1,
                                bean?.businessErrorMsg ?: "网络错误"
                            )
                        )
                    }
                })
        }
    }

    /**
     * Suspends until the model's callback fires; failed resumes with a NetworkException built from
     * its code and message.
     */
    suspend fun getQuestionContent(list: List<String>): List<QuestionBean> {
        return suspendCoroutine {
            searchQuestionModel.getQuestionContentAndKnowledgeNodes(
                list,
                object : AbstractOnApiListener<List<QuestionBean>?>() {
                    override fun onSuccess(data: List<QuestionBean>?) {
                        it.resume(data!!)
                    }

                    override fun failed(code: Int, msg: String?) {
                        it.resumeWithException(NetworkException(code, msg ?: ""))
                    }

                    override fun onError(bean: RequestFailBean?) {

                    }
                })
        }
    }

    /**
     * Builds a collect request for the question at currentPos with the fixed values scene 7 and
     * collect 1. currentPos must index into quesBeanList, or the lookup throws.
     */
    fun collectionOperation() {
        val request = QuestionCollectRequest()
        request.scene = 7
        request.questionId = quesBeanList[currentPos].questionId
        request.subjectId = quesBeanList[currentPos].subjectType
        request.studentId = UserManager.getInstance().longUserId
        request.collect = 1
        HomeApiImpl.getHomeApi()
            .updateCollectQuestionStatus(request, object : AbstractOnApiListener<Long>() {
                override fun onSuccess(data: Long?) {
                    joinSuccess.postValue("加入错题本成功")
                }

                // Failure is shown as a toast and logged, rather than posted to LiveData.
                override fun onError(bean: RequestFailBean?) {
                    LogUtils.d(TAG,"加入错题本失败 ：${bean?.businessErrorMsg}")
                    ToastUtils.showShort("加入错题本失败 ：${bean?.businessErrorMsg}")
                }
            })
    }

    fun searchOnePage() {
        // Jumps to the start of the next page. For example, currentPos 4 gives (4/3+1)*3 = 6;
        // nothing here checks this against the list size.
        currentPos = (currentPos / TAB_COUNT + 1) * TAB_COUNT
        setViewTab()
        setList()
    }

    private fun setList() {
        val list: MutableList<QuestionBean> = arrayListOf()
        // Takes three items when the next page start lies inside the list; otherwise it takes the
        // rest. For example, currentPos 3 with 6 items gives 6 < 6 false, so indices 3 to 5 are
        // taken. If currentPos is already at or past the list size, the posted list is empty.
        if ((currentPos / TAB_COUNT + 1) * TAB_COUNT < quesBeanList.size) {
            for (i in currentPos until currentPos + 3) {
                list.add(quesBeanList[i])
            }
        } else {
            for (i in currentPos until quesBeanList.size) {
                list.add(quesBeanList[i])
            }
        }
        quesLiveData.postValue(list)
    }

    /**
     * Only moves the index; nothing is republished until setViewTab or setList runs.
     */
    fun setPosQues(pos: Int) {
        currentPos = pos
    }

    /**
     * Carries the numeric code and the text shown in recognizeError, kept apart from Exception's
     * own message.
     */
    class NetworkException(val code: Int, val msg: String) :
        Exception()
}
