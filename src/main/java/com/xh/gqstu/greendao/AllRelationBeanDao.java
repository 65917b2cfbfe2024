/*
 * Maps AllRelationBean entities to rows of the AllRelationBean_v1 SQLite table for greenDAO, keyed
 * by the string primaryKeyId. Properties fixes each field's ordinal, which is also its column
 * position in reads and one less than its bind index in writes. The nine fields must therefore
 * stay in the same order across Properties, createTable, both bindValues methods and readEntity.
 * Writes go through bindValues. Reads go from readEntity to readEntityBean to the three-argument
 * readEntity, which fills a new bean column by column from the cursor offset.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.table.AllRelationBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AllRelationBean_v1".
*/
public class AllRelationBeanDao extends AbstractDao<AllRelationBean, String> {

    public static final String TABLENAME = "AllRelationBean_v1";

    /**
     * Properties of entity AllRelationBean.
     */
    public static class Properties {
        public final static Property PrimaryKeyId;
        public final static Property StageId;
        public final static Property StageName;
        public final static Property SubjectId;
        public final static Property SubjectName;
        public final static Property GradeId;
        public final static Property GradeName;
        public final static Property TextVersionId;
        public final static Property TextVersionName;

        static {
            AppMethodBeat.i(29807);
            // Ordinal 0 is marked as the primary key; the int properties map to NOT NULL INTEGER
            // columns and the String ones to nullable TEXT.
            PrimaryKeyId = new Property(0, String.class, "primaryKeyId", true, "PRIMARY_KEY_ID");
            StageId = new Property(1, int.class, "stageId", false, "STAGE_ID");
            StageName = new Property(2, String.class, "stageName", false, "STAGE_NAME");
            SubjectId = new Property(3, int.class, "subjectId", false, "SUBJECT_ID");
            SubjectName = new Property(4, String.class, "subjectName", false, "SUBJECT_NAME");
            GradeId = new Property(5, int.class, "gradeId", false, "GRADE_ID");
            GradeName = new Property(6, String.class, "gradeName", false, "GRADE_NAME");
            TextVersionId = new Property(7, int.class, "textVersionId", false, "TEXT_VERSION_ID");
            TextVersionName = new Property(8, String.class, "textVersionName", false, "TEXT_VERSION_NAME");
            AppMethodBeat.o(29807);
        }
    }


    public AllRelationBeanDao(DaoConfig config) {
        super(config);
    }
    
    public AllRelationBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        AppMethodBeat.i(21751);
        // With ifNotExists true, both the table and the index statements get "IF NOT EXISTS ", so
        // calling this on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AllRelationBean_v1\" (" + //
                "\"PRIMARY_KEY_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: primaryKeyId
                "\"STAGE_ID\" INTEGER NOT NULL ," + // 1: stageId
                "\"STAGE_NAME\" TEXT," + // 2: stageName
                "\"SUBJECT_ID\" INTEGER NOT NULL ," + // 3: subjectId
                "\"SUBJECT_NAME\" TEXT," + // 4: subjectName
                "\"GRADE_ID\" INTEGER NOT NULL ," + // 5: gradeId
                "\"GRADE_NAME\" TEXT," + // 6: gradeName
                "\"TEXT_VERSION_ID\" INTEGER NOT NULL ," + // 7: textVersionId
                "\"TEXT_VERSION_NAME\" TEXT);"); // 8: textVersionName
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_AllRelationBean_v1_PRIMARY_KEY_ID_STAGE_ID_SUBJECT_ID_GRADE_ID_TEXT_VERSION_ID ON \"AllRelationBean_v1\"" +
                " (\"PRIMARY_KEY_ID\" ASC,\"STAGE_ID\" ASC,\"SUBJECT_ID\" ASC,\"GRADE_ID\" ASC,\"TEXT_VERSION_ID\" ASC);");
        AppMethodBeat.o(21751);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        AppMethodBeat.i(21753);
        // Only the table is named; the index is not dropped separately here.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AllRelationBean_v1\"";
        db.execSQL(sql);
        AppMethodBeat.o(21753);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AllRelationBean entity) {
        AppMethodBeat.i(21756);
        // Null strings are skipped rather than bound, so clearing first makes them NULL instead of
        // leaving a value from an earlier use of this statement.
        stmt.clearBindings();
 
        String primaryKeyId = entity.getPrimaryKeyId();
        if (primaryKeyId != null) {
            stmt.bindString(1, primaryKeyId);
        }
        // Int fields are always bound, matching their NOT NULL columns; bind indexes are 1-based,
        // so ordinal 1 (stageId) binds at 2.
        stmt.bindLong(2, entity.getStageId());
 
        String stageName = entity.getStageName();
        if (stageName != null) {
            stmt.bindString(3, stageName);
        }
        stmt.bindLong(4, entity.getSubjectId());
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(5, subjectName);
        }
        stmt.bindLong(6, entity.getGradeId());
 
        String gradeName = entity.getGradeName();
        if (gradeName != null) {
            stmt.bindString(7, gradeName);
        }
        stmt.bindLong(8, entity.getTextVersionId());
 
        String textVersionName = entity.getTextVersionName();
        if (textVersionName != null) {
            stmt.bindString(9, textVersionName);
        }
        AppMethodBeat.o(21756);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AllRelationBean entity) {
        AppMethodBeat.i(21758);
        // Same binding order as the DatabaseStatement overload, for a raw Android SQLiteStatement;
        // both must change together.
        stmt.clearBindings();
 
        String primaryKeyId = entity.getPrimaryKeyId();
        if (primaryKeyId != null) {
            stmt.bindString(1, primaryKeyId);
        }
        stmt.bindLong(2, entity.getStageId());
 
        String stageName = entity.getStageName();
        if (stageName != null) {
            stmt.bindString(3, stageName);
        }
        stmt.bindLong(4, entity.getSubjectId());
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(5, subjectName);
        }
        stmt.bindLong(6, entity.getGradeId());
 
        String gradeName = entity.getGradeName();
        if (gradeName != null) {
            stmt.bindString(7, gradeName);
        }
        stmt.bindLong(8, entity.getTextVersionId());
 
        String textVersionName = entity.getTextVersionName();
        if (textVersionName != null) {
            stmt.bindString(9, textVersionName);
        }
        AppMethodBeat.o(21758);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        AppMethodBeat.i(21782);
        // The key is the string in column offset+0, or null when that column is NULL.
        String objectKey = readStringKey(cursor, offset);
        AppMethodBeat.o(21782);
        return objectKey;
    }

    public String readStringKey(Cursor cursor, int offset) {
        AppMethodBeat.i(21759);
        String result = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        AppMethodBeat.o(21759);
        return result;
    }

    @Override
    public AllRelationBean readEntity(Cursor cursor, int offset) {
        AppMethodBeat.i(21784);
        AllRelationBean allRelationBean = readEntityBean(cursor, offset);
        AppMethodBeat.o(21784);
        return allRelationBean;
    }

    public AllRelationBean readEntityBean(Cursor cursor, int offset) {
        AppMethodBeat.i(21760);
        AllRelationBean entity = new AllRelationBean();
        // Fills a fresh bean through the three-argument readEntity, so both read paths share one
        // column mapping.
        readEntity(cursor, entity, offset);
        AppMethodBeat.o(21760);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AllRelationBean entity, int offset) {
        AppMethodBeat.i(21763);
        // Column offset+n holds the property with ordinal n, so with offset 0 gradeId is read from
        // column 5. Only the TEXT columns are checked for NULL.
        entity.setPrimaryKeyId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStageId(cursor.getInt(offset + 1));
        entity.setStageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubjectId(cursor.getInt(offset + 3));
        entity.setSubjectName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGradeId(cursor.getInt(offset + 5));
        entity.setGradeName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTextVersionId(cursor.getInt(offset + 7));
        entity.setTextVersionName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     AppMethodBeat.o(21763);
    }
    
    @Override
    protected final String updateKeyAfterInsert(AllRelationBean entity, long rowId) {
        AppMethodBeat.i(21765);
        // The key is a string supplied by the entity, not the SQLite row id, so rowId is ignored
        // and the entity's own key is returned.
        String primaryKeyId = entity.getPrimaryKeyId();
        AppMethodBeat.o(21765);
        return primaryKeyId;
    }
    
    @Override
    public String getKey(AllRelationBean entity) {
        AppMethodBeat.i(21767);
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            String primaryKeyId = entity.getPrimaryKeyId();
            AppMethodBeat.o(21767);
            return primaryKeyId;
        } else {
            AppMethodBeat.o(21767);
            return null;
        }
    }

    @Override
    public boolean hasKey(AllRelationBean entity) {
        AppMethodBeat.i(21769);
        // Unlike getKey, this reads the entity without a null check, so the entity must not be
        // null.
        boolean b = entity.getPrimaryKeyId() != null;
        AppMethodBeat.o(21769);
        return b;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write updates back to existing rows of this table.
        return true;
    }

}
