/*
 * Asset record stored through a greenDAO session. The plain fields are the table columns. The
 * transient fields hold the session, the AssetDao and a cached attachment list, and Java
 * serialization skips them. __setDaoSession attaches the entity. delete, update, refresh and
 * getAttachmentList need it attached and throw DaoException otherwise, while getDao goes through
 * DataManager instead. getURL and the getBaseURL methods build the server addresses for assets.
 */
package com.siemens.siara.model;

import de.greenrobot.dao.DaoException;

import com.siemens.siara.ApiUrls;

import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table ASSET.
 */
public class Asset extends DefaultEntity implements DomainObject {
    private Long id;
    /**
     * The attachment query in getAttachmentList is keyed by daoId, not by id.
     */
    private Long daoId;
    private String deviceName;
    private String locationName;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private String deviceType;
    private String model;
    private String serialNumber;
    private String doneBy;
    private String typeOfWorks;
    private String status;
    private Date commissioningDate;
    private Date maintenanceDate;
    /**
     * Boxed, so this and deletedFlag stay null until set. A caller that unboxes them must handle
     * null.
     */
    private Boolean modified;
    private Boolean deletedFlag;
    private Long userId;
    private Date creationDate;
    private Date modificationDate;

    /**
     * Set only by __setDaoSession, together with myDao.
     */
    private transient DaoSession daoSession;
    private transient AssetDao myDao;
    private transient List<Attachment> attachmentList;

    public Asset() {
    }

    /**
     * Only daoId is set. Every other field stays null.
     */
    public Asset(Long daoId) {
        this.daoId = daoId;
    }

    /**
     * Takes every column in the order the fields are declared. The Date arguments are stored as
     * given, without copying.
     */
    public Asset(Long id, Long daoId, String deviceName, String locationName, Double latitude, Double longitude, Double altitude, String deviceType, String model, String serialNumber, String doneBy, String typeOfWorks, String status, Date commissioningDate, Date maintenanceDate, Boolean modified, Boolean deletedFlag, Long userId, Date creationDate, Date modificationDate) {
        this.id = id;
        this.daoId = daoId;
        this.deviceName = deviceName;
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.deviceType = deviceType;
        this.model = model;
        this.serialNumber = serialNumber;
        this.doneBy = doneBy;
        this.typeOfWorks = typeOfWorks;
        this.status = status;
        this.commissioningDate = commissioningDate;
        this.maintenanceDate = maintenanceDate;
        this.modified = modified;
        this.deletedFlag = deletedFlag;
        this.userId = userId;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so the DAO-backed methods below throw until a session
        // is set again.
        myDao = daoSession != null ? daoSession.getAssetDao() : null;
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

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDoneBy() {
        return doneBy;
    }

    public void setDoneBy(String doneBy) {
        this.doneBy = doneBy;
    }

    public String getTypeOfWorks() {
        return typeOfWorks;
    }

    public void setTypeOfWorks(String typeOfWorks) {
        this.typeOfWorks = typeOfWorks;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getCommissioningDate() {
        return commissioningDate;
    }

    public void setCommissioningDate(Date commissioningDate) {
        this.commissioningDate = commissioningDate;
    }

    public Date getMaintenanceDate() {
        return maintenanceDate;
    }

    public void setMaintenanceDate(Date maintenanceDate) {
        this.maintenanceDate = maintenanceDate;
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

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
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

    /** Convenient call for {@link AssetDao#delete(Object)} */
    public void delete() {
        // A detached entity, such as one built with new and never loaded or inserted, cannot be
        // deleted this way.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AssetDao#update(Object)} */
    @Override
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values through the attached DAO, after the same attachment
        // check.
        myDao.update(this);
    }

    /** Convenient call for {@link AssetDao#refresh(Object)} */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the database into this object.
        myDao.refresh(this);
    }

    /** Resolved through DataManager, so it also works on detached entities. */
    @Override
    public AssetDao getDao() {
        // Unlike the methods above, this works without an attached session, because it asks
        // DataManager for the current session's DAO.
        return DataManager.getInstance().getDaoSession().getAssetDao();
    }

    /** To-many relationship, resolved on first access and cached until resetAttachmentList. */
    public List<Attachment> getAttachmentList() {
        // The query runs outside the lock, so two threads may both query. Only the first result is
        // kept and both return it. Later attachment changes stay invisible until
        // resetAttachmentList.
        if (attachmentList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Attachment> attachmentListNew = daoSession.getAttachmentDao()._queryAsset_AttachmentList(daoId);
            synchronized (this) {
                if (attachmentList == null) {
                    attachmentList = attachmentListNew;
                }
            }
        }
        return attachmentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachmentList() {
        // Uses the same monitor as the check in getAttachmentList, so a reset cannot interleave
        // with storing a result.
        attachmentList = null;
    }

    @Override
    public String getURL() {
        // Delegates to ApiUrls with this entity.
        return ApiUrls.assetUrl(this);
    }

    @Override
    public String getBaseURL() {
        // The address of the asset collection, without any query part.
        return "https://portal.example/api/v1/assets/";
    }

    /**
     * Get the URL to retrieve all assets for the given user id from the server
     *
     */
    public static String getBaseURL(Long userId) {
        // For userId 42 this gives the base address followed by ?userId=42. A null userId becomes
        // the text null in the query.
        return "https://portal.example/api/v1/assets/" + '?' + "userId=" + userId;
    }
}
