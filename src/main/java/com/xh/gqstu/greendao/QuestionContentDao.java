/*
 * Maps QuestionContent objects to rows of one SQLite table through greenDAO, keyed by the text
 * question id. Properties gives each column an ordinal, and createTable lays the columns out in
 * that order. The two bindValues methods write an entity's fields as statement parameters numbered
 * ordinal plus one, and readEntity reads them back from cursor position offset plus ordinal. The
 * nodes list is the only field not stored as it is: nodesConverter turns it into one TEXT value on
 * write and back into a list on read. The base AbstractDao drives these methods for inserts,
 * updates and queries.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.xh.common.databaseapi.table.JsonConverters;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.databaseapi.table.bean.StudentTagBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "QuestionContent".
*/
public class QuestionContentDao extends AbstractDao<QuestionContent, String> {

    /**
     * greenDAO's configuration reads this constant to build its SQL, so it has to equal the quoted
     * name in createTable and dropTable.
     */
    public static final String TABLENAME = "QuestionContent";

    /**
     * Properties of entity QuestionContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary key property (fourth argument true), so it is read at
         * cursor offset 0 and bound at index 1.
         */
        public final static Property QuestionId = new Property(0, String.class, "questionId", true, "QUESTION_ID");
        public final static Property NewQuestionId = new Property(1, String.class, "newQuestionId", false, "NEW_QUESTION_ID");
        public final static Property ParentQuestionId = new Property(2, String.class, "parentQuestionId", false, "PARENT_QUESTION_ID");
        /**
         * The four int properties, ordinals 3 to 6, map to NOT NULL INTEGER columns, so they are
         * always bound and read without a null check.
         */
        public final static Property SubjectId = new Property(3, int.class, "subjectId", false, "SUBJECT_ID");
        public final static Property QuestionSystemType = new Property(4, int.class, "questionSystemType", false, "QUESTION_SYSTEM_TYPE");
        public final static Property QuestionUserType = new Property(5, int.class, "questionUserType", false, "QUESTION_USER_TYPE");
        public final static Property LayoutType = new Property(6, int.class, "layoutType", false, "LAYOUT_TYPE");
        public final static Property SonQuestionIds = new Property(7, String.class, "sonQuestionIds", false, "SON_QUESTION_IDS");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property AnswerContent = new Property(9, String.class, "answerContent", false, "ANSWER_CONTENT");
        public final static Property ExplainContent = new Property(10, String.class, "explainContent", false, "EXPLAIN_CONTENT");
        public final static Property FileListeningUrl = new Property(11, String.class, "fileListeningUrl", false, "FILE_LISTENING_URL");
        /**
         * Typed String because the column holds the converted text, while the entity field is a
         * list of StudentTagBean.
         */
        public final static Property Nodes = new Property(12, String.class, "nodes", false, "NODES");
    }

    /**
     * One converter serves both bindValues methods and readEntity, so a list written by one reads
     * back through the same converter.
     */
    private final JsonConverters.StudentTagListConverter nodesConverter = new JsonConverters.StudentTagListConverter();

    public QuestionContentDao(DaoConfig config) {
        super(config);
    }

    public QuestionContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order follows the Properties ordinals; changing one without the other shifts
        // every cursor offset and bind index.
        db.execSQL("CREATE TABLE " + constraint + "\"QuestionContent\" (" + //
                "\"QUESTION_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: questionId
                "\"NEW_QUESTION_ID\" TEXT," + // 1: newQuestionId
                "\"PARENT_QUESTION_ID\" TEXT," + // 2: parentQuestionId
                "\"SUBJECT_ID\" INTEGER NOT NULL," + // 3: subjectId
                "\"QUESTION_SYSTEM_TYPE\" INTEGER NOT NULL," + // 4: questionSystemType
                "\"QUESTION_USER_TYPE\" INTEGER NOT NULL," + // 5: questionUserType
                "\"LAYOUT_TYPE\" INTEGER NOT NULL," + // 6: layoutType
                "\"SON_QUESTION_IDS\" TEXT," + // 7: sonQuestionIds
                "\"CONTENT\" TEXT," + // 8: content
                "\"ANSWER_CONTENT\" TEXT," + // 9: answerContent
                "\"EXPLAIN_CONTENT\" TEXT," + // 10: explainContent
                "\"FILE_LISTENING_URL\" TEXT," + // 11: fileListeningUrl
                "\"NODES\" TEXT);"); // 12: nodes
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QuestionContent\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuestionContent entity) {
        // greenDAO reuses the compiled statement for every entity, so old values are cleared
        // first. A null field is then left unbound and written as NULL instead of keeping the
        // previous row's value.
        stmt.clearBindings();
 
        String questionId = entity.getQuestionId();
        // A null id leaves parameter 1 NULL, which the NOT NULL primary key rejects, so an entity
        // needs an id before it is stored.
        if (questionId != null) {
            stmt.bindString(1, questionId);
        }
 
        String newQuestionId = entity.getNewQuestionId();
        if (newQuestionId != null) {
            stmt.bindString(2, newQuestionId);
        }
 
        String parentQuestionId = entity.getParentQuestionId();
        if (parentQuestionId != null) {
            stmt.bindString(3, parentQuestionId);
        }
        // Primitive ints are always bound. For example, subjectId has ordinal 3 and goes to index
        // 4.
        stmt.bindLong(4, entity.getSubjectId());
        stmt.bindLong(5, entity.getQuestionSystemType());
        stmt.bindLong(6, entity.getQuestionUserType());
        stmt.bindLong(7, entity.getLayoutType());
 
        String sonQuestionIds = entity.getSonQuestionIds();
        if (sonQuestionIds != null) {
            stmt.bindString(8, sonQuestionIds);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        String answerContent = entity.getAnswerContent();
        if (answerContent != null) {
            stmt.bindString(10, answerContent);
        }
 
        String explainContent = entity.getExplainContent();
        if (explainContent != null) {
            stmt.bindString(11, explainContent);
        }
 
        String fileListeningUrl = entity.getFileListeningUrl();
        if (fileListeningUrl != null) {
            stmt.bindString(12, fileListeningUrl);
        }
 
        List<StudentTagBean> nodes = entity.getNodes();
        // A null list leaves NODES as NULL; an empty list still goes through the converter and is
        // stored as whatever text it returns.
        if (nodes != null) {
            stmt.bindString(13, nodesConverter.convertToDatabaseValue(nodes));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QuestionContent entity) {
        // Same binding as the DatabaseStatement version, but for the platform SQLiteStatement; the
        // two must change together.
        stmt.clearBindings();
 
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(1, questionId);
        }
 
        String newQuestionId = entity.getNewQuestionId();
        if (newQuestionId != null) {
            stmt.bindString(2, newQuestionId);
        }
 
        String parentQuestionId = entity.getParentQuestionId();
        if (parentQuestionId != null) {
            stmt.bindString(3, parentQuestionId);
        }
        stmt.bindLong(4, entity.getSubjectId());
        stmt.bindLong(5, entity.getQuestionSystemType());
        stmt.bindLong(6, entity.getQuestionUserType());
        stmt.bindLong(7, entity.getLayoutType());
 
        String sonQuestionIds = entity.getSonQuestionIds();
        if (sonQuestionIds != null) {
            stmt.bindString(8, sonQuestionIds);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        String answerContent = entity.getAnswerContent();
        if (answerContent != null) {
            stmt.bindString(10, answerContent);
        }
 
        String explainContent = entity.getExplainContent();
        if (explainContent != null) {
            stmt.bindString(11, explainContent);
        }
 
        String fileListeningUrl = entity.getFileListeningUrl();
        if (fileListeningUrl != null) {
            stmt.bindString(12, fileListeningUrl);
        }
 
        List<StudentTagBean> nodes = entity.getNodes();
        if (nodes != null) {
            stmt.bindString(13, nodesConverter.convertToDatabaseValue(nodes));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it sits at the offset itself. The
        // offset is nonzero when these columns follow others in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public QuestionContent readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the three-argument readEntity, so the column
        // mapping lives in one place.
        QuestionContent entity = new QuestionContent();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, QuestionContent entity, int offset) {
        // Each cursor position is offset plus ordinal; with offset 0, CONTENT (ordinal 8) is read
        // from column 8.
        entity.setQuestionId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNewQuestionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentQuestionId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubjectId(cursor.getInt(offset + 3));
        entity.setQuestionSystemType(cursor.getInt(offset + 4));
        entity.setQuestionUserType(cursor.getInt(offset + 5));
        entity.setLayoutType(cursor.getInt(offset + 6));
        entity.setSonQuestionIds(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAnswerContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExplainContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFileListeningUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // A NULL column becomes a null list without calling the converter, matching bindValues,
        // which skips null lists.
        entity.setNodes(cursor.isNull(offset + 12) ? null : nodesConverter.convertToEntityProperty(cursor.getString(offset + 12)));
     }

    @Override
    protected final String updateKeyAfterInsert(QuestionContent entity, long rowId) {
        // The key is the question id set by the caller, not the SQLite row id, so rowId is ignored
        // and the entity stays unchanged.
        return entity.getQuestionId();
    }

    @Override
    public String getKey(QuestionContent entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getQuestionId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QuestionContent entity) {
        // True only once a question id is set; the database never generates this key.
        return entity.getQuestionId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base DAO the entity has setters, so it may refill an existing object in place.
        return true;
    }

}
