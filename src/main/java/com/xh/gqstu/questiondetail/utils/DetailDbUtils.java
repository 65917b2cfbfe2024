/*
 * Static helpers that check their arguments before passing lookups and writes to the collection
 * and offline-question database helpers. Null or empty input returns early, so no query or write
 * is made.
 */
package com.xh.gqstu.questiondetail.utils;

import android.text.TextUtils;

import com.xh.common.databaseapi.helper.CollectionQuestionHelper;
import com.xh.common.databaseapi.helper.OffLineQuestionHelper;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.xhcore.common.http.strategy.LogUtils;

public class DetailDbUtils {

    /**
     * 通过问题id，subjectId查询是否有本地缓存数据
     */
    public static CollectQuestion getQuestionById(int subjectId, String questionId) {
        // A null or empty question id returns null without querying, so callers get the same
        // result as a cache miss.
        if (TextUtils.isEmpty(questionId)) {
            return null;
        }
        // A subjectId of 0 is logged and the lookup falls back to matching the question id alone,
        // ignoring the subject.
        if (subjectId == 0) {
            LogUtils.d("Detail", "查询数据时subjectId is 0");
            return CollectionQuestionHelper.getCollectQuestion(questionId);
        }
        return CollectionQuestionHelper.getCollectQuestion(subjectId, questionId);
    }


    /**
     * 更新本地的收藏数据
     */
    public static void updateLocalCollection(CollectQuestion collectQuestion) {
        // A null record is skipped silently and nothing is written.
        if (collectQuestion != null) {
            CollectionQuestionHelper.insertOrUpdate(collectQuestion);
        }
    }

    /**
     * 更新本地的离线收藏数据
     */
    public static void updateLocalOfflineCollection(OffLineQuestion offLineQuestion) {
        if (offLineQuestion != null) {
            OffLineQuestionHelper.insertOrUpdate(offLineQuestion);
        }
    }
}
