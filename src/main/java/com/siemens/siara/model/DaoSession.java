package com.siemens.siara.model;

import android.database.sqlite.SQLiteDatabase;

import b.a.a.b.d;
import b.a.a.c.a_2;
import b.a.a.c_2;

import java.util.Map;

public class DaoSession extends c_2 {

    private final a_2 assetDaoConfig;
    private final a_2 attachmentDaoConfig;
    private final a_2 requestDaoConfig;
    private final a_2 userDaoConfig;

    private final AssetDao assetDao;
    private final AttachmentDao attachmentDao;
    private final RequestDao requestDao;
    private final UserDao userDao;

    public DaoSession(SQLiteDatabase db, d type, Map<Class<? extends b.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // The map must hold a config for all four DAO classes, as the DaoMaster constructor
        // registers them. For a missing one, get returns null and the call on it throws.
        assetDaoConfig = daoConfigMap.get(AssetDao.class).a();
        assetDaoConfig.a(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).a();
        attachmentDaoConfig.a(type);

        requestDaoConfig = daoConfigMap.get(RequestDao.class).a();
        requestDaoConfig.a(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).a();
        userDaoConfig.a(type);

        // The configs are prepared before the DAOs, since each DAO is built from its own config
        // and this session.
        assetDao = new AssetDao(assetDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        requestDao = new RequestDao(requestDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(Asset.class, assetDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(Request.class, requestDao);
        registerDao(User.class, userDao);
    }
    
    public void clear() {
        assetDaoConfig.b().a();
        attachmentDaoConfig.b().a();
        requestDaoConfig.b().a();
        userDaoConfig.b().a();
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
