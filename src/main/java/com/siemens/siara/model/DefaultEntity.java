package com.siemens.siara.model;

import de.greenrobot.dao.AbstractDao;

/**
 * Base class for entities.
 * 
 *
 */
public abstract class DefaultEntity implements DomainObject {

    /**
     * Returns the URL of the instance.
     */
    public abstract String getURL();
    
    /**
     * @return the base URL for the instance.  
     */
    public abstract String getBaseURL();

    /**
     * @return the Dao for this entity.
     */
    public abstract AbstractDao<? extends DefaultEntity, Long>  getDao();
    
    /**
     * Updates the entity in the local database.  
     */
    public abstract void update();
    
    /** Returns modified if not null && true, else false. */
    @Override
    public boolean isModified() {
        // A null modified counts as false, which also avoids unboxing null.
        return getModified() != null && getModified();
    }
    
    /** Returns deletedFlag if not null && true, else false. */
    public boolean isDeleted() {
        // As in isModified, a null deletedFlag counts as false.
        return getDeletedFlag() != null && getDeletedFlag();
    }
}
