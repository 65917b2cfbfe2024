/*
 * Implements CommonApi in two styles. Requests scoped to the student build their path with userUrl
 * and, when it is non-null, pass it to the inherited getRequest or postRequest with query
 * parameters or a body. File operations skip the user check and run ApiClient work off the main
 * thread, and the listener is fed from the resulting ResponseBean. The uploadFile overload with a
 * folder converts that ResponseBean itself on the main thread. No method keeps state between
 * calls.
 */
package com.xh.common.networkapi;

import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.databaseapi.table.UserInfoBean;
import com.xh.common.lecture.MicroLectureBean;
import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.QuestionInfoRequest;
import com.xh.common.networkapi.request.ReportErrorRequest;
import com.xh.common.networkapi.response.AllQuestionList;
import com.xh.common.networkapi.response.ConfigResponse;
import com.xh.common.networkapi.response.QuestionControlData;
import com.xh.common.networkapi.response.RecommendResponse;
import com.xh.common.networkapi.response.ResponseBean;
import com.xh.common.networkapi.response.UploadResBean;
import com.xh.gqstu.allquestions.model.bean.AllQuestionReqBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CommonApi over the backend. Requests whose path names the student send nothing and call nothing
 * when no student is signed in, as in HomeApiImpl.
 */
public class CommonApiImpl extends BaseBrushApiImpl implements CommonApi {

    /**
     * The only path template defined in this class instead of NetworkConstant; recommendV2 uses
     * it.
     */
    static final String URL_RECOMMEND_V2 = "/api/v2/question/users/%s/recommend";

    /** The path with the signed-in student's id, or null when nobody is signed in. */
    private static String userUrl(String template) {
        UserManager user = UserManager.getInstance();
        // Example: user id 7 and a template ending /users/%s/recommend give .../users/7/recommend.
        // Every request method below tests this result for null and skips the request when it is
        // null.
        return user.isNotEmpty() ? String.format(template, user.getUserId()) : null;
    }

    @Override
    public void reportError(ReportErrorRequest request, AbstractOnApiListener<Boolean> listener) {
        String url = userUrl(NetworkConstant.URL_REPORT_ERROR);
        if (url != null) {
            postRequest("SA101018", url, request, listener);
        }
    }

    @Override
    public void uploadFile(final String path, AbstractOnApiListener<String> listener) {
        // Needs no signed-in student. ApiClient.upload runs in the background with a null folder,
        // and the ResponseBean it returns is what deliverInBackground turns into the listener
        // call.
        ApiClient.deliverInBackground(() -> ApiClient.upload(path, null), listener);
    }

    @Override
    public void uploadFile(final String path, final String folder, boolean flag, final AbstractOnApiListener<UploadResBean> listener) {
        // Unlike the one-argument form, this one handles the result itself: the upload runs on a
        // background thread, and the listener is called only from inside runOnMain.
        ApiClient.runInBackground(() -> {
            final ResponseBean<String> result = ApiClient.upload(path, folder);
            ApiClient.runOnMain(() -> {
                // On success the URL travels in the bean's msg field: code is copied from the
                // response, and msg holds result.getData().
                if (result.isOk()) {
                    UploadResBean bean = new UploadResBean();
                    bean.setCode(result.getCode());
                    bean.setMsg(result.getData());
                    listener.onSuccess(bean);
                } else {
                    listener.failed(result.getCode(), result.getMsg());
                }
            });
        });
    }

    @Override
    public void batchUploadFile(final List<String> paths, AbstractOnApiListener<Map<String, String>> listener) {
        // The whole list goes to ApiClient.uploadAll in one background job, so the listener gets a
        // single result covering every path.
        ApiClient.deliverInBackground(() -> ApiClient.uploadAll(paths), listener);
    }

    @Override
    public void downloadLectureFile(final String url, final String savePath, AbstractOnApiListener<String> listener) {
        ApiClient.deliverInBackground(() -> {
            // The download must return before the success bean is built. If download throws, the
            // return is never reached and no OK bean is made.
            ApiClient.download(url, new File(savePath));
            // The reply is built here, not received: CODE_OK, a null message and savePath as data.
            return new ResponseBean<>(ResponseBean.CODE_OK, null, savePath);
        }, listener);
    }

    @Override
    public void getQuesitonControlData(int subjectId, AbstractOnApiListener<QuestionControlData> listener) {
        String url = userUrl(NetworkConstant.URL_WRONG_QUESTION_CONTROL_DATA);
        if (url != null) {
            HashMap<String, String> params = new HashMap<>();
            // Query values are strings, so subjectId goes through String.valueOf; for example 3
            // becomes "3".
            params.put("subjectId", String.valueOf(subjectId));
            getRequest("SA101018", url, params, listener);
        }
    }

    @Override
    public void getAllQuestions(AllQuestionReqBean reqBean, AbstractOnApiListener<AllQuestionList> listener) {
        String url = userUrl(NetworkConstant.URL_ALL_QUESTION_DATA);
        if (url != null) {
            postRequest("SA101018", url, reqBean, listener);
        }
    }

    @Override
    public void getQuestionIdsOfMicroLecture(Set<String> questionIds, AbstractOnApiListener<List<String>> listener) {
        // The set is copied into a new ArrayList for the body. The ids keep the set's iteration
        // order and hold no duplicates.
        String url = userUrl(NetworkConstant.URL_GET_MICRO_LECTURE_QUESTIONS);
        if (url != null) {
            // The body is the JSON array of the ids.
            postRequest("SA101018", url, new ArrayList<>(questionIds), listener);
        }
    }

    @Override
    public void getMicroLectures(String questionId, AbstractOnApiListener<List<MicroLectureBean>> listener) {
        String url = userUrl(NetworkConstant.URL_LECTURES_LIST);
        if (url != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("questionId", questionId);
            getRequest("SA101018", url, params, listener);
        }
    }

    @Override
    public void recommend(int subjectId, String questionId, AbstractOnApiListener<RecommendResponse> listener) {
        String url = userUrl(NetworkConstant.URL_RECOMMEND);
        if (url != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("subjectId", String.valueOf(subjectId));
            // questionId is optional. When it is null the key is left out instead of being sent
            // empty, so the query carries only subjectId.
            if (questionId != null) {
                params.put("questionId", questionId);
            }
            getRequest("SA101018", url, params, listener);
        }
    }

    @Override
    public void recommendV2(int result, String questionId, AbstractOnApiListener<RecommendResponse> listener) {
        String url = userUrl(URL_RECOMMEND_V2);
        if (url != null) {
            HashMap<String, String> params = new HashMap<>();
            // Same shape as recommend, but the int is sent under the key result instead of
            // subjectId. For example, result 1 with a null questionId sends only result=1.
            params.put("result", String.valueOf(result));
            if (questionId != null) {
                params.put("questionId", questionId);
            }
            getRequest("SA101018", url, params, listener);
        }
    }

    @Override
    public void getConfigInfo(AbstractOnApiListener<ConfigResponse> listener) {
        String url = userUrl(NetworkConstant.URL_CONFIG_INFO);
        if (url != null) {
            // No query map is passed, so the request carries only the path.
            getRequest("SA101018", url, null, listener);
        }
    }

    @Override
    public void getDictionaries(AbstractOnApiListener<List<DictionaryBean>> listener) {
        String url = userUrl(NetworkConstant.URL_DICTIONARIES);
        if (url != null) {
            getRequest("SA101018", url, null, listener);
        }
    }

    @Override
    public void getUserInfo(AbstractOnApiListener<UserInfoBean> listener) {
        String url = userUrl(NetworkConstant.URL_GET_USER_INFO);
        if (url != null) {
            getRequest("SA101018", url, null, listener);
        }
    }

    @Override
    public void getQuestionContent(QuestionInfoRequest request, AbstractOnApiListener<List<QuestionContent>> listener) {
        String url = userUrl(NetworkConstant.URL_GET_QUESTION_CONTENT);
        if (url != null) {
            // The bean is the POST body. Because the listener's type argument is
            // List<QuestionContent>, the reply's data is parsed into that list.
            postRequest("SA101018", url, request, listener);
        }
    }
}
