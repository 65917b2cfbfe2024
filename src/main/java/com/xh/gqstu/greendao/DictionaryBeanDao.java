/*
 * Maps DictionaryBean objects to rows of the DictionaryBean table, keyed by a text primary key
 * that the caller supplies. Each Properties ordinal serves three roles: the column position, the
 * bind index minus one, and the cursor offset. createTable, both bindValues methods and readEntity
 * all rely on that same order. greenDAO calls bindValues for inserts and updates and readEntity
 * for query results. It uses getKey and hasKey to cache entities and to choose between insert and
 * update.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.xh.common.databaseapi.table.DictionaryBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DictionaryBean".
*/
public class DictionaryBeanDao extends AbstractDao<DictionaryBean, String> {

    public static final String TABLENAME = "DictionaryBean";

    /**
     * Properties of entity DictionaryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the pk flag set to true: this string, not SQLite's row id, identifies a
         * row, so the caller must set it before insert.
         */
        public final static Property PrimaryKeyId = new Property(0, String.class, "primaryKeyId", true, "PRIMARY_KEY_ID");
        /**
         * A plain integer column, separate from the primary key above.
         */
        public final static Property Id = new Property(1, int.class, "id", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ParamType = new Property(3, String.class, "paramType", false, "PARAM_TYPE");
    }

    public DictionaryBeanDao(DaoConfig config) {
        super(config);
    }

    public DictionaryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set to true, the statement does nothing on an existing table instead of
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DictionaryBean\" (" + //
                "\"PRIMARY_KEY_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: primaryKeyId
                "\"ID\" INTEGER NOT NULL," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"PARAM_TYPE\" TEXT);"); // 3: paramType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DictionaryBean\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictionaryBean entity) {
        // Clearing first matters because the statement is reused. A null name skips its bind;
        // without this line the previous entity's name would be written, and with it the column
        // gets NULL. A null primaryKeyId likewise ends up NULL, which the NOT NULL key rejects.
        stmt.clearBindings();
 
        String primaryKeyId = entity.getPrimaryKeyId();
        if (primaryKeyId != null) {
            stmt.bindString(1, primaryKeyId);
        }
        // Bound every time, because the ID column is NOT NULL.
        stmt.bindLong(2, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String paramType = entity.getParamType();
        if (paramType != null) {
            stmt.bindString(4, paramType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DictionaryBean entity) {
        // Binds exactly as the DatabaseStatement overload does, for the raw SQLiteStatement path.
        // Any change must be made in both overloads.
        stmt.clearBindings();
 
        String primaryKeyId = entity.getPrimaryKeyId();
        if (primaryKeyId != null) {
            stmt.bindString(1, primaryKeyId);
        }
        stmt.bindLong(2, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String paramType = entity.getParamType();
        if (paramType != null) {
            stmt.bindString(4, paramType);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is 0 for a plain query
        // on this table. The key is the first of its four columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DictionaryBean readEntity(Cursor cursor, int offset) {
        DictionaryBean entity = new DictionaryBean();
        // Fills a new entity through the three-argument overload, so both overloads share one
        // column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DictionaryBean entity, int offset) {
        entity.setPrimaryKeyId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // ID is read with getInt and no null check, relying on its NOT NULL constraint.
        entity.setId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParamType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final String updateKeyAfterInsert(DictionaryBean entity, long rowId) {
        // rowId is ignored: the key is the text value the caller set, so the entity needs no
        // change after insert.
        return entity.getPrimaryKeyId();
    }

    @Override
    public String getKey(DictionaryBean entity) {
        if(entity != null) {
            return entity.getPrimaryKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DictionaryBean entity) {
        // Unlike getKey, there is no null check on entity here. A null key makes greenDAO's save
        // insert the entity rather than update it.
        return entity.getPrimaryKeyId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class attach entities to the identity scope and call updateKeyAfterInsert
        // after inserts.
        return true;
    }

}
