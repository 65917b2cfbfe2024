package com.xh.common.networkapi;

import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.databaseapi.table.UserInfoBean;
import com.xh.common.lecture.MicroLectureBean;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.QuestionInfoRequest;
import com.xh.common.networkapi.request.ReportErrorRequest;
import com.xh.common.networkapi.response.AllQuestionList;
import com.xh.common.networkapi.response.ConfigResponse;
import com.xh.common.networkapi.response.QuestionControlData;
import com.xh.common.networkapi.response.RecommendResponse;
import com.xh.common.networkapi.response.UploadResBean;
import com.xh.gqstu.allquestions.model.bean.AllQuestionReqBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Requests shared by many screens: start-up data, files, question content, recommendations. */
public interface CommonApi {

    void reportError(ReportErrorRequest request, AbstractOnApiListener<Boolean> listener);

    /** Uploads one file; onSuccess gets its URL. */
    void uploadFile(String path, AbstractOnApiListener<String> listener);

    /** Uploads one file; success is UploadResBean(200, url), a failure goes to failed(code, msg). */
    void uploadFile(String path, String folder, boolean flag, AbstractOnApiListener<UploadResBean> listener);

    /** Uploads files; onSuccess gets each given path mapped to its URL. */
    void batchUploadFile(List<String> paths, AbstractOnApiListener<Map<String, String>> listener);

    /** Downloads url into savePath; onSuccess gets savePath. */
    void downloadLectureFile(String url, String savePath, AbstractOnApiListener<String> listener);

    void getQuesitonControlData(int subjectId, AbstractOnApiListener<QuestionControlData> listener);

    void getAllQuestions(AllQuestionReqBean reqBean, AbstractOnApiListener<AllQuestionList> listener);

    /** The ids among questionIds that have a micro-lecture. */
    void getQuestionIdsOfMicroLecture(Set<String> questionIds, AbstractOnApiListener<List<String>> listener);

    /** The micro-lectures of one question. */
    void getMicroLectures(String questionId, AbstractOnApiListener<List<MicroLectureBean>> listener);

    void recommend(int subjectId, String questionId, AbstractOnApiListener<RecommendResponse> listener);

    void recommendV2(int result, String questionId, AbstractOnApiListener<RecommendResponse> listener);

    void getConfigInfo(AbstractOnApiListener<ConfigResponse> listener);

    void getDictionaries(AbstractOnApiListener<List<DictionaryBean>> listener);

    void getUserInfo(AbstractOnApiListener<UserInfoBean> listener);

    void getQuestionContent(QuestionInfoRequest request, AbstractOnApiListener<List<QuestionContent>> listener);
}
