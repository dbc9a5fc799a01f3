/*
 * Holds one DAO per entity type for a single session. Each DAO is built from its own copy of the
 * master's configuration, so identity scopes are not shared between sessions. The constructor
 * clones and scopes each configuration, builds the DAO with this session and registers it under
 * its entity class; clear empties the four identity scopes.
 */
package com.siemens.siara.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDaoSession;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig assetDaoConfig;
    private final DaoConfig attachmentDaoConfig;
    private final DaoConfig requestDaoConfig;
    private final DaoConfig userDaoConfig;

    private final AssetDao assetDao;
    private final AttachmentDao attachmentDao;
    private final RequestDao requestDao;
    private final UserDao userDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends de.greenrobot.dao.AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so that initIdentityScope affects only this session; the map must hold an entry
        // for AssetDao, which DaoMaster registers.
        assetDaoConfig = daoConfigMap.get(AssetDao.class).clone();
        assetDaoConfig.initIdentityScope(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
        attachmentDaoConfig.initIdentityScope(type);

        requestDaoConfig = daoConfigMap.get(RequestDao.class).clone();
        requestDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // Passing this lets the DAO hand the session to the entities it attaches.
        assetDao = new AssetDao(assetDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        requestDao = new RequestDao(requestDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(Asset.class, assetDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(Request.class, requestDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Drops only the cached entities; database rows stay unchanged.
     */
    public void clear() {
        assetDaoConfig.getIdentityScope().clear();
        attachmentDaoConfig.getIdentityScope().clear();
        requestDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
    }

    public AssetDao getAssetDao() {
        return assetDao;
    }

    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public RequestDao getRequestDao() {
        return requestDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
