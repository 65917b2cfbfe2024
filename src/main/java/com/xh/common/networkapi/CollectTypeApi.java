/*
 * Declares the book-editing requests as callback methods. None returns a value, so a caller learns
 * the outcome only through the listener, whose String type argument decides how the reply's data
 * is parsed.
 */
package com.xh.common.networkapi;

import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.AllCategoryUpdateRequest;
import com.xh.common.networkapi.request.CategoryUpdateRequest;
import com.xh.common.networkapi.request.DeleteCollectQuestionsReqBean;
import com.xh.common.networkapi.request.UpdateCollectTypeReqBean;

/** Changes to questions in the book; each success gets the server's new update time as a string. */
public interface CollectTypeApi {

    void deleteCollectQuestions(DeleteCollectQuestionsReqBean request, AbstractOnApiListener<String> listener);

    /**
     * Takes the same bean type as deleteCollectQuestions, filled through its constructor with
     * online and offline id lists.
     */
    void deleteCollectQuestionsBlend(DeleteCollectQuestionsReqBean request, AbstractOnApiListener<String> listener);

    void updateCategoryType(CategoryUpdateRequest request, AbstractOnApiListener<String> listener);

    void updateCategoryTypeAll(AllCategoryUpdateRequest request, AbstractOnApiListener<String> listener);

    void updateCollectType(UpdateCollectTypeReqBean request, AbstractOnApiListener<String> listener);
}
