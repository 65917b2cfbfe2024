/*
 * Maps UserInfoBean objects to rows of one SQLite table through greenDAO, keyed by a Long student
 * id. Several things line up: the column order in createTable, the Properties ordinals, the bind
 * indices (ordinal plus one) in both bindValues methods and the cursor positions (offset plus
 * ordinal) in readEntity. subjectIdListConverter turns the subject id list into one TEXT value,
 * and the two flags are stored as INTEGER 1 or 0. When an entity is inserted without an id, SQLite
 * picks the row id and updateKeyAfterInsert copies it back into the entity.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.xh.common.databaseapi.table.JsonConverters;
import com.xh.common.databaseapi.table.UserInfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "UserInfoBean".
*/
public class UserInfoBeanDao extends AbstractDao<UserInfoBean, Long> {

    public static final String TABLENAME = "UserInfoBean";

    /**
     * Properties of entity UserInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Long rather than long, so the id can be null before the first insert.
         */
        public final static Property StudentId = new Property(0, Long.class, "studentId", true, "STUDENT_ID");
        public final static Property StudentName = new Property(1, String.class, "studentName", false, "STUDENT_NAME");
        public final static Property ClassName = new Property(2, String.class, "className", false, "CLASS_NAME");
        public final static Property SchoolName = new Property(3, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property SincerityDegree = new Property(4, int.class, "sincerityDegree", false, "SINCERITY_DEGREE");
        public final static Property SubjectIdList = new Property(5, String.class, "subjectIdList", false, "SUBJECT_ID_LIST");
        /**
         * Booleans are kept in NOT NULL INTEGER columns as 1 or 0.
         */
        public final static Property Customer = new Property(6, boolean.class, "customer", false, "CUSTOMER");
        public final static Property ZheEduHighSchool = new Property(7, boolean.class, "zheEduHighSchool", false, "ZHE_EDU_HIGH_SCHOOL");
        public final static Property Grade = new Property(8, int.class, "grade", false, "GRADE");
    }

    /**
     * Converts the Integer list to a TEXT value and back; both bindValues methods and readEntity
     * use it.
     */
    private final JsonConverters.IntegerListConverter subjectIdListConverter = new JsonConverters.IntegerListConverter();

    public UserInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public UserInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STUDENT_ID is INTEGER PRIMARY KEY without NOT NULL, so in SQLite it is the row id
        // itself. A NULL id on insert gets the next row id, for example 1 in an empty table.
        db.execSQL("CREATE TABLE " + constraint + "\"UserInfoBean\" (" + //
                "\"STUDENT_ID\" INTEGER PRIMARY KEY," + // 0: studentId
                "\"STUDENT_NAME\" TEXT," + // 1: studentName
                "\"CLASS_NAME\" TEXT," + // 2: className
                "\"SCHOOL_NAME\" TEXT," + // 3: schoolName
                "\"SINCERITY_DEGREE\" INTEGER NOT NULL," + // 4: sincerityDegree
                "\"SUBJECT_ID_LIST\" TEXT," + // 5: subjectIdList
                "\"CUSTOMER\" INTEGER NOT NULL," + // 6: customer
                "\"ZHE_EDU_HIGH_SCHOOL\" INTEGER NOT NULL," + // 7: zheEduHighSchool
                "\"GRADE\" INTEGER NOT NULL);"); // 8: grade
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UserInfoBean\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoBean entity) {
        // Clears the reused statement so an unset id or name binds as NULL rather than as the
        // previous entity's value.
        stmt.clearBindings();
 
        Long studentId = entity.getStudentId();
        // Leaving the id unbound inserts NULL, which lets SQLite assign the key.
        if (studentId != null) {
            stmt.bindLong(1, studentId);
        }
 
        String studentName = entity.getStudentName();
        if (studentName != null) {
            stmt.bindString(2, studentName);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(3, className);
        }
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(4, schoolName);
        }
        stmt.bindLong(5, entity.getSincerityDegree());
 
        List<Integer> subjectIdList = entity.getSubjectIdList();
        if (subjectIdList != null) {
            stmt.bindString(6, subjectIdListConverter.convertToDatabaseValue(subjectIdList));
        }
        // true is bound as 1 and false as 0.
        stmt.bindLong(7, entity.isCustomer() ? 1L: 0L);
        stmt.bindLong(8, entity.isZheEduHighSchool() ? 1L: 0L);
        stmt.bindLong(9, entity.getGrade());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoBean entity) {
        // Same mapping as the DatabaseStatement version, for the platform SQLiteStatement; both
        // need the same changes.
        stmt.clearBindings();
 
        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(1, studentId);
        }
 
        String studentName = entity.getStudentName();
        if (studentName != null) {
            stmt.bindString(2, studentName);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(3, className);
        }
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(4, schoolName);
        }
        stmt.bindLong(5, entity.getSincerityDegree());
 
        List<Integer> subjectIdList = entity.getSubjectIdList();
        if (subjectIdList != null) {
            stmt.bindString(6, subjectIdListConverter.convertToDatabaseValue(subjectIdList));
        }
        stmt.bindLong(7, entity.isCustomer() ? 1L: 0L);
        stmt.bindLong(8, entity.isZheEduHighSchool() ? 1L: 0L);
        stmt.bindLong(9, entity.getGrade());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // getLong is boxed to Long; a NULL key column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserInfoBean readEntity(Cursor cursor, int offset) {
        UserInfoBean entity = new UserInfoBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfoBean entity, int offset) {
        entity.setStudentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStudentName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClassName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSchoolName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSincerityDegree(cursor.getInt(offset + 4));
        // A NULL column gives a null list, not an empty one.
        entity.setSubjectIdList(cursor.isNull(offset + 5) ? null : subjectIdListConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        // Any nonzero value reads as true, so the 1 written by bindValues comes back as true.
        entity.setCustomer(cursor.getShort(offset + 6) != 0);
        entity.setZheEduHighSchool(cursor.getShort(offset + 7) != 0);
        entity.setGrade(cursor.getInt(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(UserInfoBean entity, long rowId) {
        // The row id SQLite assigned is the student id, so it is written into the entity and
        // returned as the key. An entity inserted with id 42 gets 42 back.
        entity.setStudentId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfoBean entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getStudentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfoBean entity) {
        // False before the first insert when no id was set.
        return entity.getStudentId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
