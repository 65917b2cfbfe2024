/*
 * Keeps the offline questions in the local database, keyed by questionId. Syncs store them with
 * insert-or-replace and report the newest updateTime as the point to resume from. Screens list
 * them per subject, newest first, and delete either a given list or every row that carries a
 * category id. The category delete filters coarsely with a LIKE in SQL, then re-checks each row in
 * Java.
 */
package com.xh.common.databaseapi.helper;

import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.gqstu.greendao.OffLineQuestionDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of offline (photographed) questions (table OffLineQuestion, keyed by questionId, so
 * storing a question again replaces its row).
 */
public class OffLineQuestionHelper {

    /** The largest stored updateTime, the watermark of the incremental sync (0 when empty). */
    public static long getMaxUpdateTime() {
        // Sorting descending by updateTime with limit(1) reads only the row with the largest
        // value, and an empty table yields 0.
        List<OffLineQuestion> list = DBUtil.getOffLineQuestionTable().queryBuilder()
                .orderDesc(OffLineQuestionDao.Properties.UpdateTime).limit(1).list();
        return list.isEmpty() ? 0L : list.get(0).getUpdateTime();
    }

    public static void insertOrUpdateList(List<OffLineQuestion> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Each row whose questionId already exists is replaced, and the whole list is written in
        // one transaction.
        DBUtil.getOffLineQuestionTable().insertOrReplaceInTx(list);
    }

    public static void insertOrUpdate(OffLineQuestion question) {
        if (question == null) {
            return;
        }
        DBUtil.getOffLineQuestionTable().insertOrReplace(question);
    }

    public static OffLineQuestion getOffLineQuestion(String questionId) {
        if (questionId == null) {
            return null;
        }
        // Loads by primary key and returns null when no row has this questionId.
        return DBUtil.getOffLineQuestionTable().load(questionId);
    }

    /** The subject's offline questions, newest first. */
    public static List<OffLineQuestion> getAllOffLineQuestions(int subjectId) {
        // Sorts by realCreateTime first; createTime only orders rows whose realCreateTime is
        // equal.
        return DBUtil.getOffLineQuestionTable().queryBuilder()
                .where(OffLineQuestionDao.Properties.SubjectId.eq(subjectId))
                .orderDesc(OffLineQuestionDao.Properties.RealCreateTime)
                .orderDesc(OffLineQuestionDao.Properties.CreateTime).list();
    }

    public static void deleteOffQuestionList(List<OffLineQuestion> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        DBUtil.getOffLineQuestionTable().deleteInTx(list);
    }

    /** Removes the rows of a deleted category (subjectId 0: any subject). */
    public static void deleteOffQuestion(int subjectId, String categoryId) {
        if (categoryId == null) {
            return;
        }
        QueryBuilder<OffLineQuestion> builder = DBUtil.getOffLineQuestionTable().queryBuilder()
                .where(OffLineQuestionDao.Properties.CategoryIdList.like("%" + categoryId + "%"));
        // A subjectId of 0 skips the subject filter, so the category is removed from every
        // subject.
        if (subjectId != 0) {
            builder.where(OffLineQuestionDao.Properties.SubjectId.eq(subjectId));
        }
        List<OffLineQuestion> rows = new ArrayList<>();
        for (OffLineQuestion question : builder.list()) {
            // LIKE also matches ids that merely contain categoryId.
            if (question.getCategoryIdList() != null && question.getCategoryIdList().contains(categoryId)) {
                rows.add(question);
            }
        }
        DBUtil.getOffLineQuestionTable().deleteInTx(rows);
    }
}
