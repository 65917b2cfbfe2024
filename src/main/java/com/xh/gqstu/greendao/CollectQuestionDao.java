/*
 * Maps CollectQuestion entities to rows of the CollectQuestion table for greenDAO's AbstractDao,
 * keyed by the Long id. Each Property ordinal is both its cursor column offset and, plus one, its
 * statement bind index. createTable, both bindValues methods and readEntity must keep the same
 * order of 23 columns. Lists, the answer and the question experience are stored as TEXT through
 * the JsonConverters instances this DAO holds. createTable also adds a unique index on question id
 * and subject.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.xh.common.bean.QuestionExperience;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.JsonConverters;
import com.xh.common.databaseapi.table.bean.AnswerDtoBean;
import com.xh.common.databaseapi.table.bean.WrongLabelDto;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "CollectQuestion".
*/
public class CollectQuestionDao extends AbstractDao<CollectQuestion, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "CollectQuestion";

    /**
     * Properties of entity CollectQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key. Its column is INTEGER PRIMARY KEY AUTOINCREMENT, so a
         * null id on insert lets SQLite pick the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Nullable text that forms the unique index together with SUBJECT_ID. A second row with
         * the same question id and subject fails to insert. Rows with a null question id never
         * clash, because SQLite treats NULLs as distinct in a unique index.
         */
        public final static Property QuestionId = new Property(1, String.class, "questionId", false, "QUESTION_ID");
        /**
         * Primitive types such as int and long map to NOT NULL columns and are always bound.
         * Object types map to nullable columns and are bound only when non-null.
         */
        public final static Property SubjectId = new Property(2, int.class, "subjectId", false, "SUBJECT_ID");
        public final static Property Scene = new Property(3, int.class, "scene", false, "SCENE");
        public final static Property Collect = new Property(4, int.class, "collect", false, "COLLECT");
        public final static Property UpdateTime = new Property(5, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property CreateTime = new Property(6, long.class, "createTime", false, "CREATE_TIME");
        public final static Property RealCreateTime = new Property(7, long.class, "realCreateTime", false, "REAL_CREATE_TIME");
        public final static Property QuestionSystemType = new Property(8, int.class, "questionSystemType", false, "QUESTION_SYSTEM_TYPE");
        public final static Property QuestionUserType = new Property(9, int.class, "questionUserType", false, "QUESTION_USER_TYPE");
        public final static Property MasteryId = new Property(10, int.class, "masteryId", false, "MASTERY_ID");
        /**
         * Columns 11 to 13 and 21 to 22 hold Java objects as text made by the matching converter
         * field below. Their Property type is String because that is the stored form.
         */
        public final static Property CategoryIdList = new Property(11, String.class, "categoryIdList", false, "CATEGORY_ID_LIST");
        public final static Property WrongLabelList = new Property(12, String.class, "wrongLabelList", false, "WRONG_LABEL_LIST");
        public final static Property TagList = new Property(13, String.class, "tagList", false, "TAG_LIST");
        public final static Property Grade = new Property(14, int.class, "grade", false, "GRADE");
        public final static Property TextBookVersion = new Property(15, int.class, "textBookVersion", false, "TEXT_BOOK_VERSION");
        public final static Property BookId = new Property(16, String.class, "bookId", false, "BOOK_ID");
        public final static Property CatalogId = new Property(17, String.class, "catalogId", false, "CATALOG_ID");
        public final static Property CatalogName = new Property(18, String.class, "catalogName", false, "CATALOG_NAME");
        public final static Property LastRepeatLearnTime = new Property(19, long.class, "lastRepeatLearnTime", false, "LAST_REPEAT_LEARN_TIME");
        public final static Property UploadState = new Property(20, int.class, "uploadState", false, "UPLOAD_STATE");
        public final static Property AnswerDto = new Property(21, String.class, "answerDto", false, "ANSWER_DTO");
        public final static Property QuestionExperience = new Property(22, String.class, "questionExperience", false, "QUESTION_EXPERIENCE");
    }

    /**
     * One converter per converted column, shared by both bindValues methods and readEntity so
     * writing and reading use one format.
     */
    private final JsonConverters.StringListConverter categoryIdListConverter = new JsonConverters.StringListConverter();
    private final JsonConverters.WrongLabelListConverter wrongLabelListConverter = new JsonConverters.WrongLabelListConverter();
    private final JsonConverters.IntegerListConverter tagListConverter = new JsonConverters.IntegerListConverter();
    private final JsonConverters.AnswerDtoConverter answerDtoConverter = new JsonConverters.AnswerDtoConverter();
    private final JsonConverters.QuestionExperienceConverter questionExperienceConverter = new JsonConverters.QuestionExperienceConverter();

    public CollectQuestionDao(DaoConfig config) {
        super(config);
    }

    public CollectQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, both the table and the index are created only if missing, so this can
        // run on an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CollectQuestion\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"QUESTION_ID\" TEXT," + // 1: questionId
                "\"SUBJECT_ID\" INTEGER NOT NULL," + // 2: subjectId
                "\"SCENE\" INTEGER NOT NULL," + // 3: scene
                "\"COLLECT\" INTEGER NOT NULL," + // 4: collect
                "\"UPDATE_TIME\" INTEGER NOT NULL," + // 5: updateTime
                "\"CREATE_TIME\" INTEGER NOT NULL," + // 6: createTime
                "\"REAL_CREATE_TIME\" INTEGER NOT NULL," + // 7: realCreateTime
                "\"QUESTION_SYSTEM_TYPE\" INTEGER NOT NULL," + // 8: questionSystemType
                "\"QUESTION_USER_TYPE\" INTEGER NOT NULL," + // 9: questionUserType
                "\"MASTERY_ID\" INTEGER NOT NULL," + // 10: masteryId
                "\"CATEGORY_ID_LIST\" TEXT," + // 11: categoryIdList
                "\"WRONG_LABEL_LIST\" TEXT," + // 12: wrongLabelList
                "\"TAG_LIST\" TEXT," + // 13: tagList
                "\"GRADE\" INTEGER NOT NULL," + // 14: grade
                "\"TEXT_BOOK_VERSION\" INTEGER NOT NULL," + // 15: textBookVersion
                "\"BOOK_ID\" TEXT," + // 16: bookId
                "\"CATALOG_ID\" TEXT," + // 17: catalogId
                "\"CATALOG_NAME\" TEXT," + // 18: catalogName
                "\"LAST_REPEAT_LEARN_TIME\" INTEGER NOT NULL," + // 19: lastRepeatLearnTime
                "\"UPLOAD_STATE\" INTEGER NOT NULL," + // 20: uploadState
                "\"ANSWER_DTO\" TEXT," + // 21: answerDto
                "\"QUESTION_EXPERIENCE\" TEXT);"); // 22: questionExperience
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CollectQuestion_QUESTION_ID_SUBJECT_ID ON \"CollectQuestion\"" +
                " (\"QUESTION_ID\" ASC,\"SUBJECT_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CollectQuestion\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectQuestion entity) {
        // Clearing first matters because greenDAO reuses statements. A null field is simply not
        // bound, and only the cleared binding makes it NULL instead of the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one more than the Property ordinal. A null id leaves
            // parameter 1 NULL, so the insert gets a new row id.
            stmt.bindLong(1, id);
        }
 
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(2, questionId);
        }
        // Primitive getters are bound unconditionally, matching the NOT NULL columns.
        stmt.bindLong(3, entity.getSubjectId());
        stmt.bindLong(4, entity.getScene());
        stmt.bindLong(5, entity.getCollect());
        // Timestamps are bound as long values, the same width readEntity reads them back with.
        stmt.bindLong(6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getRealCreateTime());
        stmt.bindLong(9, entity.getQuestionSystemType());
        stmt.bindLong(10, entity.getQuestionUserType());
        stmt.bindLong(11, entity.getMasteryId());
 
        List<String> categoryIdList = entity.getCategoryIdList();
        if (categoryIdList != null) {
            // An empty list is still converted and stored as text, unlike a null one, which stays
            // NULL.
            stmt.bindString(12, categoryIdListConverter.convertToDatabaseValue(categoryIdList));
        }
 
        List<WrongLabelDto> wrongLabelList = entity.getWrongLabelList();
        if (wrongLabelList != null) {
            stmt.bindString(13, wrongLabelListConverter.convertToDatabaseValue(wrongLabelList));
        }
 
        // Tag ids are a list of Integer, converted by IntegerListConverter; the column still holds
        // text.
        List<Integer> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(14, tagListConverter.convertToDatabaseValue(tagList));
        }
        stmt.bindLong(15, entity.getGrade());
        stmt.bindLong(16, entity.getTextBookVersion());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(17, bookId);
        }
 
        String catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindString(18, catalogId);
        }
 
        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(19, catalogName);
        }
        stmt.bindLong(20, entity.getLastRepeatLearnTime());
        stmt.bindLong(21, entity.getUploadState());
 
        // answerDto and questionExperience are single objects, not lists, but are stored as
        // converter text in the same way.
        AnswerDtoBean answerDto = entity.getAnswerDto();
        if (answerDto != null) {
            stmt.bindString(22, answerDtoConverter.convertToDatabaseValue(answerDto));
        }
 
        QuestionExperience questionExperience = entity.getQuestionExperience();
        if (questionExperience != null) {
            // Index 23 is the last column, ordinal 22.
            stmt.bindString(23, questionExperienceConverter.convertToDatabaseValue(questionExperience));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectQuestion entity) {
        // Same bindings as the DatabaseStatement version, for the platform SQLiteStatement; any
        // column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(2, questionId);
        }
        stmt.bindLong(3, entity.getSubjectId());
        stmt.bindLong(4, entity.getScene());
        stmt.bindLong(5, entity.getCollect());
        stmt.bindLong(6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getRealCreateTime());
        stmt.bindLong(9, entity.getQuestionSystemType());
        stmt.bindLong(10, entity.getQuestionUserType());
        stmt.bindLong(11, entity.getMasteryId());
 
        List<String> categoryIdList = entity.getCategoryIdList();
        if (categoryIdList != null) {
            stmt.bindString(12, categoryIdListConverter.convertToDatabaseValue(categoryIdList));
        }
 
        List<WrongLabelDto> wrongLabelList = entity.getWrongLabelList();
        if (wrongLabelList != null) {
            stmt.bindString(13, wrongLabelListConverter.convertToDatabaseValue(wrongLabelList));
        }
 
        List<Integer> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(14, tagListConverter.convertToDatabaseValue(tagList));
        }
        stmt.bindLong(15, entity.getGrade());
        stmt.bindLong(16, entity.getTextBookVersion());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(17, bookId);
        }
 
        String catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindString(18, catalogId);
        }
 
        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(19, catalogName);
        }
        stmt.bindLong(20, entity.getLastRepeatLearnTime());
        stmt.bindLong(21, entity.getUploadState());
 
        AnswerDtoBean answerDto = entity.getAnswerDto();
        if (answerDto != null) {
            stmt.bindString(22, answerDtoConverter.convertToDatabaseValue(answerDto));
        }
 
        QuestionExperience questionExperience = entity.getQuestionExperience();
        if (questionExperience != null) {
            stmt.bindString(23, questionExperienceConverter.convertToDatabaseValue(questionExperience));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, 0 for a plain query; the first
        // of them holds the id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CollectQuestion readEntity(Cursor cursor, int offset) {
        // Gives greenDAO a new object per row, for example when it loads query results.
        CollectQuestion entity = new CollectQuestion();
        // Delegates to the three-argument overload so both read paths share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollectQuestion entity, int offset) {
        // Nullable columns check isNull first so a NULL id stays null rather than becoming 0; NOT
        // NULL columns are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubjectId(cursor.getInt(offset + 2));
        entity.setScene(cursor.getInt(offset + 3));
        entity.setCollect(cursor.getInt(offset + 4));
        entity.setUpdateTime(cursor.getLong(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
        entity.setRealCreateTime(cursor.getLong(offset + 7));
        entity.setQuestionSystemType(cursor.getInt(offset + 8));
        entity.setQuestionUserType(cursor.getInt(offset + 9));
        entity.setMasteryId(cursor.getInt(offset + 10));
        // Converted columns turn stored text back into objects; a NULL column stays null and never
        // reaches the converter.
        entity.setCategoryIdList(cursor.isNull(offset + 11) ? null : categoryIdListConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setWrongLabelList(cursor.isNull(offset + 12) ? null : wrongLabelListConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setTagList(cursor.isNull(offset + 13) ? null : tagListConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setGrade(cursor.getInt(offset + 14));
        entity.setTextBookVersion(cursor.getInt(offset + 15));
        entity.setBookId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCatalogId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCatalogName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLastRepeatLearnTime(cursor.getLong(offset + 19));
        entity.setUploadState(cursor.getInt(offset + 20));
        entity.setAnswerDto(cursor.isNull(offset + 21) ? null : answerDtoConverter.convertToEntityProperty(cursor.getString(offset + 21)));
        entity.setQuestionExperience(cursor.isNull(offset + 22) ? null : questionExperienceConverter.convertToEntityProperty(cursor.getString(offset + 22)));
     }

    @Override
    protected final Long updateKeyAfterInsert(CollectQuestion entity, long rowId) {
        // The SQLite row id from the insert becomes the entity's id, so the same object can later
        // be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CollectQuestion entity) {
        // A null entity has no key and gives null rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollectQuestion entity) {
        // updateKeyAfterInsert and readEntity both set the id, so this tells a stored entity from
        // a new one unless the id was assigned by hand.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets rows of this table be changed in place through update, not only inserted or
        // deleted.
        return true;
    }

}
