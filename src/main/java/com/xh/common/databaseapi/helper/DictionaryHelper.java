/*
 * Keeps two lookup tables in the local database and reads them back: dictionary entries, found by
 * paramType and id, and stage / subject / grade / textbook-version relation rows. Each save method
 * empties its table and inserts the new list inside one greenDAO transaction, so a failing insert
 * rolls the delete back too. The relation readers narrow the rows step by step (stage, then
 * subject or grade, then textbook version). They pass each query through distinct, so each id
 * appears once in the result, in ascending order.
 */
package com.xh.common.databaseapi.helper;

import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.AllRelationBean;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.gqstu.greendao.AllRelationBeanDao;
import com.xh.gqstu.greendao.DictionaryBeanDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dictionary entries (table DictionaryBean) and the stage / subject / grade / textbook-version
 * relations (table AllRelationBean_v1).
 */
public class DictionaryHelper {

    /**
     * Used as the paramType filter by querySubjectById; it must equal the paramType of the saved
     * entries, because the stored key is built from paramType and id together.
     */
    public static final String PARAM_TYPE_SUBJECT = "subject";
    /** paramType of the question user types (questionUserType). */
    public static final String PARAM_TYPE_QUESTION_USER_TYPE = "questionUserType";

    /** Replaces the stored dictionary with this one. */
    public static void saveDictionaryList(List<DictionaryBean> list) {
        // runInTx wraps the delete and the insert in one transaction. A null list leaves the table
        // empty after the commit.
        DBUtil.getDaoSession().runInTx(() -> {
            DBUtil.getDictionaryTable().deleteAll();
            if (list != null) {
                for (DictionaryBean bean : list) {
                    // Key example: paramType "subject" and id 3 give "subject_3". The same id
                    // under two paramTypes gives two rows. Two entries in the list with the same
                    // paramType and id end as one row, the later one, because of insertOrReplace.
                    bean.setPrimaryKeyId(bean.getParamType() + "_" + bean.getId());
                }
                DBUtil.getDictionaryTable().insertOrReplaceInTx(list);
            }
        });
    }

    /**
     * No ORDER BY, so the rows come back in whatever order SQLite returns them.
     */
    public static List<DictionaryBean> getDictionaryListByParamType(String paramType) {
        return DBUtil.getDictionaryTable().queryBuilder()
                .where(DictionaryBeanDao.Properties.ParamType.eq(paramType)).list();
    }

    /** The entries of this paramType whose ids are in ids (all of them when ids is null or empty). */
    public static List<DictionaryBean> getDictionaryList(List<Integer> ids, String paramType) {
        QueryBuilder<DictionaryBean> builder = DBUtil.getDictionaryTable().queryBuilder()
                .where(DictionaryBeanDao.Properties.ParamType.eq(paramType));
        // A null or empty ids list adds no id filter, so every entry of the paramType is returned
        // rather than none.
        if (ids != null && !ids.isEmpty()) {
            builder.where(DictionaryBeanDao.Properties.Id.in(ids));
        }
        return builder.orderAsc(DictionaryBeanDao.Properties.Id).list();
    }

    public static DictionaryBean querySubjectById(int subjectId) {
        return queryById(PARAM_TYPE_SUBJECT, subjectId);
    }

    public static DictionaryBean queryUserType(int questionUserType) {
        return queryById(PARAM_TYPE_QUESTION_USER_TYPE, questionUserType);
    }

    /**
     * limit(1) plus the empty check gives null when no entry has this paramType and id. The
     * paramType_id key allows at most one match anyway.
     */
    private static DictionaryBean queryById(String paramType, int id) {
        List<DictionaryBean> list = DBUtil.getDictionaryTable().queryBuilder()
                .where(DictionaryBeanDao.Properties.ParamType.eq(paramType),
                        DictionaryBeanDao.Properties.Id.eq(id)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Replaces the stored relations with these. */
    public static void saveAllRelationList(List<AllRelationBean> list) {
        DBUtil.getDaoSession().runInTx(() -> {
            DBUtil.getAllRelationTable().deleteAll();
            if (list != null) {
                for (AllRelationBean bean : list) {
                    // A key that is already set is kept. Otherwise the key is built from the four
                    // ids, e.g. stage 2, subject 3, grade 7, version 1 give "2_3_7_1". Relations
                    // with the same four ids then collapse to one row on insert.
                    if (bean.getPrimaryKeyId() == null) {
                        bean.setPrimaryKeyId(bean.getStageId() + "_" + bean.getSubjectId() + "_"
                                + bean.getGradeId() + "_" + bean.getTextVersionId());
                    }
                }
                DBUtil.getAllRelationTable().insertOrReplaceInTx(list);
            }
        });
    }

    /** One row per stage. */
    public static List<AllRelationBean> getStageList() {
        // No filter, so every stored stage appears once, each represented by its first row in
        // stage order.
        return distinct(DBUtil.getAllRelationTable().queryBuilder(), AllRelationBeanDao.Properties.StageId);
    }

    /** One row per stage that has this subject. */
    public static List<AllRelationBean> getStageList(int subjectId) {
        return distinct(DBUtil.getAllRelationTable().queryBuilder()
                .where(AllRelationBeanDao.Properties.SubjectId.eq(subjectId)), AllRelationBeanDao.Properties.StageId);
    }

    /** One row per subject of this stage and grade. */
    public static List<AllRelationBean> getSubjects(int stageId, int gradeId) {
        // Filters on stage and grade only, so the same subject across several textbook versions
        // still yields one row.
        return distinct(DBUtil.getAllRelationTable().queryBuilder()
                .where(AllRelationBeanDao.Properties.StageId.eq(stageId),
                        AllRelationBeanDao.Properties.GradeId.eq(gradeId)), AllRelationBeanDao.Properties.SubjectId);
    }

    /** One row per grade of this stage and subject. */
    public static List<AllRelationBean> getGradeList(int stageId, int subjectId) {
        return distinct(DBUtil.getAllRelationTable().queryBuilder()
                .where(AllRelationBeanDao.Properties.StageId.eq(stageId),
                        AllRelationBeanDao.Properties.SubjectId.eq(subjectId)), AllRelationBeanDao.Properties.GradeId);
    }

    /** One row per textbook version of this stage, subject and grade. */
    public static List<AllRelationBean> getTextbookList(int stageId, int subjectId, int gradeId) {
        return distinct(DBUtil.getAllRelationTable().queryBuilder()
                .where(AllRelationBeanDao.Properties.StageId.eq(stageId),
                        AllRelationBeanDao.Properties.SubjectId.eq(subjectId),
                        AllRelationBeanDao.Properties.GradeId.eq(gradeId)), AllRelationBeanDao.Properties.TextVersionId);
    }

    /** The relation of this subject, grade and textbook version (used for its stage). */
    public static AllRelationBean getGradeAndTextbookData(int subjectId, int gradeId, int textVersionId) {
        // Stage is not part of the filter. If several stages share this subject, grade and
        // version, the row returned is whichever the query yields first. When nothing matches, the
        // result is null.
        List<AllRelationBean> list = DBUtil.getAllRelationTable().queryBuilder()
                .where(AllRelationBeanDao.Properties.SubjectId.eq(subjectId),
                        AllRelationBeanDao.Properties.GradeId.eq(gradeId),
                        AllRelationBeanDao.Properties.TextVersionId.eq(textVersionId)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first row for each value of key, ordered by key. */
    private static List<AllRelationBean> distinct(QueryBuilder<AllRelationBean> builder, Property key) {
        // The LinkedHashMap keeps insertion order, and rows arrive sorted by key, so the result is
        // in ascending key order. Only the first row for each value is kept. Example: rows with
        // stages 1, 1, 2 give two rows, the first stage-1 row and the stage-2 row.
        Map<Integer, AllRelationBean> rows = new LinkedHashMap<>();
        for (AllRelationBean bean : builder.orderAsc(key).list()) {
            int value;
            // The key is compared by identity against the generated Property constants. Any
            // Property other than StageId, SubjectId or GradeId falls through and reads
            // textVersionId.
            if (key == AllRelationBeanDao.Properties.StageId) {
                value = bean.getStageId();
            } else if (key == AllRelationBeanDao.Properties.SubjectId) {
                value = bean.getSubjectId();
            } else if (key == AllRelationBeanDao.Properties.GradeId) {
                value = bean.getGradeId();
            } else {
                value = bean.getTextVersionId();
            }
            if (!rows.containsKey(value)) {
                rows.put(value, bean);
            }
        }
        // Returns a new list built from the map's values, so the caller can modify it.
        return new ArrayList<>(rows.values());
    }
}
