/*
 * Maps OffLineQuestion objects to the 22-column OffLineQuestion table, keyed by a text question id
 * that the caller sets. Scalar fields go straight to INTEGER or TEXT columns. Three lists and
 * three nested objects are turned into TEXT by converter instances held in this DAO and turned
 * back when rows are read. Every column keeps one position across Properties, createTable, both
 * bindValues overloads and readEntity, so adding or moving a column means changing all five in
 * step. greenDAO calls bindValues on insert and update, readEntity on query results, and getKey
 * and hasKey for caching and save.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.xh.common.bean.OfflineQuestionAnswer;
import com.xh.common.bean.QuestionExperience;
import com.xh.common.databaseapi.table.JsonConverters;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.common.databaseapi.table.bean.AnswerDtoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "OffLineQuestion".
*/
public class OffLineQuestionDao extends AbstractDao<OffLineQuestion, String> {

    public static final String TABLENAME = "OffLineQuestion";

    /**
     * Properties of entity OffLineQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with pk set to true. Because the key is text, it never comes from SQLite's row
         * id.
         */
        public final static Property QuestionId = new Property(0, String.class, "questionId", true, "QUESTION_ID");
        public final static Property SubjectId = new Property(1, int.class, "subjectId", false, "SUBJECT_ID");
        public final static Property OfflineUrl = new Property(2, String.class, "offlineUrl", false, "OFFLINE_URL");
        public final static Property UpdateOfflineUrl = new Property(3, String.class, "updateOfflineUrl", false, "UPDATE_OFFLINE_URL");
        public final static Property ExamineStatus = new Property(4, int.class, "examineStatus", false, "EXAMINE_STATUS");
        public final static Property AppealStatus = new Property(5, int.class, "appealStatus", false, "APPEAL_STATUS");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * CreateTime is the only time field that is a boxed Long. That is why its column allows
         * NULL while UPDATE_TIME, REAL_CREATE_TIME and LAST_REPEAT_LEARN_TIME are NOT NULL.
         */
        public final static Property CreateTime = new Property(7, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property RealCreateTime = new Property(8, long.class, "realCreateTime", false, "REAL_CREATE_TIME");
        public final static Property MasteryId = new Property(9, int.class, "masteryId", false, "MASTERY_ID");
        /**
         * Declared as String because the stored value is the converted text, while the entity
         * holds a List<String>. Query conditions on this property therefore compare against that
         * whole text, not against single list items.
         */
        public final static Property CategoryIdList = new Property(10, String.class, "categoryIdList", false, "CATEGORY_ID_LIST");
        public final static Property WrongLabelList = new Property(11, String.class, "wrongLabelList", false, "WRONG_LABEL_LIST");
        public final static Property TagList = new Property(12, String.class, "tagList", false, "TAG_LIST");
        public final static Property Grade = new Property(13, int.class, "grade", false, "GRADE");
        public final static Property TextBookVersion = new Property(14, int.class, "textBookVersion", false, "TEXT_BOOK_VERSION");
        public final static Property BookId = new Property(15, String.class, "bookId", false, "BOOK_ID");
        public final static Property CatalogId = new Property(16, String.class, "catalogId", false, "CATALOG_ID");
        public final static Property CatalogName = new Property(17, String.class, "catalogName", false, "CATALOG_NAME");
        public final static Property LastRepeatLearnTime = new Property(18, long.class, "lastRepeatLearnTime", false, "LAST_REPEAT_LEARN_TIME");
        /**
         * AnswerDto, OfflineQuestionAnswer and QuestionExperience are likewise whole objects, each
         * stored as one converted TEXT value.
         */
        public final static Property AnswerDto = new Property(19, String.class, "answerDto", false, "ANSWER_DTO");
        public final static Property OfflineQuestionAnswer = new Property(20, String.class, "offlineQuestionAnswer", false, "OFFLINE_QUESTION_ANSWER");
        public final static Property QuestionExperience = new Property(21, String.class, "questionExperience", false, "QUESTION_EXPERIENCE");
    }

    /**
     * The converters are fields of each DAO instance, created once per DAO and reused for every
     * bind and read. The two string lists use separate instances of the same converter type.
     */
    private final JsonConverters.StringListConverter categoryIdListConverter = new JsonConverters.StringListConverter();
    private final JsonConverters.StringListConverter wrongLabelListConverter = new JsonConverters.StringListConverter();
    /**
     * The tag list holds Integers, so it needs the integer converter even though its column is
     * TEXT.
     */
    private final JsonConverters.IntegerListConverter tagListConverter = new JsonConverters.IntegerListConverter();
    private final JsonConverters.AnswerDtoConverter answerDtoConverter = new JsonConverters.AnswerDtoConverter();
    private final JsonConverters.OfflineQuestionAnswerConverter offlineQuestionAnswerConverter = new JsonConverters.OfflineQuestionAnswerConverter();
    private final JsonConverters.QuestionExperienceConverter questionExperienceConverter = new JsonConverters.QuestionExperienceConverter();

    public OffLineQuestionDao(DaoConfig config) {
        super(config);
    }

    public OffLineQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set to true, an existing table is left as it is, and its columns are
        // not compared with the list below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear here in the ordinal order of Properties. NOT NULL sits on the key and on
        // exactly those columns whose entity fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"OffLineQuestion\" (" + //
                "\"QUESTION_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: questionId
                "\"SUBJECT_ID\" INTEGER NOT NULL," + // 1: subjectId
                "\"OFFLINE_URL\" TEXT," + // 2: offlineUrl
                "\"UPDATE_OFFLINE_URL\" TEXT," + // 3: updateOfflineUrl
                "\"EXAMINE_STATUS\" INTEGER NOT NULL," + // 4: examineStatus
                "\"APPEAL_STATUS\" INTEGER NOT NULL," + // 5: appealStatus
                "\"UPDATE_TIME\" INTEGER NOT NULL," + // 6: updateTime
                "\"CREATE_TIME\" INTEGER," + // 7: createTime
                "\"REAL_CREATE_TIME\" INTEGER NOT NULL," + // 8: realCreateTime
                "\"MASTERY_ID\" INTEGER NOT NULL," + // 9: masteryId
                "\"CATEGORY_ID_LIST\" TEXT," + // 10: categoryIdList
                "\"WRONG_LABEL_LIST\" TEXT," + // 11: wrongLabelList
                "\"TAG_LIST\" TEXT," + // 12: tagList
                "\"GRADE\" INTEGER NOT NULL," + // 13: grade
                "\"TEXT_BOOK_VERSION\" INTEGER NOT NULL," + // 14: textBookVersion
                "\"BOOK_ID\" TEXT," + // 15: bookId
                "\"CATALOG_ID\" TEXT," + // 16: catalogId
                "\"CATALOG_NAME\" TEXT," + // 17: catalogName
                "\"LAST_REPEAT_LEARN_TIME\" INTEGER NOT NULL," + // 18: lastRepeatLearnTime
                "\"ANSWER_DTO\" TEXT," + // 19: answerDto
                "\"OFFLINE_QUESTION_ANSWER\" TEXT," + // 20: offlineQuestionAnswer
                "\"QUESTION_EXPERIENCE\" TEXT);"); // 21: questionExperience
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes every stored offline question. DaoMaster's DevOpenHelper calls this on any
        // schema version change.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OffLineQuestion\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OffLineQuestion entity) {
        // Needed because the statement is reused. Binds skipped for null fields would otherwise
        // keep the previous entity's values; after clearing, those columns receive NULL.
        stmt.clearBindings();
 
        String questionId = entity.getQuestionId();
        // A null question id is left unbound and stored as NULL, and the insert then fails on the
        // NOT NULL key.
        if (questionId != null) {
            stmt.bindString(1, questionId);
        }
        // Bind indexes are 1-based, so each one is the Property ordinal plus one. For example,
        // SUBJECT_ID at ordinal 1 takes index 2.
        stmt.bindLong(2, entity.getSubjectId());
 
        String offlineUrl = entity.getOfflineUrl();
        if (offlineUrl != null) {
            stmt.bindString(3, offlineUrl);
        }
 
        String updateOfflineUrl = entity.getUpdateOfflineUrl();
        if (updateOfflineUrl != null) {
            stmt.bindString(4, updateOfflineUrl);
        }
        stmt.bindLong(5, entity.getExamineStatus());
        stmt.bindLong(6, entity.getAppealStatus());
        stmt.bindLong(7, entity.getUpdateTime());
 
        // The value is unboxed only after the null check. A missing createTime stays NULL in the
        // row, while the primitive times around it are always written, 0 included.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(8, createTime);
        }
        stmt.bindLong(9, entity.getRealCreateTime());
        stmt.bindLong(10, entity.getMasteryId());
 
        // Worked path: categoryIdList, at ordinal 10, is converted to a string and bound at index
        // 11, and readEntity later reads it at cursor offset + 10 and converts it back. A null
        // list is never passed to the converter and is stored as NULL.
        List<String> categoryIdList = entity.getCategoryIdList();
        if (categoryIdList != null) {
            stmt.bindString(11, categoryIdListConverter.convertToDatabaseValue(categoryIdList));
        }
 
        List<String> wrongLabelList = entity.getWrongLabelList();
        if (wrongLabelList != null) {
            stmt.bindString(12, wrongLabelListConverter.convertToDatabaseValue(wrongLabelList));
        }
 
        // The same indexing holds here: tagList sits at ordinal 12, bind index 13, and cursor
        // offset + 12.
        List<Integer> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(13, tagListConverter.convertToDatabaseValue(tagList));
        }
        stmt.bindLong(14, entity.getGrade());
        stmt.bindLong(15, entity.getTextBookVersion());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(16, bookId);
        }
 
        String catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindString(17, catalogId);
        }
 
        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(18, catalogName);
        }
        // Written every time, 0 included, because the column is NOT NULL.
        stmt.bindLong(19, entity.getLastRepeatLearnTime());
 
        // Nested objects follow the same rule: they are converted only when non-null, so these
        // converters never receive null on the write path.
        AnswerDtoBean answerDto = entity.getAnswerDto();
        if (answerDto != null) {
            stmt.bindString(20, answerDtoConverter.convertToDatabaseValue(answerDto));
        }
 
        OfflineQuestionAnswer offlineQuestionAnswer = entity.getOfflineQuestionAnswer();
        if (offlineQuestionAnswer != null) {
            stmt.bindString(21, offlineQuestionAnswerConverter.convertToDatabaseValue(offlineQuestionAnswer));
        }
 
        QuestionExperience questionExperience = entity.getQuestionExperience();
        if (questionExperience != null) {
            stmt.bindString(22, questionExperienceConverter.convertToDatabaseValue(questionExperience));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OffLineQuestion entity) {
        // Mirrors the DatabaseStatement overload for the raw SQLiteStatement path. Both overloads
        // must bind the same index for each field, or rows written by one path would read back
        // with shifted values.
        stmt.clearBindings();
 
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(1, questionId);
        }
        stmt.bindLong(2, entity.getSubjectId());
 
        String offlineUrl = entity.getOfflineUrl();
        if (offlineUrl != null) {
            stmt.bindString(3, offlineUrl);
        }
 
        String updateOfflineUrl = entity.getUpdateOfflineUrl();
        if (updateOfflineUrl != null) {
            stmt.bindString(4, updateOfflineUrl);
        }
        stmt.bindLong(5, entity.getExamineStatus());
        stmt.bindLong(6, entity.getAppealStatus());
        stmt.bindLong(7, entity.getUpdateTime());
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(8, createTime);
        }
        stmt.bindLong(9, entity.getRealCreateTime());
        stmt.bindLong(10, entity.getMasteryId());
 
        List<String> categoryIdList = entity.getCategoryIdList();
        if (categoryIdList != null) {
            stmt.bindString(11, categoryIdListConverter.convertToDatabaseValue(categoryIdList));
        }
 
        List<String> wrongLabelList = entity.getWrongLabelList();
        if (wrongLabelList != null) {
            stmt.bindString(12, wrongLabelListConverter.convertToDatabaseValue(wrongLabelList));
        }
 
        List<Integer> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(13, tagListConverter.convertToDatabaseValue(tagList));
        }
        stmt.bindLong(14, entity.getGrade());
        stmt.bindLong(15, entity.getTextBookVersion());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(16, bookId);
        }
 
        String catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindString(17, catalogId);
        }
 
        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(18, catalogName);
        }
        stmt.bindLong(19, entity.getLastRepeatLearnTime());
 
        AnswerDtoBean answerDto = entity.getAnswerDto();
        if (answerDto != null) {
            stmt.bindString(20, answerDtoConverter.convertToDatabaseValue(answerDto));
        }
 
        OfflineQuestionAnswer offlineQuestionAnswer = entity.getOfflineQuestionAnswer();
        if (offlineQuestionAnswer != null) {
            stmt.bindString(21, offlineQuestionAnswerConverter.convertToDatabaseValue(offlineQuestionAnswer));
        }
 
        QuestionExperience questionExperience = entity.getQuestionExperience();
        if (questionExperience != null) {
            stmt.bindString(22, questionExperienceConverter.convertToDatabaseValue(questionExperience));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. It is 0 for queries on
        // this table alone and larger when these columns follow another entity's.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public OffLineQuestion readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the three-argument overload, so both
        // overloads share one column mapping.
        OffLineQuestion entity = new OffLineQuestion();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OffLineQuestion entity, int offset) {
        entity.setQuestionId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Primitive columns are read without isNull checks, relying on their NOT NULL constraints.
        // A NULL there would read back as 0 from an Android cursor.
        entity.setSubjectId(cursor.getInt(offset + 1));
        entity.setOfflineUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdateOfflineUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExamineStatus(cursor.getInt(offset + 4));
        entity.setAppealStatus(cursor.getInt(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
        // isNull is checked before getLong, so a NULL create time becomes null rather than 0.
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setRealCreateTime(cursor.getLong(offset + 8));
        entity.setMasteryId(cursor.getInt(offset + 9));
        // The converter only ever receives non-NULL text. A NULL column becomes a null field
        // without the converter being called.
        entity.setCategoryIdList(cursor.isNull(offset + 10) ? null : categoryIdListConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setWrongLabelList(cursor.isNull(offset + 11) ? null : wrongLabelListConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setTagList(cursor.isNull(offset + 12) ? null : tagListConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setGrade(cursor.getInt(offset + 13));
        entity.setTextBookVersion(cursor.getInt(offset + 14));
        entity.setBookId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCatalogId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCatalogName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLastRepeatLearnTime(cursor.getLong(offset + 18));
        entity.setAnswerDto(cursor.isNull(offset + 19) ? null : answerDtoConverter.convertToEntityProperty(cursor.getString(offset + 19)));
        entity.setOfflineQuestionAnswer(cursor.isNull(offset + 20) ? null : offlineQuestionAnswerConverter.convertToEntityProperty(cursor.getString(offset + 20)));
        entity.setQuestionExperience(cursor.isNull(offset + 21) ? null : questionExperienceConverter.convertToEntityProperty(cursor.getString(offset + 21)));
     }

    @Override
    protected final String updateKeyAfterInsert(OffLineQuestion entity, long rowId) {
        // rowId is unused because the key is the caller's question id, which is already on the
        // entity.
        return entity.getQuestionId();
    }

    @Override
    public String getKey(OffLineQuestion entity) {
        // getKey returns null for a null entity, while hasKey below dereferences its argument
        // directly.
        if(entity != null) {
            return entity.getQuestionId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OffLineQuestion entity) {
        // Returns false only for a null id, which makes greenDAO's save insert the entity instead
        // of updating it.
        return entity.getQuestionId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class attach entities to the identity scope and call updateKeyAfterInsert
        // after inserts.
        return true;
    }

}
