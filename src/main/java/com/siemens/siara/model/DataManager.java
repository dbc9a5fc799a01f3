package com.siemens.siara.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import com.siemens.siara.SiaraApplication;
import com.siemens.siara.logging.Logger;

import java.util.Date;
import java.util.List;

/**
 * Singleton pattern.
 */
public class DataManager {

    private static final String SIARA_DB = "siara-db";

    private static DataManager mInstance = null;

    private DaoMaster daoMaster;

    private DaoSession daoSession;

    private DaoMaster.DevOpenHelper mHelper;

    /**
     * Constructs an object. Uses the context of the SiaraApplication. 
     */
    private DataManager() {
        if (daoSession == null) {
           setupDatabase();
        }
    }

    /**
     * Singleton pattern.
     */
    public static synchronized DataManager getInstance() {
        // Synchronized, so concurrent first calls still create only one instance. The constructor
        // opens the database at once.
        if(null == mInstance) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

    /**
     * Initializes the database.
     */
    public void setupDatabase() {
        // DevOpenHelper drops all tables on a schema version change, so local rows do not survive
        // one. getWritableDatabase creates or upgrades the file during this call.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(SiaraApplication
                .getInstance(), SIARA_DB, null);
        mHelper = helper;
        SQLiteDatabase db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        Logger.debug("siara", "Local database setup completed.");
    }
    
    /**
     * Convenience method
     * Sets the 'modified' flag and modification date and updates the entity in local 
     * database.
     */
    public void updateEntity(DefaultEntity entity) {
        // Setting modified and the current date before the update is what puts the entity into the
        // getModified lists below.
        entity.setModified(true);
        entity.setModificationDate(new Date());
        ((AbstractDao) entity.getDao()).update(entity);
    }
    
    public synchronized DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public synchronized DaoSession getDaoSession() {
        return daoSession;
    }
    
    /**
     * Deletes the database on disk.
     * @return true if successfully deleted, false if the file could not be deleted. 
     */
    public synchronized boolean deleteDatabase() {
        // The session is cleared and the helper closed before the file is deleted. Afterwards
        // master and session stay null until setupDatabase runs again. Until then, getDaoSession
        // returns null and a second call here throws on daoSession.clear().
        daoSession.clear();
        mHelper.close();
        mHelper = null;
        daoSession = null;
        daoMaster = null;
        boolean deleted = SiaraApplication.getInstance().deleteDatabase(SIARA_DB);
        if(deleted) {
            Logger.debug("siara", "Deleted local database.");
        } else {
            Logger.error("siara", "Could not delete local database.");
        }
        return deleted;
    }
    
    /**
     * Get modified assets.
     * {@link Asset#getModified()}
     */
    public List<Asset> getModifiedAssets() {
        return getDaoSession().getAssetDao().queryBuilder().where(
                AssetDao.Properties.Modified.eq(true)).list();
    }
    
    /**
     * Get modified Requests.
     * {@link Request#getModified()}
     */
    public List<Request> getModifiedRequests() {
        return getDaoSession().getRequestDao()
                .queryBuilder().where(RequestDao.Properties.Modified.eq(true)).list();
    }
    /**
     * Get modified Attachments.
     * {@link Attachment#getModified()}
     */
    public List<Attachment> getModifiedAttachments() {
        return getDaoSession()
                .getAttachmentDao().queryBuilder().where(AttachmentDao.Properties.Modified.eq(true)).list();
    }

    /**
     * Returns the entity from local database that belongs to given server Id. If no 
     * entity is found in the local database, returns null. 
     */
    public <T extends DefaultEntity> T getEntityByServerId(Class<T> clazz, Long serverId) {
        // Id holds the server id, which differs from the local key DaoId. Only the four entity
        // classes are handled; any other class throws RuntimeException.
        AbstractDao<? extends DefaultEntity, Long> dao;
        Property idProp;
        if(clazz.equals(Attachment.class)) {
            dao = getDaoSession().getAttachmentDao();
            idProp = AttachmentDao.Properties.Id;
        } else if(clazz.equals(User.class)) {
            dao = getDaoSession().getUserDao();
            idProp = UserDao.Properties.Id;
        } else if(clazz.equals(Request.class)) {
            dao = getDaoSession().getRequestDao();
            idProp = RequestDao.Properties.Id;
        } else if(clazz.equals(Asset.class)) {
            dao = getDaoSession().getAssetDao();
            idProp = AssetDao.Properties.Id;
        } else {
            Logger.error("siara", "Unknown class " +  clazz.getName());
            throw new RuntimeException("Unknown class " +  clazz.getName());
        }
        @SuppressWarnings("unchecked")
        T result = (T) dao.queryBuilder().where(idProp.eq(serverId)).unique();
        return result;
    }
}
