package com.xh.common.databaseapi.helper;

import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.bean.WrongLabelDto;
import com.xh.common.networkapi.HomeApiImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.QuestionCollectRequest;
import com.xh.common.networkapi.request.WrongLabel;
import com.xh.gqstu.greendao.CollectQuestionDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Local store of the student's collected questions (table CollectQuestion). A row is identified by
 * subjectId and questionId: storing a question again replaces its row and keeps its local id.
 */
public class CollectionQuestionHelper {

    /** The largest stored updateTime, the watermark of the incremental sync (0 when empty). */
    public static long getMaxUpdateTime() {
        List<CollectQuestion> list = DBUtil.getCollectQuestionTable().queryBuilder()
                .orderDesc(CollectQuestionDao.Properties.UpdateTime).limit(1).list();
        return list.isEmpty() ? 0L : list.get(0).getUpdateTime();
    }

    /**
     * The row of this question in this subject.
     *
     * @param onlyCollected true: only a row that is still collected (collect == 1)
     */
    public static CollectQuestion getCollectQuestion(int subjectId, String questionId, boolean onlyCollected) {
        if (questionId == null) {
            return null;
        }
        QueryBuilder<CollectQuestion> builder = DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.SubjectId.eq(subjectId),
                        CollectQuestionDao.Properties.QuestionId.eq(questionId));
        if (onlyCollected) {
            builder.where(CollectQuestionDao.Properties.Collect.eq(1));
        }
        List<CollectQuestion> list = builder.limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static CollectQuestion getCollectQuestion(int subjectId, String questionId) {
        return getCollectQuestion(subjectId, questionId, false);
    }

    /** The row of this question in any subject, a collected one first. */
    public static CollectQuestion getCollectQuestion(String questionId) {
        if (questionId == null) {
            return null;
        }
        List<CollectQuestion> list = DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.QuestionId.eq(questionId))
                .orderAsc(CollectQuestionDao.Properties.Collect).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the rows; each replaces the stored row of its subject and question. */
    public static void insertOrUpdateList(List<CollectQuestion> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        DBUtil.getDaoSession().runInTx(() -> {
            for (CollectQuestion question : list) {
                insertOrUpdate(question);
            }
        });
    }

    public static void insertOrUpdate(CollectQuestion question) {
        if (question == null) {
            return;
        }
        // The id of the stored row is reused, so the row is replaced; a new question gets a new id.
        CollectQuestion local = getCollectQuestion(question.getSubjectId(), question.getQuestionId());
        question.setId(local == null ? null : local.getId());
        DBUtil.getCollectQuestionTable().insertOrReplace(question);
    }

    public static void insertOrReplace(CollectQuestion question) {
        insertOrUpdate(question);
    }

    /** Removes the local row of an un-collected question. */
    public static void deleteCollectQuestion(int subjectId, String questionId, Long updateTime) {
        if (questionId == null) {
            return;
        }
        DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.SubjectId.eq(subjectId),
                        CollectQuestionDao.Properties.QuestionId.eq(questionId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** Removes the rows of a deleted category (subjectId 0: any subject). */
    public static void deleteCollectQuestion(int subjectId, String categoryId) {
        if (categoryId == null) {
            return;
        }
        QueryBuilder<CollectQuestion> builder = DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.CategoryIdList.like("%" + categoryId + "%"));
        if (subjectId != 0) {
            builder.where(CollectQuestionDao.Properties.SubjectId.eq(subjectId));
        }
        List<CollectQuestion> rows = new ArrayList<>();
        for (CollectQuestion question : builder.list()) {
            // LIKE also matches ids that merely contain categoryId.
            if (question.getCategoryIdList() != null && question.getCategoryIdList().contains(categoryId)) {
                rows.add(question);
            }
        }
        DBUtil.getCollectQuestionTable().deleteInTx(rows);
    }

    /** A local row built from a collect request; updateTime is the time the server returned. */
    public static CollectQuestion toCollectQuestion(QuestionCollectRequest request, Long updateTime) {
        CollectQuestion question = new CollectQuestion();
        long now = System.currentTimeMillis();
        question.setQuestionId(request.getQuestionId());
        question.setSubjectId(toInt(request.getSubjectId()));
        question.setScene(toInt(request.getScene()));
        question.setCollect(toInt(request.getCollect()));
        question.setQuestionSystemType(toInt(request.getQuestionSystemType()));
        question.setQuestionUserType(toInt(request.getQuestionUserType()));
        question.setMasteryId(toInt(request.getMasteryId()));
        question.setAnswerDto(request.getAnswerDto());
        if (request.getCategoryIdList() != null) {
            question.setCategoryIdList(new ArrayList<>(request.getCategoryIdList()));
        }
        if (request.getWrongLabelDto() != null) {
            List<WrongLabelDto> labels = new ArrayList<>();
            for (WrongLabel label : request.getWrongLabelDto()) {
                labels.add(new WrongLabelDto(label.getLabel()));
            }
            question.setWrongLabelList(labels);
        }
        question.setUpdateTime(updateTime == null ? now : updateTime);
        question.setCreateTime(now);
        question.setRealCreateTime(now);
        return question;
    }

    /** Syncs collected questions changed since the local watermark; the listener gets the changed rows. */
    public static void getCollectQuestionByUpdateTime(AbstractOnApiListener<List<CollectQuestion>> listener) {
        HomeApiImpl.getHomeApi().getCollectQuestionByUpdateTime(listener);
    }

    /** Syncs collected questions changed since updateTime. */
    public static void getCollectQuestionByUpdateTime(AbstractOnApiListener<List<CollectQuestion>> listener, long updateTime) {
        HomeApiImpl.getHomeApi().getCollectQuestionByUpdateTime(listener, updateTime);
    }

    /** Rows with local annotation or tag edits not yet uploaded (subjectId 0: any subject). */
    public static List<CollectQuestion> queryWaitUploadData(int subjectId) {
        QueryBuilder<CollectQuestion> builder = DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.UploadState.notEq(0));
        if (subjectId != 0) {
            builder.where(CollectQuestionDao.Properties.SubjectId.eq(subjectId));
        }
        return builder.list();
    }

    public static List<CollectQuestion> queryUploadData(Collection<String> questionIds) {
        if (questionIds == null || questionIds.isEmpty()) {
            return new ArrayList<>();
        }
        return DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.QuestionId.in(questionIds)).list();
    }

    public static List<CollectQuestion> queryUploadData(int subjectId, Collection<String> questionIds) {
        if (questionIds == null || questionIds.isEmpty()) {
            return new ArrayList<>();
        }
        return DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.SubjectId.eq(subjectId),
                        CollectQuestionDao.Properties.QuestionId.in(questionIds)).list();
    }

    private static int toInt(Integer value) {
        return value == null ? 0 : value;
    }
}
