/*
 * Creates, drops and registers the four entity tables as one schema, and opens sessions over a
 * single database. createAllTables and dropAllTables call each DAO's static method in a fixed
 * order. OpenHelper creates the tables when the database is new, and DevOpenHelper wipes and
 * recreates them on a version change. The constructor registers every DAO class, so newSession can
 * build sessions from the collected configurations.
 */
package com.siemens.siara.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.AbstractDaoMaster;

/**
 * Master of DAO (schema version 1000): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes DevOpenHelper.onUpgrade discard all stored rows
     * on the next open.
     */
    public static final int SCHEMA_VERSION = 1000;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AssetDao.createTable(db, ifNotExists);
        AttachmentDao.createTable(db, ifNotExists);
        RequestDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AssetDao.dropTable(db, ifExists);
        AttachmentDao.dropTable(db, ifExists);
        RequestDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies no onUpgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only for a new, empty database, where no
            // table can exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Tables are dropped with IF EXISTS and then rebuilt empty, so every row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AssetDao.class);
        registerDaoClass(AttachmentDao.class);
        registerDaoClass(RequestDao.class);
        registerDaoClass(UserDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses a session-scoped identity scope by default.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
