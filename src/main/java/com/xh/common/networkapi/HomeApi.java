/*
 * Declares the requests of the home, collection and offline-question screens as methods that
 * return nothing. Each listener's type argument is what that reply's data is parsed into, so
 * changing a type argument changes how the response is parsed.
 */
package com.xh.common.networkapi;

import com.xh.common.bean.KnowledgeChildBean;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.OfflineQuestionReqBean;
import com.xh.common.networkapi.request.QuestionCollectRequest;
import com.xh.common.networkapi.response.CollectCategoryBean;
import com.xh.common.networkapi.response.CollectCreateRequest;
import com.xh.common.networkapi.response.CollectSubjectCheckResponse;
import com.xh.common.networkapi.response.StudentStatisticsResponse;

import java.util.List;

/** Requests of the home, collection and offline-question screens (HomeApiImpl). */
public interface HomeApi {

    void getCollectQuestionByUpdateTime(AbstractOnApiListener<List<CollectQuestion>> listener);

    /**
     * In this overload the listener comes first and the update time second, unlike the other
     * methods, where the listener is last.
     */
    void getCollectQuestionByUpdateTime(AbstractOnApiListener<List<CollectQuestion>> listener, long updateTime);

    void getHomeStatistic(AbstractOnApiListener<StudentStatisticsResponse> listener);

    void getCategoryList(int subjectId, int sortType, AbstractOnApiListener<List<CollectCategoryBean>> listener);

    void getKnowledge(int subjectId, AbstractOnApiListener<List<KnowledgeChildBean>> listener);

    void createCategory(CollectCreateRequest param, AbstractOnApiListener<CollectCategoryBean> listener);

    void updateCategory(CollectCreateRequest param, AbstractOnApiListener<CollectCategoryBean> listener);

    /**
     * The category is named only by its primaryId string. The reply's data is parsed as a String.
     */
    void deleteCategory(String primaryId, AbstractOnApiListener<String> listener);

    /**
     * The listener is typed Long because the reply's data is the collect record's numeric id.
     */
    void updateCollectQuestionStatus(QuestionCollectRequest collectRequest, AbstractOnApiListener<Long> listener);

    void subjectCheck(int subjectId, AbstractOnApiListener<CollectSubjectCheckResponse> listener);

    void getSemesterTime(int grade, AbstractOnApiListener<String> listener);

    void getOffLineQuestionByUpdateTime(AbstractOnApiListener<List<OffLineQuestion>> listener);

    /**
     * Same argument order as the collected-question overload: the listener first, then the update
     * time as a long.
     */
    void getOffLineQuestionByUpdateTime(AbstractOnApiListener<List<OffLineQuestion>> listener, long updateTime);

    /**
     * The body is one photographed question built as OfflineQuestionReqBean. Success hands back a
     * String.
     */
    void collectOfflineQuestion(OfflineQuestionReqBean requestBean, AbstractOnApiListener<String> listener);

    void getUserDegree(AbstractOnApiListener<String> listener);
}
