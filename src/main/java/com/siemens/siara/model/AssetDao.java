package com.siemens.siara.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Date;

/**
 * DAO for the ASSET table. DAO_ID is the primary key; ID is a separate nullable column. Cursor
 * offsets in readEntity, bind indexes in bindValues and the leading numbers in Properties all
 * follow the column order of createTable and must change together.
 */
public class AssetDao
  extends AbstractDao<Asset, Long>
{
  public static final String TABLENAME = "ASSET";
  private DaoSession daoSession;
  
  public AssetDao(de.greenrobot.dao.internal.DaoConfig config)
  {
    super(config);
  }
  
  public AssetDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
    this.daoSession = daoSession;
  }
  
  /**
   * With paramBoolean true, IF NOT EXISTS is added, so creating an existing table does not fail.
   */
  public static void createTable(SQLiteDatabase paramSQLiteDatabase, boolean paramBoolean)
  {
    String str;
    if (paramBoolean) {
      str = "IF NOT EXISTS ";
    } else {
      str = "";
    }
    // Columns are listed in offset order, 0 for ID through 19 for MODIFICATION_DATE. Dates are
    // stored as INTEGER milliseconds and booleans as INTEGER 0 or 1.
    paramSQLiteDatabase.execSQL(new StringBuilder().append("CREATE TABLE ").append(str).append("'ASSET' (").append("'ID' INTEGER,").append("'DAO_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,").append("'DEVICE_NAME' TEXT NOT NULL ,").append("'LOCATION_NAME' TEXT,").append("'LATITUDE' REAL,").append("'LONGITUDE' REAL,").append("'ALTITUDE' REAL,").append("'DEVICE_TYPE' TEXT,").append("'MODEL' TEXT,").append("'SERIAL_NUMBER' TEXT,").append("'DONE_BY' TEXT,").append("'TYPE_OF_WORKS' TEXT,").append("'STATUS' TEXT,").append("'COMMISSIONING_DATE' INTEGER,").append("'MAINTENANCE_DATE' INTEGER,").append("'MODIFIED' INTEGER,").append("'DELETED_FLAG' INTEGER,").append("'USER_ID' INTEGER,").append("'CREATION_DATE' INTEGER,").append("'MODIFICATION_DATE' INTEGER);").toString());
  }
  
  /**
   * With paramBoolean true, IF EXISTS is added, so dropping a missing table does not fail.
   */
  public static void dropTable(SQLiteDatabase paramSQLiteDatabase, boolean paramBoolean)
  {
    String str;
    if (paramBoolean) {
      str = "IF EXISTS ";
    } else {
      str = "";
    }
    paramSQLiteDatabase.execSQL(new StringBuilder().append("DROP TABLE ").append(str).append("'ASSET'").toString());
  }
  
  /**
   * Bind indexes are 1-based, so the column at cursor offset n binds at n + 1; for example,
   * DEVICE_NAME at offset 2 binds at 3. Null fields stay unbound after clearBindings and are
   * written as NULL. deviceName is bound without a check and must be non-null, matching its NOT
   * NULL column.
   */
  @Override
  protected void bindValues(SQLiteStatement paramSQLiteStatement, Asset paramAsset)
  {
    paramSQLiteStatement.clearBindings();
    Object localObject1 = paramAsset.getId();
    if (localObject1 != null) {
      paramSQLiteStatement.bindLong(1, ((Long)localObject1).longValue());
    }
    localObject1 = paramAsset.getDaoId();
    if (localObject1 != null) {
      paramSQLiteStatement.bindLong(2, ((Long)localObject1).longValue());
    }
    paramSQLiteStatement.bindString(3, paramAsset.getDeviceName());
    Object localObject2 = paramAsset.getLocationName();
    if (localObject2 != null) {
      paramSQLiteStatement.bindString(4, (String)localObject2);
    }
    localObject2 = paramAsset.getLatitude();
    if (localObject2 != null) {
      paramSQLiteStatement.bindDouble(5, ((Double)localObject2).doubleValue());
    }
    localObject2 = paramAsset.getLongitude();
    if (localObject2 != null) {
      paramSQLiteStatement.bindDouble(6, ((Double)localObject2).doubleValue());
    }
    localObject2 = paramAsset.getAltitude();
    if (localObject2 != null) {
      paramSQLiteStatement.bindDouble(7, ((Double)localObject2).doubleValue());
    }
    localObject2 = paramAsset.getDeviceType();
    if (localObject2 != null) {
      paramSQLiteStatement.bindString(8, (String)localObject2);
    }
    localObject2 = paramAsset.getModel();
    if (localObject2 != null) {
      paramSQLiteStatement.bindString(9, (String)localObject2);
    }
    localObject2 = paramAsset.getSerialNumber();
    if (localObject2 != null) {
      paramSQLiteStatement.bindString(10, (String)localObject2);
    }
    localObject2 = paramAsset.getDoneBy();
    if (localObject2 != null) {
      paramSQLiteStatement.bindString(11, (String)localObject2);
    }
    localObject2 = paramAsset.getTypeOfWorks();
    if (localObject2 != null) {
      paramSQLiteStatement.bindString(12, (String)localObject2);
    }
    localObject2 = paramAsset.getStatus();
    if (localObject2 != null) {
      paramSQLiteStatement.bindString(13, (String)localObject2);
    }
    localObject2 = paramAsset.getCommissioningDate();
    if (localObject2 != null) {
      // A Date is stored as getTime(). For example, a Date whose getTime() is 1000 is stored as
      // 1000 and read back as new Date(1000).
      paramSQLiteStatement.bindLong(14, ((Date)localObject2).getTime());
    }
    localObject2 = paramAsset.getMaintenanceDate();
    if (localObject2 != null) {
      paramSQLiteStatement.bindLong(15, ((Date)localObject2).getTime());
    }
    localObject2 = paramAsset.getModified();
    if (localObject2 != null) {
      // true is stored as 1 and false as 0. On reading, any nonzero value counts as true.
      paramSQLiteStatement.bindLong(16, ((Boolean)localObject2).booleanValue() ? 1L : 0L);
    }
    localObject1 = paramAsset.getDeletedFlag();
    if (localObject1 != null) {
      paramSQLiteStatement.bindLong(17, ((Boolean)localObject1).booleanValue() ? 1L : 0L);
    }
    localObject1 = paramAsset.getUserId();
    if (localObject1 != null) {
      paramSQLiteStatement.bindLong(18, ((Long)localObject1).longValue());
    }
    localObject1 = paramAsset.getCreationDate();
    if (localObject1 != null) {
      paramSQLiteStatement.bindLong(19, ((Date)localObject1).getTime());
    }
    Date localDate = paramAsset.getModificationDate();
    if (localDate != null) {
      paramSQLiteStatement.bindLong(20, localDate.getTime());
    }
  }
  
  /**
   * The session is handed over after the base class has attached the entity.
   */
  @Override
  protected void attachEntity(Asset paramAsset)
  {
    super.attachEntity(paramAsset);
    paramAsset.__setDaoSession(daoSession);
  }
  
  /**
   * The key is the local daoId, not the server id. A null entity gives a null key.
   */
  @Override
  public Long getKey(Asset paramAsset)
  {
    if (paramAsset != null) {
      return paramAsset.getDaoId();
    }
    return null;
  }
  
  @Override
  protected boolean isEntityUpdateable()
  {
    return true;
  }
  
  /**
   * The key column DAO_ID sits at offset 1 from the row start, not 0.
   */
  @Override
  public Long readKey(Cursor paramCursor, int paramInt)
  {
    if (paramCursor.isNull(paramInt + 1)) {
      return null;
    }
    return Long.valueOf(paramCursor.getLong(paramInt + 1));
  }
  
  /**
   * Offsets are relative to paramInt, in createTable order. DEVICE_NAME is read without a null
   * check because its column is NOT NULL.
   */
  @Override
  public Asset readEntity(Cursor paramCursor, int paramInt)
  {
    return new Asset(
      paramCursor.isNull(paramInt + 0) ? null : Long.valueOf(paramCursor.getLong(paramInt + 0)),
      paramCursor.isNull(paramInt + 1) ? null : Long.valueOf(paramCursor.getLong(paramInt + 1)),
      paramCursor.getString(paramInt + 2),
      paramCursor.isNull(paramInt + 3) ? null : paramCursor.getString(paramInt + 3),
      paramCursor.isNull(paramInt + 4) ? null : Double.valueOf(paramCursor.getDouble(paramInt + 4)),
      paramCursor.isNull(paramInt + 5) ? null : Double.valueOf(paramCursor.getDouble(paramInt + 5)),
      paramCursor.isNull(paramInt + 6) ? null : Double.valueOf(paramCursor.getDouble(paramInt + 6)),
      paramCursor.isNull(paramInt + 7) ? null : paramCursor.getString(paramInt + 7),
      paramCursor.isNull(paramInt + 8) ? null : paramCursor.getString(paramInt + 8),
      paramCursor.isNull(paramInt + 9) ? null : paramCursor.getString(paramInt + 9),
      paramCursor.isNull(paramInt + 10) ? null : paramCursor.getString(paramInt + 10),
      paramCursor.isNull(paramInt + 11) ? null : paramCursor.getString(paramInt + 11),
      paramCursor.isNull(paramInt + 12) ? null : paramCursor.getString(paramInt + 12),
      paramCursor.isNull(paramInt + 13) ? null : new Date(paramCursor.getLong(paramInt + 13)),
      paramCursor.isNull(paramInt + 14) ? null : new Date(paramCursor.getLong(paramInt + 14)),
      paramCursor.isNull(paramInt + 15) ? null : Boolean.valueOf(paramCursor.getShort(paramInt + 15) != 0),
      paramCursor.isNull(paramInt + 16) ? null : Boolean.valueOf(paramCursor.getShort(paramInt + 16) != 0),
      paramCursor.isNull(paramInt + 17) ? null : Long.valueOf(paramCursor.getLong(paramInt + 17)),
      paramCursor.isNull(paramInt + 18) ? null : new Date(paramCursor.getLong(paramInt + 18)),
      paramCursor.isNull(paramInt + 19) ? null : new Date(paramCursor.getLong(paramInt + 19)));
  }
  
  /**
   * Same mapping as the constructor form, but it fills an existing instance. Every field is
   * overwritten, with null where the column is NULL.
   */
  @Override
  public void readEntity(Cursor paramCursor, Asset paramAsset, int paramInt)
  {
    paramAsset.setId(paramCursor.isNull(paramInt + 0) ? null : Long.valueOf(paramCursor.getLong(paramInt + 0)));
    paramAsset.setDaoId(paramCursor.isNull(paramInt + 1) ? null : Long.valueOf(paramCursor.getLong(paramInt + 1)));
    paramAsset.setDeviceName(paramCursor.getString(paramInt + 2));
    paramAsset.setLocationName(paramCursor.isNull(paramInt + 3) ? null : paramCursor.getString(paramInt + 3));
    paramAsset.setLatitude(paramCursor.isNull(paramInt + 4) ? null : Double.valueOf(paramCursor.getDouble(paramInt + 4)));
    paramAsset.setLongitude(paramCursor.isNull(paramInt + 5) ? null : Double.valueOf(paramCursor.getDouble(paramInt + 5)));
    paramAsset.setAltitude(paramCursor.isNull(paramInt + 6) ? null : Double.valueOf(paramCursor.getDouble(paramInt + 6)));
    paramAsset.setDeviceType(paramCursor.isNull(paramInt + 7) ? null : paramCursor.getString(paramInt + 7));
    paramAsset.setModel(paramCursor.isNull(paramInt + 8) ? null : paramCursor.getString(paramInt + 8));
    paramAsset.setSerialNumber(paramCursor.isNull(paramInt + 9) ? null : paramCursor.getString(paramInt + 9));
    paramAsset.setDoneBy(paramCursor.isNull(paramInt + 10) ? null : paramCursor.getString(paramInt + 10));
    paramAsset.setTypeOfWorks(paramCursor.isNull(paramInt + 11) ? null : paramCursor.getString(paramInt + 11));
    paramAsset.setStatus(paramCursor.isNull(paramInt + 12) ? null : paramCursor.getString(paramInt + 12));
    paramAsset.setCommissioningDate(paramCursor.isNull(paramInt + 13) ? null : new Date(paramCursor.getLong(paramInt + 13)));
    paramAsset.setMaintenanceDate(paramCursor.isNull(paramInt + 14) ? null : new Date(paramCursor.getLong(paramInt + 14)));
    paramAsset.setModified(paramCursor.isNull(paramInt + 15) ? null : Boolean.valueOf(paramCursor.getShort(paramInt + 15) != 0));
    paramAsset.setDeletedFlag(paramCursor.isNull(paramInt + 16) ? null : Boolean.valueOf(paramCursor.getShort(paramInt + 16) != 0));
    paramAsset.setUserId(paramCursor.isNull(paramInt + 17) ? null : Long.valueOf(paramCursor.getLong(paramInt + 17)));
    paramAsset.setCreationDate(paramCursor.isNull(paramInt + 18) ? null : new Date(paramCursor.getLong(paramInt + 18)));
    paramAsset.setModificationDate(paramCursor.isNull(paramInt + 19) ? null : new Date(paramCursor.getLong(paramInt + 19)));
  }
  
  /**
   * DAO_ID is an INTEGER PRIMARY KEY, so the row id returned by the insert becomes the entity's
   * daoId.
   */
  @Override
  protected Long updateKeyAfterInsert(Asset paramAsset, long paramLong)
  {
    paramAsset.setDaoId(Long.valueOf(paramLong));
    return Long.valueOf(paramLong);
  }
  
  /**
   * Each leading number equals the column's offset in createTable, for example 1 for DaoId and 19
   * for ModificationDate.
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
