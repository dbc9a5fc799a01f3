package com.siemens.siara.model;

import de.greenrobot.dao.DaoException;

import com.siemens.siara.ApiUrls;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.logging.Logger;

import java.io.File;
import java.util.Date;

/**
 * Attachment entity. daoId is the local database key and id is the server's. assetDaoId is a
 * primitive long, so unlike the other keys it is never null and defaults to 0.
 */
public class Attachment
  extends DefaultEntity
  implements DomainObject
{
  private long assetDaoId;
  private Long assetId;
  private String contentType;
  private Date creationDate;
  private Long daoId;
  /**
   * Transient, so the session and DAO are left out of Java serialization.
   */
  private transient DaoSession daoSession;
  private Boolean deletedFlag;
  private Long id;
  private String localFileName;
  private Boolean modified;
  private Date modificationDate;
  private transient AttachmentDao myDao;
  private String name;
  private Long size;
  
  public Attachment() {}
  
  public Attachment(Long paramLong)
  {
    daoId = paramLong;
  }
  
  public Attachment(Long paramLong1, Long paramLong2, Date paramDate1, Date paramDate2, Boolean paramBoolean1, Boolean paramBoolean2, String paramString1, String paramString2, Long paramLong3, Long paramLong4, String paramString3, long paramLong5)
  {
    daoId = paramLong1;
    id = paramLong2;
    creationDate = paramDate1;
    modificationDate = paramDate2;
    modified = paramBoolean1;
    deletedFlag = paramBoolean2;
    name = paramString1;
    contentType = paramString2;
    size = paramLong3;
    assetId = paramLong4;
    localFileName = paramString3;
    assetDaoId = paramLong5;
  }
  
  /**
   * The user id is appended as a query parameter. A null id is appended as the text "null".
   */
  public static String getBaseURL(Long paramLong)
  {
    return "https://fieldservice.example/api/v1/attachments/?userId=" + paramLong;
  }
  
  public void __setDaoSession(DaoSession paramDaoSession)
  {
    daoSession = paramDaoSession;
    myDao = paramDaoSession != null ? paramDaoSession.getAttachmentDao() : null;
  }
  
  /**
   * Requires the entity to have been attached through __setDaoSession; a detached entity throws
   * here.
   */
  public void delete()
  {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.delete(this);
  }
  
  @Override
  public String getBaseURL()
  {
    return "https://fieldservice.example/api/v1/attachments/";
  }
  
  @Override
  public Long getDaoId()
  {
    return daoId;
  }
  
  @Override
  public void setDaoId(Long paramLong)
  {
    daoId = paramLong;
  }
  
  @Override
  public Long getId()
  {
    return id;
  }
  
  @Override
  public void setId(Long paramLong)
  {
    id = paramLong;
  }
  
  public Date getCreationDate()
  {
    return creationDate;
  }
  
  public void setCreationDate(Date paramDate)
  {
    creationDate = paramDate;
  }
  
  @Override
  public Date getModificationDate()
  {
    return modificationDate;
  }
  
  @Override
  public void setModificationDate(Date paramDate)
  {
    modificationDate = paramDate;
  }
  
  @Override
  public Boolean getModified()
  {
    return modified;
  }
  
  @Override
  public void setModified(Boolean paramBoolean)
  {
    modified = paramBoolean;
  }
  
  @Override
  public Boolean getDeletedFlag()
  {
    return deletedFlag;
  }
  
  @Override
  public void setDeletedFlag(Boolean paramBoolean)
  {
    deletedFlag = paramBoolean;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String paramString)
  {
    name = paramString;
  }
  
  public String getContentType()
  {
    return contentType;
  }
  
  public void setContentType(String paramString)
  {
    contentType = paramString;
  }
  
  public Long getSize()
  {
    return size;
  }
  
  public void setSize(Long paramLong)
  {
    size = paramLong;
  }
  
  public Long getAssetId()
  {
    return assetId;
  }
  
  public void setAssetId(Long paramLong)
  {
    assetId = paramLong;
  }
  
  public String getLocalFileName()
  {
    return localFileName;
  }
  
  public void setLocalFileName(String paramString)
  {
    localFileName = paramString;
  }
  
  public long getAssetDaoId()
  {
    return assetDaoId;
  }
  
  public void setAssetDaoId(long paramLong)
  {
    assetDaoId = paramLong;
  }
  
  /**
   * Unlike delete, refresh and update, this resolves the DAO through DataManager, so it also works
   * on detached entities.
   */
  @Override
  public AttachmentDao getDao()
  {
    return DataManager.getInstance().getDaoSession().getAttachmentDao();
  }
  
  /**
   * A local name starting with "JPEG_" is mapped through the image cache to the server segment of
   * the URL; any other case uses ApiUrls. The result always ends in "/download", which is the
   * suffix AttachmentImageDownloader intercepts.
   */
  public String getDownloadURL()
  {
    String str;
    if (getLocalFileName() != null)
    {
      if (getLocalFileName().startsWith("JPEG_"))
      {
        str = "https://fieldservice.example/api/v1/attachments/" + SiaraApplication.getInstance().getImageCache().generate(getLocalFileName()) + "/download";
      }
      else
      {
        // A missing server id is only logged; the URL is still built.
        if (getId() == null) {
          Logger.error("siara", "The server id is null, but should not be null.");
        }
        str = ApiUrls.attachmentUrl(this) + "/download";
      }
    }
    else
    {
      str = ApiUrls.attachmentUrl(this) + "/download";
    }
    return str;
  }
  
  /**
   * The file lives in the pictures directory. Its name is localFileName when set, otherwise the
   * image cache entry for the download URL.
   */
  public File getFile()
  {
    SiaraApplication localSiaraApplication = SiaraApplication.getInstance();
    File localFile = localSiaraApplication.getPicturesDir();
    String str = getLocalFileName() != null ? getLocalFileName() : localSiaraApplication.getImageCache().generate(getDownloadURL());
    return new File(localFile, str);
  }
  
  @Override
  public String getURL()
  {
    return ApiUrls.attachmentUrl(this);
  }
  
  /**
   * Requires an attached entity, like delete.
   */
  public void refresh()
  {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.refresh(this);
  }
  
  @Override
  public void update()
  {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.update(this);
  }
}
