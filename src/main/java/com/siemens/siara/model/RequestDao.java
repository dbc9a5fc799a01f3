/*
 * Maps Request objects to and from the REQUEST table, using DAO_ID as the single primary key.
 * Writes go through bindValues. Reads go through readEntity, whose cursor offsets follow the
 * Properties ordinals, and attachEntity hands each loaded entity the session. The deep-load
 * methods build one cached LEFT JOIN with the ASSET table and fill each Request's asset from the
 * same row. They rely on the daoSession given to the two-argument constructor to reach the asset
 * DAO.
 */
package com.siemens.siara.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table REQUEST.
 */
public class RequestDao extends AbstractDao<Request, Long> {

    public static final String TABLENAME = "REQUEST";

    /**
     * Properties of entity Request.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals the column's cursor offset in readEntity and is one less than its
         * bind index in bindValues. DaoId is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property DaoId = new Property(1, Long.class, "daoId", true, "DAO_ID");
        public final static Property Subject = new Property(2, String.class, "subject", false, "SUBJECT");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property RequestType = new Property(4, String.class, "requestType", false, "REQUEST_TYPE");
        public final static Property CreationDate = new Property(5, Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property ModificationDate = new Property(6, Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property Modified = new Property(7, Boolean.class, "modified", false, "MODIFIED");
        public final static Property DeletedFlag = new Property(8, Boolean.class, "deletedFlag", false, "DELETED_FLAG");
        public final static Property AssetId = new Property(9, Long.class, "assetId", false, "ASSET_ID");
        public final static Property UserId = new Property(10, Long.class, "userId", false, "USER_ID");
        public final static Property AssetRelationId = new Property(11, Long.class, "assetRelationId", false, "ASSET_RELATION_ID");
        public final static Property CustomerRelationId = new Property(12, Long.class, "customerRelationId", false, "CUSTOMER_RELATION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used. attachEntity and the deep-load methods
     * read it, and the deep-load methods call the asset DAO through it.
     */
    private DaoSession daoSession;


    public RequestDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public RequestDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SUBJECT and MESSAGE are NOT NULL, which matches bindValues binding them without a null
        // check. DAO_ID autoincrements, while ID is a plain nullable integer.
        db.execSQL("CREATE TABLE " + constraint + "'REQUEST' (" + //
                "'ID' INTEGER," + // 0: id
                "'DAO_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: daoId
                "'SUBJECT' TEXT NOT NULL ," + // 2: subject
                "'MESSAGE' TEXT NOT NULL ," + // 3: message
                "'REQUEST_TYPE' TEXT," + // 4: requestType
                "'CREATION_DATE' INTEGER," + // 5: creationDate
                "'MODIFICATION_DATE' INTEGER," + // 6: modificationDate
                "'MODIFIED' INTEGER," + // 7: modified
                "'DELETED_FLAG' INTEGER," + // 8: deletedFlag
                "'ASSET_ID' INTEGER," + // 9: assetId
                "'USER_ID' INTEGER," + // 10: userId
                "'ASSET_RELATION_ID' INTEGER," + // 11: assetRelationId
                "'CUSTOMER_RELATION_ID' INTEGER);"); // 12: customerRelationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REQUEST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Request entity) {
        // Clearing first makes every parameter skipped below for a null field bind as SQL NULL,
        // instead of keeping a value left over from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, so column ordinal 0 (ID) binds at 1.
            stmt.bindLong(1, id);
        }
 
        Long daoId = entity.getDaoId();
        if (daoId != null) {
            stmt.bindLong(2, daoId);
        }
        // Android's bindString rejects null. A Request with a null subject or message therefore
        // fails here, before the NOT NULL constraint is ever reached.
        stmt.bindString(3, entity.getSubject());
        stmt.bindString(4, entity.getMessage());
 
        String requestType = entity.getRequestType();
        if (requestType != null) {
            stmt.bindString(5, requestType);
        }
 
        Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Dates are stored as milliseconds since the epoch, and readEntity turns them back
            // into Date objects.
            stmt.bindLong(6, creationDate.getTime());
        }
 
        Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(7, modificationDate.getTime());
        }
 
        Boolean modified = entity.getModified();
        if (modified != null) {
            // Booleans are stored as 1 or 0, and a null Boolean stays NULL.
            stmt.bindLong(8, modified ? 1L: 0L);
        }
 
        Boolean deletedFlag = entity.getDeletedFlag();
        if (deletedFlag != null) {
            stmt.bindLong(9, deletedFlag ? 1L: 0L);
        }
 
        Long assetId = entity.getAssetId();
        if (assetId != null) {
            stmt.bindLong(10, assetId);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(11, userId);
        }
 
        Long assetRelationId = entity.getAssetRelationId();
        if (assetRelationId != null) {
            stmt.bindLong(12, assetRelationId);
        }
 
        Long customerRelationId = entity.getCustomerRelationId();
        if (customerRelationId != null) {
            stmt.bindLong(13, customerRelationId);
        }
    }

    @Override
    protected void attachEntity(Request entity) {
        super.attachEntity(entity);
        // Passing the session is what gives the entity a DAO for delete, update and refresh, and a
        // session for getAsset.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is DAO_ID, which sits one column after ID, so it is read at offset + 1.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public Request readEntity(Cursor cursor, int offset) {
        // The offset is the index of this table's first column in the cursor row. It is 0 for
        // plain queries, and the deep queries also read the Request columns from 0. Subject and
        // message are read without an isNull check because the schema forbids NULL there.
        Request entity = new Request( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // daoId
            cursor.getString(offset + 2), // subject
            cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // requestType
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // creationDate
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // modificationDate
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // modified
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // deletedFlag
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // assetId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // userId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // assetRelationId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // customerRelationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Request entity, int offset) {
        // Overwrites every field of an existing instance in place from the same column layout.
        // Columns that are NULL reset the field to null rather than leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDaoId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSubject(cursor.getString(offset + 2));
        entity.setMessage(cursor.getString(offset + 3));
        entity.setRequestType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreationDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setModificationDate(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setModified(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setDeletedFlag(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setAssetId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUserId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setAssetRelationId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCustomerRelationId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Request entity, long rowId) {
        // After an insert, the SQLite row id becomes the entity's daoId. That is the value
        // DAO_ID's autoincrement assigned.
        entity.setDaoId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Request entity) {
        if(entity != null) {
            return entity.getDaoId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Built on the first deep query and reused afterwards, because the column lists do not change.
     */
    private String selectDeep;
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // The result has the form SELECT T.columns,T0.columns FROM REQUEST T LEFT JOIN ASSET
            // T0 ON T.'ASSET_RELATION_ID'=T0.'DAO_ID', followed by one space so a WHERE clause can
            // be appended directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getAssetDao().getAllColumns());
            builder.append(" FROM REQUEST T");
            // LEFT JOIN keeps requests that have no matching asset. Their asset columns come back
            // as NULL.
            builder.append(" LEFT JOIN ASSET T0 ON T.'ASSET_RELATION_ID'=T0.'DAO_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Request loadCurrentDeep(Cursor cursor, boolean lock) {
        Request entity = loadCurrent(cursor, 0, lock);
        // The Request's 13 columns come first in the joined row, so the asset's columns start at
        // offset 13.
        int offset = getAllColumns().length;

        Asset asset = loadCurrentOther(daoSession.getAssetDao(), cursor, offset);
        // setAsset also records the resolved key, so a later getAsset returns this asset without
        // another query.
        entity.setAsset(asset);

        return entity;    
    }
 
    public Request loadDeep(Long key) {
        // This fails unless the entity has exactly one primary-key column, which the WHERE built
        // below depends on.
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the "?" placeholder that appendColumnsEqValue
        // writes against T's primary-key column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // The single-row load asks loadCurrent to lock the identity scope itself.
            // loadAllDeepFromCursor passes false because it already holds the lock for the whole
            // batch.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    } 
     
    /** Reads all available rows from the given cursor and returns a list of new Request objects. */
    public List<Request> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Request> list = new ArrayList<Request>(count);
        
        if (cursor.moveToFirst()) {
            // Locking once and reserving room for all rows avoids taking the lock again for every
            // row in the loop.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
    
            // The finally block makes the identityScope unlock() call run even if reading a row throws.
            try {
                do {        
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Request> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Request> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the trailing space, so it must carry its own
        // keyword. For example, queryDeep("WHERE T.'USER_ID'=?", "42") returns that user's
        // requests with their assets, and the cursor is closed afterwards.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
    
}
