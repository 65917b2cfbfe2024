package com.xh.common.databaseapi.helper;

import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.gqstu.greendao.QuestionContentDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of question contents (table QuestionContent, keyed by questionId), filled by QuestionManager.
 */
public class QuestionContentHelper {

    /** Keeps the number of SQL variables of one query well below SQLite's limit. */
    private static final int CHUNK = 500;

    public static void insertOrUpdateList(List<QuestionContent> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        DBUtil.getQuestionContentTable().insertOrReplaceInTx(list);
    }

    /** The cached contents of these ids, in the order of the ids; ids not cached are left out. */
    public static List<QuestionContent> queryQuestionContentByIds(List<String> questionIds) {
        List<QuestionContent> result = new ArrayList<>();
        if (questionIds == null || questionIds.isEmpty()) {
            return result;
        }
        Map<String, QuestionContent> byId = new HashMap<>();
        for (int i = 0; i < questionIds.size(); i += CHUNK) {
            List<String> chunk = questionIds.subList(i, Math.min(questionIds.size(), i + CHUNK));
            for (QuestionContent content : DBUtil.getQuestionContentTable().queryBuilder()
                    .where(QuestionContentDao.Properties.QuestionId.in(chunk)).list()) {
                byId.put(content.getQuestionId(), content);
            }
        }
        for (String id : questionIds) {
            QuestionContent content = byId.get(id);
            if (content != null) {
                result.add(content);
            }
        }
        return result;
    }

    /** The same rows, read for their knowledge tags (nodes). */
    public static List<QuestionContent> queryQuestionContentTagByIds(List<String> questionIds) {
        return queryQuestionContentByIds(questionIds);
    }
}
