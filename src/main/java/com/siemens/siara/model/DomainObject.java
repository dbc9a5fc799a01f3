/*
 * Declares the fields that entities share: a server id, a local primary key, a modification date,
 * and the modified and deleted flags.
 */
package com.siemens.siara.model;

import java.util.Date;

public interface DomainObject {

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract Date getModificationDate();

    /**
     *  Sets modification date and time.
     *
     */
    public abstract void setModificationDate(Date date);

    public abstract Boolean getModified();

    public abstract Boolean getDeletedFlag();

    /**
     *  Sets deleted.
     *
     */
    public abstract void setDeletedFlag(Boolean deletedFlag);

    /**
     * Primitive form of getModified; DefaultEntity returns false when getModified is null.
     */
    public abstract boolean isModified();

    public abstract Long getDaoId();

    /**
     *  Sets (unique) persistent primary ID.
     *
     */
    public abstract void setDaoId(Long daoId);

    /**
     *  Sets modified.
     *
     */
    public abstract void setModified(Boolean modified);

}
