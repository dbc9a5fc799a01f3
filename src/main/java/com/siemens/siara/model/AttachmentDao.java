/*
 * Maps Attachment objects to rows of the ATTACHMENT table through greenDAO's AbstractDao.
 * createTable and dropTable manage the table, bindValues writes an entity's twelve fields into a
 * statement, and readKey and the two readEntity methods rebuild values from a cursor. Column order
 * is fixed by the Properties ordinals, so column k sits at cursor index offset+k and at statement
 * index k+1. Dates are stored as epoch milliseconds and Booleans as 1 or 0. Entities attached by a
 * session-bound instance receive that session, and _queryAsset_AttachmentList lists one asset's
 * attachments by its DAO_ID.
 */
package com.siemens.siara.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.List;

/**
 * DAO for table "ATTACHMENT".
*/
public class AttachmentDao extends AbstractDao<Attachment, Long> {

    /**
     * The table name is also written out in createTable and dropTable, so all three must change
     * together.
     */
    public static final String TABLENAME = "ATTACHMENT";

    /**
     * Properties of entity Attachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal; it must match the column's position
         * in createTable and the offset used in readEntity, and only DaoId is marked as the
         * primary key by the fourth argument.
         */
        public final static Property DaoId = new Property(0, Long.class, "daoId", true, "DAO_ID");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property CreationDate = new Property(2, Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property ModificationDate = new Property(3, Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property Modified = new Property(4, Boolean.class, "modified", false, "MODIFIED");
        public final static Property DeletedFlag = new Property(5, Boolean.class, "deletedFlag", false, "DELETED_FLAG");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property ContentType = new Property(7, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Size = new Property(8, Long.class, "size", false, "SIZE");
        public final static Property AssetId = new Property(9, Long.class, "assetId", false, "ASSET_ID");
        public final static Property LocalFileName = new Property(10, String.class, "localFileName", false, "LOCAL_FILE_NAME");
        /**
         * Declared with primitive long, unlike the others, so bindValues always binds it and
         * readEntity reads it without a null check, matching the NOT NULL column.
         */
        public final static Property AssetDaoId = new Property(11, long.class, "assetDaoId", false, "ASSET_DAO_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first _queryAsset_AttachmentList call and reused afterwards; creation is
     * guarded by synchronizing on this DAO.
     */
    private Query<Attachment> asset_AttachmentListQuery;

    public AttachmentDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public AttachmentDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table already exists; with true an
        // existing table is left as it is, whatever its columns.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ATTACHMENT' (" + //
                "'DAO_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: daoId
                "'ID' INTEGER," + // 1: id
                "'CREATION_DATE' INTEGER," + // 2: creationDate
                "'MODIFICATION_DATE' INTEGER," + // 3: modificationDate
                "'MODIFIED' INTEGER," + // 4: modified
                "'DELETED_FLAG' INTEGER," + // 5: deletedFlag
                "'NAME' TEXT," + // 6: name
                "'CONTENT_TYPE' TEXT," + // 7: contentType
                "'SIZE' INTEGER," + // 8: size
                "'ASSET_ID' INTEGER," + // 9: assetId
                "'LOCAL_FILE_NAME' TEXT," + // 10: localFileName
                "'ASSET_DAO_ID' INTEGER NOT NULL );"); // 11: assetDaoId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTACHMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Attachment entity) {
        // The statement is reused, so clearing first matters: any field skipped below for being
        // null stays SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long daoId = entity.getDaoId();
        if (daoId != null) {
            // Binding indexes are ordinal plus one because SQLite binding is 1-based; when daoId
            // is null the key stays NULL, so AUTOINCREMENT assigns one on insert.
            stmt.bindLong(1, daoId);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Stored as milliseconds since the epoch. For example, a Date of 1000 ms is written as
            // 1000, and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(3, creationDate.getTime());
        }
 
        Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(4, modificationDate.getTime());
        }
 
        Boolean modified = entity.getModified();
        if (modified != null) {
            // true is written as 1 and false as 0; readEntity reads any nonzero value back as
            // true.
            stmt.bindLong(5, modified ? 1L: 0L);
        }
 
        Boolean deletedFlag = entity.getDeletedFlag();
        if (deletedFlag != null) {
            stmt.bindLong(6, deletedFlag ? 1L: 0L);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(8, contentType);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(9, size);
        }
 
        Long assetId = entity.getAssetId();
        if (assetId != null) {
            stmt.bindLong(10, assetId);
        }
 
        String localFileName = entity.getLocalFileName();
        if (localFileName != null) {
            stmt.bindString(11, localFileName);
        }
        // Bound without a null check because the column is NOT NULL.
        stmt.bindLong(12, entity.getAssetDaoId());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Attachment entity) {
        super.attachEntity(entity);
        // The base class registers the entity first, and then the entity receives this DAO's
        // session; see daoSession for when that session is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when DAO_ID is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // Arguments follow the column ordinals. For example, with offset 3 the name column
        // (ordinal 6) is read from cursor index 9.
        Attachment entity = new Attachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // daoId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // creationDate
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // modificationDate
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // modified
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // deletedFlag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // contentType
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // size
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // assetId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // localFileName
            cursor.getLong(offset + 11) // assetDaoId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        // Overwrites every field of an existing instance in place, with the same null handling as
        // the constructing variant.
        entity.setDaoId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreationDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setModificationDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setModified(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setDeletedFlag(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSize(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setAssetId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setLocalFileName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAssetDaoId(cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Attachment entity, long rowId) {
        // The row id from the insert is copied into daoId; because DAO_ID is an INTEGER PRIMARY
        // KEY, it holds the same value as SQLite's rowid.
        entity.setDaoId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Attachment entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getDaoId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates for this entity type.
        return true;
    }
    
    /** Internal query to resolve the "attachmentList" to-many relationship of Asset. */
    public List<Attachment> _queryAsset_AttachmentList(long assetDaoId) {
        // Locking on this DAO makes sure that concurrent first calls build only one shared query.
        synchronized (this) {
            if (asset_AttachmentListQuery == null) {
                QueryBuilder<Attachment> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which is replaced with the asset's
                // DAO_ID on each call.
                queryBuilder.where(Properties.AssetDaoId.eq(null));
                // Oldest creation date comes first; in ascending order SQLite places rows with a
                // NULL CREATION_DATE before all others.
                queryBuilder.orderRaw("CREATION_DATE ASC");
                asset_AttachmentListQuery = queryBuilder.build();
            }
        }
        // Each call sets position 0 to assetDaoId on the object forCurrentThread() returns, not on the cached
        // query.
        Query<Attachment> query = asset_AttachmentListQuery.forCurrentThread();
        query.setParameter(0, assetDaoId);
        // Runs the query at once and returns every matching row; an asset with no attachments
        // yields an empty list.
        return query.list();
    }

}
