/*
 * Maps Asset entities to the ASSET SQLite table for greenDAO. The column order in createTable
 * fixes three parallel numberings that must stay in step: 1-based bind indexes in bindValues,
 * 0-based cursor offsets in both readEntity methods, and the ordinals in Properties. DAO_ID is the
 * autoincrement primary key and the key greenDAO uses, while ID is a separate nullable column.
 * After an insert, updateKeyAfterInsert stores the new row id in daoId, and attachEntity gives
 * each loaded entity the session. Adding or moving a column means changing createTable,
 * bindValues, both readEntity methods and Properties together.
 */
package com.siemens.siara.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Date;

public class AssetDao
  extends AbstractDao<Asset, Long>
{
  /**
   * Same name as the quoted table in createTable and dropTable.
   */
  public static final String TABLENAME = "ASSET";
  /**
   * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
   * null session.
   */
  private DaoSession daoSession;
  
  public AssetDao(de.greenrobot.dao.internal.DaoConfig config)
  {
    super(config);
  }
  
  /**
   * The session is kept so attachEntity can bind it to every entity this DAO loads or inserts.
   */
  public AssetDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    this.daoSession = daoSession;
  }
  
  /**
   * With ifNotExists true, IF NOT EXISTS is added, so creating an existing table does not fail.
   */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint;
    if (ifNotExists) {
      constraint = "IF NOT EXISTS ";
    } else {
      constraint = "";
    }
    // Dates are stored as INTEGER epoch milliseconds and booleans as INTEGER 0 or 1; DEVICE_NAME
    // is the only NOT NULL column.
    db.execSQL(new StringBuilder().append("CREATE TABLE ").append(constraint).append("'ASSET' (").append("'ID' INTEGER,").append("'DAO_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,").append("'DEVICE_NAME' TEXT NOT NULL ,").append("'LOCATION_NAME' TEXT,").append("'LATITUDE' REAL,").append("'LONGITUDE' REAL,").append("'ALTITUDE' REAL,").append("'DEVICE_TYPE' TEXT,").append("'MODEL' TEXT,").append("'SERIAL_NUMBER' TEXT,").append("'DONE_BY' TEXT,").append("'TYPE_OF_WORKS' TEXT,").append("'STATUS' TEXT,").append("'COMMISSIONING_DATE' INTEGER,").append("'MAINTENANCE_DATE' INTEGER,").append("'MODIFIED' INTEGER,").append("'DELETED_FLAG' INTEGER,").append("'USER_ID' INTEGER,").append("'CREATION_DATE' INTEGER,").append("'MODIFICATION_DATE' INTEGER);").toString());
  }
  
  /**
   * With ifExists true, IF EXISTS is added, so dropping a missing table does not fail.
   */
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String constraint;
    if (ifExists) {
      constraint = "IF EXISTS ";
    } else {
      constraint = "";
    }
    // Dropping the table also discards every stored asset row.
    db.execSQL(new StringBuilder().append("DROP TABLE ").append(constraint).append("'ASSET'").toString());
  }
  
  @Override
  protected void bindValues(SQLiteStatement stmt, Asset entity)
  {
    // The statement is reused across entities, so clearing first makes each skipped null field
    // bind as NULL instead of keeping the previous entity's value.
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      // Bind index is column position plus one: ID, first in createTable, binds at 1.
      stmt.bindLong(1, id);
    }
    Long daoId = entity.getDaoId();
    if (daoId != null) {
      // Left unbound when null, so SQLite assigns a fresh AUTOINCREMENT key on insert.
      stmt.bindLong(2, daoId);
    }
    // No null check: bindString rejects null with IllegalArgumentException, matching the NOT NULL
    // column, so deviceName must be set before saving.
    stmt.bindString(3, entity.getDeviceName());
    String locationName = entity.getLocationName();
    if (locationName != null) {
      stmt.bindString(4, locationName);
    }
    Double latitude = entity.getLatitude();
    if (latitude != null) {
      stmt.bindDouble(5, latitude);
    }
    Double longitude = entity.getLongitude();
    if (longitude != null) {
      stmt.bindDouble(6, longitude);
    }
    Double altitude = entity.getAltitude();
    if (altitude != null) {
      stmt.bindDouble(7, altitude);
    }
    String deviceType = entity.getDeviceType();
    if (deviceType != null) {
      stmt.bindString(8, deviceType);
    }
    String model = entity.getModel();
    if (model != null) {
      stmt.bindString(9, model);
    }
    String serialNumber = entity.getSerialNumber();
    if (serialNumber != null) {
      stmt.bindString(10, serialNumber);
    }
    String doneBy = entity.getDoneBy();
    if (doneBy != null) {
      stmt.bindString(11, doneBy);
    }
    String typeOfWorks = entity.getTypeOfWorks();
    if (typeOfWorks != null) {
      stmt.bindString(12, typeOfWorks);
    }
    String status = entity.getStatus();
    if (status != null) {
      stmt.bindString(13, status);
    }
    Date commissioningDate = entity.getCommissioningDate();
    if (commissioningDate != null) {
      // Dates are stored as epoch milliseconds via getTime; readEntity reverses this with new
      // Date(long).
      stmt.bindLong(14, commissioningDate.getTime());
    }
    Date maintenanceDate = entity.getMaintenanceDate();
    if (maintenanceDate != null) {
      stmt.bindLong(15, maintenanceDate.getTime());
    }
    Boolean modified = entity.getModified();
    if (modified != null) {
      // Booleans are stored as 1 or 0; reading back tests getShort != 0, so any nonzero value
      // becomes true.
      stmt.bindLong(16, modified ? 1L : 0L);
    }
    Boolean deletedFlag = entity.getDeletedFlag();
    if (deletedFlag != null) {
      stmt.bindLong(17, deletedFlag ? 1L : 0L);
    }
    Long userId = entity.getUserId();
    if (userId != null) {
      stmt.bindLong(18, userId);
    }
    Date creationDate = entity.getCreationDate();
    if (creationDate != null) {
      stmt.bindLong(19, creationDate.getTime());
    }
    Date modificationDate = entity.getModificationDate();
    if (modificationDate != null) {
      stmt.bindLong(20, modificationDate.getTime());
    }
  }
  
  @Override
  protected void attachEntity(Asset entity)
  {
    super.attachEntity(entity);
    entity.__setDaoSession(daoSession);
  }
  
  /**
   * The key is daoId, the local primary key, not the id field.
   */
  @Override
  public Long getKey(Asset entity)
  {
    if (entity != null) {
      return entity.getDaoId();
    }
    return null;
  }
  
  @Override
  protected boolean isEntityUpdateable()
  {
    return true;
  }
  
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // Offset plus one because DAO_ID is the second column; a null means the row has no key.
    if (cursor.isNull(offset + 1)) {
      return null;
    }
    return Long.valueOf(cursor.getLong(offset + 1));
  }
  
  /**
   * Positions are relative to offset, in createTable order. DEVICE_NAME is read without a null
   * check because its column is NOT NULL.
   */
  @Override
  public Asset readEntity(Cursor cursor, int offset)
  {
    // Arguments follow column order. For example, at offset 0 a MODIFIED value of 1 at offset 15
    // becomes Boolean.TRUE, and a NULL COMMISSIONING_DATE at offset 13 becomes null.
    return new Asset(
      cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
      cursor.isNull(offset + 1) ? null : Long.valueOf(cursor.getLong(offset + 1)),
      cursor.getString(offset + 2),
      cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
      cursor.isNull(offset + 4) ? null : Double.valueOf(cursor.getDouble(offset + 4)),
      cursor.isNull(offset + 5) ? null : Double.valueOf(cursor.getDouble(offset + 5)),
      cursor.isNull(offset + 6) ? null : Double.valueOf(cursor.getDouble(offset + 6)),
      cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
      cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
      cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
      cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
      cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
      cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
      cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)),
      cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)),
      cursor.isNull(offset + 15) ? null : Boolean.valueOf(cursor.getShort(offset + 15) != 0),
      cursor.isNull(offset + 16) ? null : Boolean.valueOf(cursor.getShort(offset + 16) != 0),
      cursor.isNull(offset + 17) ? null : Long.valueOf(cursor.getLong(offset + 17)),
      cursor.isNull(offset + 18) ? null : new Date(cursor.getLong(offset + 18)),
      cursor.isNull(offset + 19) ? null : new Date(cursor.getLong(offset + 19)));
  }
  
  @Override
  public void readEntity(Cursor cursor, Asset entity, int offset)
  {
    // Fills an existing instance in place using the same offsets as the constructor-based
    // readEntity above.
    entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
    entity.setDaoId(cursor.isNull(offset + 1) ? null : Long.valueOf(cursor.getLong(offset + 1)));
    entity.setDeviceName(cursor.getString(offset + 2));
    entity.setLocationName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setLatitude(cursor.isNull(offset + 4) ? null : Double.valueOf(cursor.getDouble(offset + 4)));
    entity.setLongitude(cursor.isNull(offset + 5) ? null : Double.valueOf(cursor.getDouble(offset + 5)));
    entity.setAltitude(cursor.isNull(offset + 6) ? null : Double.valueOf(cursor.getDouble(offset + 6)));
    entity.setDeviceType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setModel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    entity.setSerialNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    entity.setDoneBy(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    entity.setTypeOfWorks(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    entity.setCommissioningDate(cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)));
    entity.setMaintenanceDate(cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)));
    entity.setModified(cursor.isNull(offset + 15) ? null : Boolean.valueOf(cursor.getShort(offset + 15) != 0));
    entity.setDeletedFlag(cursor.isNull(offset + 16) ? null : Boolean.valueOf(cursor.getShort(offset + 16) != 0));
    entity.setUserId(cursor.isNull(offset + 17) ? null : Long.valueOf(cursor.getLong(offset + 17)));
    entity.setCreationDate(cursor.isNull(offset + 18) ? null : new Date(cursor.getLong(offset + 18)));
    entity.setModificationDate(cursor.isNull(offset + 19) ? null : new Date(cursor.getLong(offset + 19)));
  }
  
  @Override
  protected Long updateKeyAfterInsert(Asset entity, long rowId)
  {
    // DAO_ID is an INTEGER PRIMARY KEY, which SQLite makes an alias of rowid, so the returned row
    // id is the new key.
    entity.setDaoId(Long.valueOf(rowId));
    return Long.valueOf(rowId);
  }
  
  /**
   * Each ordinal equals the column's cursor offset, and only DaoId is flagged as the primary key;
   * for example, CreationDate has ordinal 18, cursor offset 18 and bind index 19.
   */
  public static class Properties
  {
    public static final Property Altitude;
    public static final Property CommissioningDate;
    public static final Property CreationDate = new Property(18, Date.class, "creationDate", false, "CREATION_DATE");
    public static final Property DaoId = new Property(1, Long.class, "daoId", true, "DAO_ID");
    public static final Property DeletedFlag = new Property(16, Boolean.class, "deletedFlag", false, "DELETED_FLAG");
    public static final Property DeviceName = new Property(2, String.class, "deviceName", false, "DEVICE_NAME");
    public static final Property DeviceType;
    public static final Property DoneBy;
    public static final Property Id = new Property(0, Long.class, "id", false, "ID");
    public static final Property Latitude;
    public static final Property LocationName;
    public static final Property Longitude;
    public static final Property MaintenanceDate;
    public static final Property Model;
    public static final Property Modified = new Property(15, Boolean.class, "modified", false, "MODIFIED");
    public static final Property ModificationDate;
    public static final Property SerialNumber;
    public static final Property Status;
    public static final Property TypeOfWorks;
    public static final Property UserId;
    
    /**
     * The remaining properties are set here; their ordinals follow the same column order as the
     * inline ones.
     */
    static
    {
      LocationName = new Property(3, String.class, "locationName", false, "LOCATION_NAME");
      Latitude = new Property(4, Double.class, "latitude", false, "LATITUDE");
      Longitude = new Property(5, Double.class, "longitude", false, "LONGITUDE");
      Altitude = new Property(6, Double.class, "altitude", false, "ALTITUDE");
      DeviceType = new Property(7, String.class, "deviceType", false, "DEVICE_TYPE");
      Model = new Property(8, String.class, "model", false, "MODEL");
      SerialNumber = new Property(9, String.class, "serialNumber", false, "SERIAL_NUMBER");
      DoneBy = new Property(10, String.class, "doneBy", false, "DONE_BY");
      TypeOfWorks = new Property(11, String.class, "typeOfWorks", false, "TYPE_OF_WORKS");
      Status = new Property(12, String.class, "status", false, "STATUS");
      CommissioningDate = new Property(13, Date.class, "commissioningDate", false, "COMMISSIONING_DATE");
      MaintenanceDate = new Property(14, Date.class, "maintenanceDate", false, "MAINTENANCE_DATE");
      UserId = new Property(17, Long.class, "userId", false, "USER_ID");
      ModificationDate = new Property(19, Date.class, "modificationDate", false, "MODIFICATION_DATE");
    }
  }
}
