/*
 * A single shared instance turns a list of question ids into one content request, stores the
 * returned contents through QuestionContentHelper, and then reports to the caller through
 * QuestionContentCallback. The cache is written before onSuccess fires, so a caller can read the
 * contents inside its success handler. onError carries either the request's failure bean or a
 * custom message, with the other argument null.
 */
package com.xh.common.manager;

import com.xh.android.bean.RequestFailBean;
import com.xh.common.databaseapi.helper.QuestionContentHelper;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.networkapi.NetworkApiFactoryImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.QuestionContentReqBean;
import com.xh.common.networkapi.request.QuestionInfoRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Fetches question contents (with knowledge nodes) from the backend into the QuestionContent cache,
 * where callers then read them through QuestionContentHelper.
 */
public class QuestionManager {

    private static final QuestionManager INSTANCE = new QuestionManager();

    public static QuestionManager getInstance() {
        return INSTANCE;
    }

    private QuestionManager() {
    }

    public void getQuestionContent(List<String> questionIds, QuestionContentCallback callback) {
        // Null or empty input calls onSuccess at once and sends no request.
        if (questionIds == null || questionIds.isEmpty()) {
            callback.onSuccess();
            return;
        }
        List<QuestionContentReqBean> reqList = new ArrayList<>();
        // The LinkedHashSet drops duplicate ids and keeps the order they were first seen: [a, b,
        // a] requests a, then b.
        for (String id : new LinkedHashSet<>(questionIds)) {
            reqList.add(new QuestionContentReqBean(id, 0L));
        }
        QuestionInfoRequest request = new QuestionInfoRequest();
        request.setQuestionIdList(reqList);
        NetworkApiFactoryImpl.getInstance().getCommonApi().getQuestionContent(request,
                new AbstractOnApiListener<List<QuestionContent>>() {
                    @Override
                    public void onSuccess(List<QuestionContent> data) {
                        // A null body counts as a failure with a custom message, since there is
                        // nothing to cache.
                        if (data == null) {
                            callback.onError(null, "题目数据获取失败");
                            return;
                        }
                        // The cache is updated before notifying, so the caller reads the new
                        // contents.
                        QuestionContentHelper.insertOrUpdateList(data);
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(RequestFailBean requestFailBean) {
                        // Passes the failure bean on with no custom message.
                        callback.onError(requestFailBean, null);
                    }
                });
    }

    public interface QuestionContentCallback {
        void onSuccess();

        void onError(RequestFailBean failBean, String customError);
    }
}
