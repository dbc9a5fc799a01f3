/*
 * Maps User objects to rows of the SQLite USER table for greenDAO. Column order is shared by four
 * places: the Properties ordinals, the CREATE TABLE column list, the bind indices in bindValues
 * (ordinal plus one), and the cursor offsets in readEntity (offset plus ordinal). A change in one
 * of these needs the same change in the other three. The key is DAO_ID, an autoincrement primary
 * key, not the ID column. After an insert, the new row id is written back into the entity. Loaded
 * entities are handed this DAO's session in attachEntity.
 */
package com.siemens.siara.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Date;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.
     */
    public static class Properties {
        /**
         * ID is a plain nullable column and is not the key (the fourth argument is false). The
         * ordinal 0 is the column's position in every row read by this class.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        /**
         * DAO_ID is the primary key column. The true flag makes it the column greenDAO uses for
         * key-based loads, updates and deletes.
         */
        public final static Property DaoId = new Property(1, Long.class, "daoId", true, "DAO_ID");
        public final static Property Salutation = new Property(2, String.class, "salutation", false, "SALUTATION");
        public final static Property FirstName = new Property(3, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(4, String.class, "lastName", false, "LAST_NAME");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(6, String.class, "password", false, "PASSWORD");
        public final static Property StreetName = new Property(7, String.class, "streetName", false, "STREET_NAME");
        public final static Property StreetNumber = new Property(8, String.class, "streetNumber", false, "STREET_NUMBER");
        public final static Property PostalCode = new Property(9, String.class, "postalCode", false, "POSTAL_CODE");
        public final static Property City = new Property(10, String.class, "city", false, "CITY");
        public final static Property State = new Property(11, String.class, "state", false, "STATE");
        public final static Property Country = new Property(12, String.class, "country", false, "COUNTRY");
        public final static Property Company = new Property(13, String.class, "company", false, "COMPANY");
        public final static Property Phone = new Property(14, String.class, "phone", false, "PHONE");
        /**
         * The three Boolean properties are stored as INTEGER columns holding 0 or 1. NULL means
         * the value was never set.
         */
        public final static Property AcceptedTOS = new Property(15, Boolean.class, "acceptedTOS", false, "ACCEPTED_TOS");
        public final static Property Modified = new Property(16, Boolean.class, "modified", false, "MODIFIED");
        public final static Property DeletedFlag = new Property(17, Boolean.class, "deletedFlag", false, "DELETED_FLAG");
        /**
         * The Date is stored as an INTEGER holding milliseconds since the epoch.
         */
        public final static Property ModificationDate = new Property(18, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
    }

    /**
     * This field stays null when the one-argument constructor is used. In that case attachEntity
     * hands null to every entity.
     */
    private DaoSession daoSession;


    public UserDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public UserDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the statement well formed when joined, giving "CREATE TABLE IF
        // NOT EXISTS 'USER' (".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each NOT NULL column here matches a field that bindValues binds without a null check.
        // Because DAO_ID is INTEGER PRIMARY KEY AUTOINCREMENT, it aliases the SQLite rowid, and
        // SQLite picks the value when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'ID' INTEGER," + // 0: id
                "'DAO_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: daoId
                "'SALUTATION' TEXT," + // 2: salutation
                "'FIRST_NAME' TEXT NOT NULL ," + // 3: firstName
                "'LAST_NAME' TEXT NOT NULL ," + // 4: lastName
                "'EMAIL' TEXT NOT NULL ," + // 5: email
                "'PASSWORD' TEXT," + // 6: password
                "'STREET_NAME' TEXT NOT NULL ," + // 7: streetName
                "'STREET_NUMBER' TEXT NOT NULL ," + // 8: streetNumber
                "'POSTAL_CODE' TEXT NOT NULL ," + // 9: postalCode
                "'CITY' TEXT NOT NULL ," + // 10: city
                "'STATE' TEXT," + // 11: state
                "'COUNTRY' TEXT NOT NULL ," + // 12: country
                "'COMPANY' TEXT NOT NULL ," + // 13: company
                "'PHONE' TEXT NOT NULL ," + // 14: phone
                "'ACCEPTED_TOS' INTEGER," + // 15: acceptedTOS
                "'MODIFIED' INTEGER," + // 16: modified
                "'DELETED_FLAG' INTEGER," + // 17: deletedFlag
                "'MODIFICATION_DATE' INTEGER);"); // 18: modificationDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing resets every parameter to NULL, so a nullable field skipped below is written as
        // NULL rather than as a value left over from an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each bind index is the property ordinal plus one;
            // for example, id with ordinal 0 goes to index 1.
            stmt.bindLong(1, id);
        }
 
        Long daoId = entity.getDaoId();
        if (daoId != null) {
            // A null daoId leaves parameter 2 as NULL, so an insert gets a fresh key from
            // AUTOINCREMENT.
            stmt.bindLong(2, daoId);
        }
 
        String salutation = entity.getSalutation();
        if (salutation != null) {
            stmt.bindString(3, salutation);
        }
        // Required fields are bound without a null check. Android's bindString throws
        // IllegalArgumentException on null, so a User missing one of these fails before reaching
        // the NOT NULL constraint.
        stmt.bindString(4, entity.getFirstName());
        stmt.bindString(5, entity.getLastName());
        stmt.bindString(6, entity.getEmail());
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }
        stmt.bindString(8, entity.getStreetName());
        stmt.bindString(9, entity.getStreetNumber());
        stmt.bindString(10, entity.getPostalCode());
        stmt.bindString(11, entity.getCity());
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(12, state);
        }
        stmt.bindString(13, entity.getCountry());
        stmt.bindString(14, entity.getCompany());
        stmt.bindString(15, entity.getPhone());
 
        Boolean acceptedTOS = entity.getAcceptedTOS();
        if (acceptedTOS != null) {
            // Stores true as 1 and false as 0. A null Boolean stays NULL, so all three states
            // survive a round trip.
            stmt.bindLong(16, acceptedTOS ? 1L: 0L);
        }
 
        Boolean modified = entity.getModified();
        if (modified != null) {
            stmt.bindLong(17, modified ? 1L: 0L);
        }
 
        Boolean deletedFlag = entity.getDeletedFlag();
        if (deletedFlag != null) {
            stmt.bindLong(18, deletedFlag ? 1L: 0L);
        }
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // getTime gives epoch milliseconds, which readEntity turns back into a Date with new
            // Date(long).
            stmt.bindLong(19, modificationDate.getTime());
        }
    }

    @Override
    protected void attachEntity(User entity) {
        // After the base class has attached the entity, it receives this DAO's session, which may
        // be null as noted on the field.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset + 1 (DAO_ID), not offset + 0 (ID); a NULL there yields a
        // null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the first USER column, so each column is read at offset
        // plus its ordinal. With offset 0, DAO_ID is at index 1; with offset 5, as after five
        // columns of another table, it is at index 6. Nullable columns are checked with isNull
        // first, and NOT NULL columns are read directly. For the Booleans, any nonzero value
        // becomes true.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // daoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // salutation
            cursor.getString(offset + 3), // firstName
            cursor.getString(offset + 4), // lastName
            cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // password
            cursor.getString(offset + 7), // streetName
            cursor.getString(offset + 8), // streetNumber
            cursor.getString(offset + 9), // postalCode
            cursor.getString(offset + 10), // city
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // state
            cursor.getString(offset + 12), // country
            cursor.getString(offset + 13), // company
            cursor.getString(offset + 14), // phone
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // acceptedTOS
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // modified
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // deletedFlag
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)) // modificationDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing instance in place, using the same offsets and null handling as the
        // constructing overload above, so the two must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDaoId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSalutation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.getString(offset + 3));
        entity.setLastName(cursor.getString(offset + 4));
        entity.setEmail(cursor.getString(offset + 5));
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStreetName(cursor.getString(offset + 7));
        entity.setStreetNumber(cursor.getString(offset + 8));
        entity.setPostalCode(cursor.getString(offset + 9));
        entity.setCity(cursor.getString(offset + 10));
        entity.setState(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCountry(cursor.getString(offset + 12));
        entity.setCompany(cursor.getString(offset + 13));
        entity.setPhone(cursor.getString(offset + 14));
        // Reads the stored flag as a short. Any nonzero value counts as true, not only 1.
        entity.setAcceptedTOS(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setModified(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setDeletedFlag(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setModificationDate(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Since DAO_ID aliases the rowid, the rowId returned by the insert is the new key; it is
        // stored on the entity and also returned as the key.
        entity.setDaoId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getDaoId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true, so the base class treats User entities as updateable rather than read-only.
        return true;
    }
    
}
