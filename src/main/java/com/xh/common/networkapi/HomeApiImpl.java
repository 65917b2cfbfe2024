/*
 * Sends the home and collection requests for the current user through the inherited getRequest,
 * postRequest and deleteRequest helpers, with a path formatted from the user id and the same first
 * argument on every call. Each method checks UserManager first, and with no user it sends nothing
 * and never calls the listener. The two sync pairs, for collected and for offline questions, send
 * an updateTime (by default the largest one stored locally), store non-empty results in the local
 * database, then pass the list on. updateCollectQuestionStatus applies a collect or a cancel to
 * the local collection table and posts an EVENT_COLLECT_UPDATE message on the default EventBus
 * before it answers.
 */
package com.xh.common.networkapi;

import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.Utils;
import com.xh.common.bean.EventMsg;
import com.xh.common.bean.KnowledgeChildBean;
import com.xh.common.databaseapi.helper.CollectionQuestionHelper;
import com.xh.common.databaseapi.helper.OffLineQuestionHelper;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.CollectEventMsg;
import com.xh.common.networkapi.request.OfflineQuestionReqBean;
import com.xh.common.networkapi.request.QuestionCollectRequest;
import com.xh.common.networkapi.response.CollectCategoryBean;
import com.xh.common.networkapi.response.CollectCreateRequest;
import com.xh.common.networkapi.response.CollectSubjectCheckResponse;
import com.xh.common.networkapi.response.OfflineQuestionListResponse;
import com.xh.common.networkapi.response.StudentStatisticsResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Every method reads the user id from UserManager when it is called, so the shared instance keeps
 * no per-user state and serves whichever user is current when a request starts.
 */
public class HomeApiImpl extends BaseBrushApiImpl implements HomeApi {

    ///////////////////////////////////////////////////////////////////////////
    // 单例模式
    ///////////////////////////////////////////////////////////////////////////

    public static final int CANCEL_COLLECT = 2;

    /**
     * The JVM initialises this nested class only when getHomeApi first touches it, so the shared
     * instance is created lazily and its field is assigned once.
     */
    private static class HomeApiImplHolder {
        private static HomeApiImpl instance = new HomeApiImpl();
    }

    public static HomeApiImpl getHomeApi() {
        return HomeApiImpl.HomeApiImplHolder.instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 方法
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 获取用户收藏的题目
     *
     * @param listener
     */
    @Override
    public void getCollectQuestionByUpdateTime(AbstractOnApiListener<List<CollectQuestion>> listener) {
        // Without a current user nothing is requested and the listener is never called, so callers
        // cannot count on a callback here.
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/all/questions", userId);
            // The query carries the largest updateTime already in the local collection table, as a
            // decimal string, which makes this the incremental form of the sync; the overload
            // below takes the value from the caller instead.
            long updateTime = CollectionQuestionHelper.getMaxUpdateTime();
            HashMap<String, String> params = new HashMap<>();
            params.put("updateTime", String.valueOf(updateTime));
            // The wrapper listener sits between the network and the caller, so the local table is
            // written before the caller hears of the result.
            getRequest("SA101018", url, params, new AbstractOnApiListener<List<CollectQuestion>>() {
                @Override
                public void onSuccess(List<CollectQuestion> collectBeanList) {
                    if (!Utils.isListEmpty(collectBeanList)) {

                        // 由于主键ID是自增，所以接口返回的ID每次都不相同，做一次更新，以保证前后收藏数据库的ID保持一致
                        for (CollectQuestion collectQuestion : collectBeanList) {
                            CollectQuestion tempCollect = CollectionQuestionHelper.getCollectQuestion(collectQuestion.getSubjectId(),
                                    collectQuestion.getQuestionId(), false);
                            // A server row with no local match keeps the id it arrived with.
                            if (null != tempCollect) {
                                collectQuestion.setId(tempCollect.getId());
                            }
                        }
                        // The list is written as one batch, only after every id in it has been
                        // matched against the local table.
                        CollectionQuestionHelper.insertOrUpdateList(collectBeanList);
                    }
                    // The caller receives the list as returned, even when it is null or empty, and
                    // in that case the database is left alone; the null check lets a caller pass
                    // no listener.
                    if (listener != null) {
                        listener.success(collectBeanList);
                    }
                }

                @Override
                public void onError(RequestFailBean requestFailBean) {
                    // On failure the local table is left untouched and the error bean goes to the
                    // caller unchanged.
                    if (listener != null) {
                        listener.onError(requestFailBean);
                    }
                }

            });
        }
    }

    /**
     * Same flow as the method above, including the id matching and the batch write, but the
     * updateTime comes from the caller and not from the local table.
     */
    @Override
    public void getCollectQuestionByUpdateTime(AbstractOnApiListener<List<CollectQuestion>> listener, long updateTime) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/all/questions", userId);
            HashMap<String, String> params = new HashMap<>();
            params.put("updateTime", String.valueOf(updateTime));
            getRequest("SA101018", url, params, new AbstractOnApiListener<List<CollectQuestion>>() {
                @Override
                public void onSuccess(List<CollectQuestion> collectBeanList) {
                    if (!Utils.isListEmpty(collectBeanList)) {
                        for (CollectQuestion collectQuestion : collectBeanList) {
                            CollectQuestion tempCollect = CollectionQuestionHelper.getCollectQuestion(collectQuestion.getSubjectId(),
                                    collectQuestion.getQuestionId(), false);
                            if (null != tempCollect) {
                                collectQuestion.setId(tempCollect.getId());
                            }
                        }
                        CollectionQuestionHelper.insertOrUpdateList(collectBeanList);
                    }
                    if (listener != null) {
                        listener.success(collectBeanList);
                    }
                }

                @Override
                public void onError(RequestFailBean requestFailBean) {
                    if (listener != null) {
                        listener.onError(requestFailBean);
                    }
                }

            });
        }
    }

    /**
     * Home statistics go straight to the caller's listener, with nothing stored locally.
     */
    @Override
    public void getHomeStatistic(AbstractOnApiListener<StudentStatisticsResponse> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            // The same user id fills both path segments, e.g. user 42 gives
            // /api/v1/statistics/user/42/student/42/statistic.
            String url = String.format(Locale.getDefault(), "/api/v1/statistics/user/%s/student/%s/statistic", userId, userId);
            getRequest("SA101018", url, null, false, listener);
        }
    }

    /**
     * 获取收藏store
     *
     * @param subjectId
     * @param sortType
     * @param listener
     */
    @Override
    public void getCategoryList(int subjectId, int sortType, AbstractOnApiListener<List<CollectCategoryBean>> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            // subjectId goes into the path through %s, so the int 3 becomes the segment 3;
            // sortType travels as a query parameter.
            String url = String.format(Locale.getDefault(), "/api/v1/category/student/%s/subject/%s/collect/category/list", userId, subjectId);
            HashMap<String, String> params = new HashMap<>();
            params.put("sortType", String.valueOf(sortType));
            getRequest("SA101018", url, params, listener);
        }
    }

    /**
     * 获取收藏知识点接口
     *
     * @param subjectId
     * @param listener
     */
    @Override
    public void getKnowledge(int subjectId, AbstractOnApiListener<List<KnowledgeChildBean>> listener) {
        // Reads the user's question tags for one subject, sending subjectId and a fixed tagType of
        // 2 as query parameters.
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/question/users/%s/tags", userId);
            HashMap<String, Integer> params = new HashMap<>();
            params.put("subjectId", subjectId);
            params.put("tagType", 2);
            getRequest("SA101018", url, params, listener);
        }
    }

    /**
     * Posts the request bean as the body; the created category goes straight to the listener and
     * nothing is cached locally.
     */
    @Override
    public void createCategory(CollectCreateRequest param, AbstractOnApiListener<CollectCategoryBean> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/category/student/%s/collect/category/create", userId);
            postRequest("SA101018", url, param, listener);
        }
    }

    /**
     * Same body and flow as createCategory, sent to the name-update path.
     */
    @Override
    public void updateCategory(CollectCreateRequest param, AbstractOnApiListener<CollectCategoryBean> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/category/student/%s/collect/category/name/update", userId);
            postRequest("SA101018", url, param, listener);
        }
    }

    @Override
    public void deleteCategory(String primaryId, AbstractOnApiListener<String> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/category/student/%s/collect/category/delete", userId);
            HashMap<String, String> params = new HashMap<>();
            // Only the category's primaryId names the row to delete, and it is sent as a parameter
            // of the delete request.
            params.put("primaryId", primaryId);
            deleteRequest("SA101018", url, params, listener);
        }
    }

    /**
     * Sends a collect or a cancel for one question. Once the server accepts it, the method applies
     * the change to the local collection table and tells EventBus subscribers before it answers
     * the caller.
     */
    @Override
    public void updateCollectQuestionStatus(QuestionCollectRequest collectRequest, AbstractOnApiListener<Long> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/question", userId);
            postRequest("SA101018", url, collectRequest, new AbstractOnApiListener<Long>() {
                @Override
                public void onSuccess(Long aLong) {
                    // A collect value equal to CANCEL_COLLECT removes the local row matched by
                    // subject, question and the returned Long, then posts an update with no
                    // category and code 3; any other value is handled as a collect.
                    if (collectRequest.getCollect() == CANCEL_COLLECT) {
                        CollectionQuestionHelper.deleteCollectQuestion(collectRequest.getSubjectId(), collectRequest.getQuestionId(), aLong);
                        EventBus.getDefault().post(new EventMsg("EVENT_COLLECT_UPDATE", new CollectEventMsg(null, collectRequest.getQuestionId(), 3)));
                    } else {
                        // The local row is built from the request plus the returned Long and then
                        // stored with insertOrReplace.
                        CollectQuestion bean = CollectionQuestionHelper.toCollectQuestion(collectRequest, aLong);
                        CollectionQuestionHelper.getCollectQuestionByUpdateTime(null, aLong);
                        CollectionQuestionHelper.insertOrReplace(bean);
                        // The event names only the first category id and is posted only when the
                        // request has at least one category; with an empty list the table is still
                        // updated but no event goes out.
                        if (collectRequest.getCategoryIdList().size() > 0) {
                            EventBus.getDefault().post(new EventMsg("EVENT_COLLECT_UPDATE",
                                    new CollectEventMsg(collectRequest.getCategoryIdList().get(0), collectRequest.getQuestionId(), 2)));
                        }
                    }
                    // The caller is answered last, so by then the local table and the event
                    // subscribers already reflect the change.
                    if (listener != null) {
                        listener.onSuccess(aLong);
                    }
                }

                // A failure leaves the local table untouched and posts no event.
                @Override
                public void onError(RequestFailBean requestFailBean) {
                    if (listener != null) {
                        listener.onError(requestFailBean);
                    }
                }
            });
        }

    }

    /**
     * subjectId travels as a query parameter and the check response goes straight to the listener.
     */
    @Override
    public void subjectCheck(int subjectId, AbstractOnApiListener<CollectSubjectCheckResponse> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/subject/check", userId);
            HashMap<String, String> params = new HashMap<>();
            params.put("subjectId", String.valueOf(subjectId));
            getRequest("SA101018", url, params, listener);
        }
    }

    /**
     * grade travels as a query parameter, and the listener gets the response as a String.
     */
    @Override
    public void getSemesterTime(int grade, AbstractOnApiListener<String> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/student/%s/semester/between/time", userId);
            HashMap<String, String> params = new HashMap<>();
            params.put("grade", String.valueOf(grade));
            getRequest("SA101018", url, params, listener);
        }
    }

    /**
     * Incremental sync for offline questions that sends the largest updateTime stored locally,
     * like the collected-question sync. Here the list arrives wrapped in
     * OfflineQuestionListResponse, and rows are stored without matching their ids against local
     * rows.
     */
    @Override
    public void getOffLineQuestionByUpdateTime(AbstractOnApiListener<List<OffLineQuestion>> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/collect/students/%s/offline/question/list", userId);
            long updateTime = OffLineQuestionHelper.getMaxUpdateTime();
            HashMap<String, String> params = new HashMap<>();
            params.put("updateTime", String.valueOf(updateTime));
            getRequest("SA101018", url, params, new AbstractOnApiListener<OfflineQuestionListResponse>() {
                @Override
                public void onSuccess(OfflineQuestionListResponse response) {

                    // The list is taken out of the wrapper because the caller's listener is typed
                    // on the list, not on the wrapper.
                    List<OffLineQuestion> collectBeanList = response.getOffLineInfoDto();

                    if (!Utils.isListEmpty(collectBeanList)) {
                        // Only a non-empty list is written, but the caller still receives a null
                        // or empty one.
                        OffLineQuestionHelper.insertOrUpdateList(collectBeanList);
                    }
                    if (listener != null) {
                        listener.success(collectBeanList);
                    }
                }

                @Override
                public void onError(RequestFailBean requestFailBean) {
                    if (listener != null) {
                        listener.onError(requestFailBean);
                    }
                }

            });
        }
    }

    /**
     * Same as the method above, except that updateTime comes from the caller.
     */
    @Override
    public void getOffLineQuestionByUpdateTime(AbstractOnApiListener<List<OffLineQuestion>> listener, long updateTime) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/collect/students/%s/offline/question/list", userId);
            HashMap<String, String> params = new HashMap<>();
            params.put("updateTime", String.valueOf(updateTime));
            getRequest("SA101018", url, params, new AbstractOnApiListener<OfflineQuestionListResponse>() {
                @Override
                public void onSuccess(OfflineQuestionListResponse response) {
                    List<OffLineQuestion> collectBeanList = response.getOffLineInfoDto();
                    if (!Utils.isListEmpty(collectBeanList)) {
                        OffLineQuestionHelper.insertOrUpdateList(collectBeanList);
                    }
                    if (listener != null) {
                        listener.success(collectBeanList);
                    }
                }

                @Override
                public void onError(RequestFailBean requestFailBean) {
                    if (listener != null) {
                        listener.onError(requestFailBean);
                    }
                }

            });
        }
    }

    /**
     * The early return on no user has the same effect as the wrapping checks elsewhere: no request
     * and no callback. The body goes to the v2 offline-question path.
     */
    @Override
    public void collectOfflineQuestion(OfflineQuestionReqBean requestBean, AbstractOnApiListener<String> listener) {
        if (UserManager.getInstance().isEmpty()) {
            return;
        }
        String userId = UserManager.getInstance().getUserId();
        String url = String.format(Locale.getDefault(), "/api/v2/collect/students/%s/offline/question", userId);
        postRequest("SA101018", url, requestBean, listener);
    }

    /**
     * A GET with no query parameters; the response reaches the listener as a String.
     */
    @Override
    public void getUserDegree(AbstractOnApiListener<String> listener) {
        if (UserManager.getInstance().isEmpty()) {
            return;
        }
        String userId = UserManager.getInstance().getUserId();
        String url = String.format(Locale.getDefault(), "/api/v1/student/%s/sincerityDegree", userId);
        getRequest("SA101018", url, null, listener);
    }

}
