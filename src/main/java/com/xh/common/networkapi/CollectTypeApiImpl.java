/*
 * Maps each CollectTypeApi method to one call of a private post helper, each with its own path
 * template. The helper reads the signed-in student from UserManager, puts the id into the template
 * and hands the path, bean and listener to the inherited postRequest.
 */
package com.xh.common.networkapi;

import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.AllCategoryUpdateRequest;
import com.xh.common.networkapi.request.CategoryUpdateRequest;
import com.xh.common.networkapi.request.DeleteCollectQuestionsReqBean;
import com.xh.common.networkapi.request.UpdateCollectTypeReqBean;

/** CollectTypeApi: POSTs the request bean; with no student signed in nothing is sent or called. */
public class CollectTypeApiImpl extends BaseBrushApiImpl implements CollectTypeApi {

    /**
     * Each template has exactly one %s for the student id; a second placeholder would make
     * String.format throw for a missing argument.
     */
    static final String URL_DELETE_QUESTIONS = "/api/v1/collect/student/%s/questions/delete";
    static final String URL_DELETE_QUESTIONS_BLEND = "/api/v1/collect/student/%s/questions/blend/delete";
    static final String URL_UPDATE_CATEGORY_TYPE = "/api/v1/collect/student/%s/question/category/update";
    static final String URL_UPDATE_CATEGORY_TYPE_ALL = "/api/v1/collect/student/%s/question/category/all/update";
    static final String URL_UPDATE_COLLECT_TYPE = "/api/v1/collect/student/%s/question/category/move";

    /**
     * Example: with user id 42 and URL_DELETE_QUESTIONS the posted path is
     * /api/v1/collect/student/42/questions/delete.
     */
    private void post(String template, Object body, AbstractOnApiListener<String> listener) {
        UserManager user = UserManager.getInstance();
        // The check comes before any request is built, so with nobody signed in the listener gets
        // neither onSuccess nor onError.
        if (user.isNotEmpty()) {
            postRequest("SA101018", String.format(template, user.getUserId()), body, listener);
        }
    }

    @Override
    public void deleteCollectQuestions(DeleteCollectQuestionsReqBean request, AbstractOnApiListener<String> listener) {
        post(URL_DELETE_QUESTIONS, request, listener);
    }

    @Override
    public void deleteCollectQuestionsBlend(DeleteCollectQuestionsReqBean request, AbstractOnApiListener<String> listener) {
        post(URL_DELETE_QUESTIONS_BLEND, request, listener);
    }

    @Override
    public void updateCategoryType(CategoryUpdateRequest request, AbstractOnApiListener<String> listener) {
        post(URL_UPDATE_CATEGORY_TYPE, request, listener);
    }

    @Override
    public void updateCategoryTypeAll(AllCategoryUpdateRequest request, AbstractOnApiListener<String> listener) {
        post(URL_UPDATE_CATEGORY_TYPE_ALL, request, listener);
    }

    /**
     * Posts to the category move path, while updateCategoryType posts to the category update path.
     */
    @Override
    public void updateCollectType(UpdateCollectTypeReqBean request, AbstractOnApiListener<String> listener) {
        post(URL_UPDATE_COLLECT_TYPE, request, listener);
    }
}
