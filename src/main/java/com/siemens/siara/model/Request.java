/*
 * Holds one request row: its own columns, a link to one Asset, and the server URLs built from its
 * ids. RequestDao creates and persists instances, and attaching one through __setDaoSession is
 * what lets delete, update, refresh and getAsset work. The asset is loaded lazily from
 * assetRelationId and cached together with the key it was loaded for. A change to that id
 * therefore triggers a fresh load on the next getAsset call.
 */
package com.siemens.siara.model;

import de.greenrobot.dao.DaoException;

import com.siemens.siara.ApiUrls;

import java.util.Date;

/**
 * Entity mapped to table REQUEST.
 */
/**
 * Class holding an remote request in the model.
 * Contains references to a requesting user as well as an referenced asset.
 */
public class Request extends DefaultEntity implements DomainObject{
    /**
     * Appended to the base URL in getDeleteURL. It is separate from daoId, which is the local
     * table's autoincrement primary key and is filled from the row id after insert.
     */
    private Long id;
    private Long daoId;
    private String subject;
    private String message;
    private String requestType;
    private Date creationDate;
    private Date modificationDate;
    private Boolean modified;
    private Boolean deletedFlag;
    private Long assetId;
    private Long userId;
    /**
     * This is the key that getAsset loads and setAsset writes. assetId is a separate column that
     * the relation code never reads.
     */
    private Long assetRelationId;
    private Long customerRelationId;

    /**
     * Both fields are transient, and only __setDaoSession assigns them. A freshly constructed or
     * deserialized instance starts detached.
     */
    private transient DaoSession daoSession;
    private transient RequestDao myDao;
    private Asset asset;
    /**
     * Holds the assetRelationId value the cached asset was loaded for. Comparing it with the
     * current id tells getAsset when the cache is stale.
     */
    private Long asset__resolvedKey;

    public Request() {
    }

    public Request(Long daoId) {
        this.daoId = daoId;
    }

    /**
     * Parameters follow the table's column order, and RequestDao.readEntity passes cursor columns
     * 0 to 12 in this order.
     */
    public Request(Long id, Long daoId, String subject, String message, String requestType, Date creationDate, Date modificationDate, Boolean modified, Boolean deletedFlag, Long assetId, Long userId, Long assetRelationId, Long customerRelationId) {
        this.id = id;
        this.daoId = daoId;
        this.subject = subject;
        this.message = message;
        this.requestType = requestType;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
        this.modified = modified;
        this.deletedFlag = deletedFlag;
        this.assetId = assetId;
        this.userId = userId;
        this.assetRelationId = assetRelationId;
        this.customerRelationId = customerRelationId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session myDao stays null, so delete, update and refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getRequestDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getDaoId() {
        return daoId;
    }

    @Override
    public void setDaoId(Long daoId) {
        this.daoId = daoId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public Date getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    @Override
    public Boolean getModified() {
        return modified;
    }

    @Override
    public void setModified(Boolean modified) {
        this.modified = modified;
    }

    @Override
    public Boolean getDeletedFlag() {
        return deletedFlag;
    }

    @Override
    public void setDeletedFlag(Boolean deletedFlag) {
        this.deletedFlag = deletedFlag;
    }

    public Long getAssetId() {
        return assetId;
    }

    public void setAssetId(Long assetId) {
        this.assetId = assetId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAssetRelationId() {
        return assetRelationId;
    }

    public void setAssetRelationId(Long assetRelationId) {
        this.assetRelationId = assetRelationId;
    }

    public Long getCustomerRelationId() {
        return customerRelationId;
    }

    public void setCustomerRelationId(Long customerRelationId) {
        this.customerRelationId = customerRelationId;
    }

    /** To-one relationship, resolved on first access. */
    public Asset getAsset() {
        // For example, if the asset was loaded for key 5 and assetRelationId is later set to 7,
        // then 5 does not equal 7 and the asset is reloaded. While the resolved key is still null,
        // every call repeats the lookup.
        Long __key = this.assetRelationId;
        if (asset__resolvedKey == null || !asset__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock. Only the pair of assignments is synchronized, so the
            // asset and its resolved key are always published together.
            Asset assetNew = daoSession.getAssetDao().load(__key);
            synchronized (this) {
                asset = assetNew;
                asset__resolvedKey = __key;
            }
        }
        return asset;
    }

    public void setAsset(Asset asset) {
        synchronized (this) {
            this.asset = asset;
            // The relation id comes from the asset's daoId. An asset that has not been inserted
            // yet (daoId null) therefore leaves the relation id null, just like passing null.
            assetRelationId = asset == null ? null : asset.getDaoId();
            // Marking the key as resolved stops the next getAsset from replacing the asset that
            // was just set with a database load.
            asset__resolvedKey = assetRelationId;
        }
    }

    /** Convenient call for {@link RequestDao#delete(Object)} */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link RequestDao#update(Object)} */
    @Override
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link RequestDao#refresh(Object)} */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

    @Override
    public String getURL() {
        return ApiUrls.requestUrl(this);
    }

    @Override
    public RequestDao getDao() {
        return this.myDao;
    }

    @Override
    public String getBaseURL() {
        return "https://portal.example/api/v1/requests/";
    }


    /**
     * Get the URL to retrieve all requests for the given user id from the server
     *
     */
    public static String getBaseURL(Long userId) {
        // Rejecting null up front keeps the method from building a URL that ends in "userId=null".
        if (userId == null){
            throw new NullPointerException("The user id shall not be null.");
        }
        // For example, userId 42 yields the request base URL followed by "?userId=42".
        return "https://portal.example/api/v1/requests/" + '?' + "userId=" + userId;
    }

    /**
     * Get the URL to delete this request
     *
     */
    public String getDeleteURL() {
        // Uses the id, not daoId. An id of 17 gives the base URL with "17" appended.
        return this.getBaseURL() + this.getId();
    }
    
    @Override
    public String toString(){
        // Joins the two fields with no separator, so subject "Pump" and message "leaks" print as
        // "Pumpleaks".
        return subject + message;
    }
    
}
