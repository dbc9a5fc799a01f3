/*
 * Holds one user record as an entity with nullable boxed fields, plus greenDAO-style delete,
 * update and refresh that go through the UserDao bound by __setDaoSession. A session must be
 * attached before those three calls, or they throw DaoException. getDao does not use that binding:
 * it resolves the DAO through the DataManager singleton on each call. The URL methods build
 * request addresses: getURL delegates to ApiUrls.userUrl, and getDeleteURL appends the id to the
 * fixed base from getBaseURL.
 */
package com.siemens.siara.model;

import de.greenrobot.dao.DaoException;

import com.siemens.siara.ApiUrls;

import java.util.Date;

/**
 * Entity mapped to table USER.
 */
public class User extends DefaultEntity implements DomainObject {
    /**
     * Server-side identifier, separate from daoId; getDeleteURL appends it to the base URL.
     */
    private Long id;
    /**
     * Second identifier and the only field the one-argument constructor sets; its getter and
     * setter implement the DomainObject contract.
     */
    private Long daoId;
    private String salutation;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String streetName;
    private String streetNumber;
    private String postalCode;
    private String city;
    private String state;
    private String country;
    private String company;
    private String phone;
    /**
     * These three are boxed Booleans, so each may be null as well as true or false, and callers
     * that unbox them must check for null first.
     */
    private Boolean acceptedTOS;
    private Boolean modified;
    private Boolean deletedFlag;
    private Date modificationDate;

    /**
     * Transient, so Java serialization and Gson's default field handling leave the session and DAO
     * out; both stay null until __setDaoSession runs.
     */
    private transient DaoSession daoSession;
    private transient UserDao myDao;

    public User() {
    }

    /**
     * Every other field stays null, including the DAO references, so delete, update and refresh
     * throw until a session is attached.
     */
    public User(Long daoId) {
        this.daoId = daoId;
    }

    /**
     * Sets all nineteen persistent fields in declaration order but not the DAO session, which only
     * __setDaoSession supplies.
     */
    public User(Long id, Long daoId, String salutation, String firstName, String lastName, String email, String password, String streetName, String streetNumber, String postalCode, String city, String state, String country, String company, String phone, Boolean acceptedTOS, Boolean modified, Boolean deletedFlag, Date modificationDate) {
        this.id = id;
        this.daoId = daoId;
        this.salutation = salutation;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.streetName = streetName;
        this.streetNumber = streetNumber;
        this.postalCode = postalCode;
        this.city = city;
        this.state = state;
        this.country = country;
        this.company = company;
        this.phone = phone;
        this.acceptedTOS = acceptedTOS;
        this.modified = modified;
        this.deletedFlag = deletedFlag;
        this.modificationDate = modificationDate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null and the three DAO calls below
        // throw.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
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

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Boolean getAcceptedTOS() {
        return acceptedTOS;
    }

    public void setAcceptedTOS(Boolean acceptedTOS) {
        this.acceptedTOS = acceptedTOS;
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

    @Override
    public Date getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /** Convenient call for {@link UserDao#delete(Object)} */
    public void delete() {
        // This guard is shared by delete, update and refresh, so a detached entity fails with
        // DaoException rather than a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link UserDao#update(Object)} */
    @Override
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link UserDao#refresh(Object)} */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Resolved through DataManager, so it also works on detached entities. */
    @Override
    public UserDao getDao() {
        // Works whether or not this entity is attached, but DataManager's singleton must already
        // hold a session, because getUserDao is called on getDaoSession() directly.
        return DataManager.getInstance().getDaoSession().getUserDao();
    }

    @Override
    public String getURL() {
        // Builds the address from this user through ApiUrls, whereas getDeleteURL works from the
        // fixed base and the id.
        return ApiUrls.userUrl(this);
    }

    @Override
    public String getBaseURL() {
        return "https://portal.example/api/v1/users/";
    }

    /**
     * Get the URL to delete this user
     *
     */
    public String getDeleteURL() {
        // With id 42 the result is the base URL followed by 42; the id goes through string
        // concatenation, so a null id gives the text null.
        return this.getBaseURL() + this.getId();
    }
}
