/*
 * Holds an asset attachment for greenDAO: server fields, the local file name and the owning
 * asset's local key. delete, refresh and update need the session bound through __setDaoSession,
 * while getDao reaches the application-wide session through DataManager. getDownloadURL and
 * getFile derive the server download address and the local file under the app's pictures
 * directory, which is where AttachmentImageDownloader reads and writes the image.
 */
package com.siemens.siara.model;

import de.greenrobot.dao.DaoException;

import com.siemens.siara.ApiUrls;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.logging.Logger;

import java.io.File;
import java.util.Date;

public class Attachment
  extends DefaultEntity
  implements DomainObject
{
  /**
   * A primitive long, so it is never null and defaults to 0.
   */
  private long assetDaoId;
  private Long assetId;
  private String contentType;
  private Date creationDate;
  private Long daoId;
  /**
   * Transient, so Java serialization leaves out both session references.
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
  
  public Attachment(Long daoId)
  {
    this.daoId = daoId;
  }
  
  public Attachment(Long daoId, Long id, Date creationDate, Date modificationDate, Boolean modified, Boolean deletedFlag, String name, String contentType, Long size, Long assetId, String localFileName, long assetDaoId)
  {
    this.daoId = daoId;
    this.id = id;
    this.creationDate = creationDate;
    this.modificationDate = modificationDate;
    this.modified = modified;
    this.deletedFlag = deletedFlag;
    this.name = name;
    this.contentType = contentType;
    this.size = size;
    this.assetId = assetId;
    this.localFileName = localFileName;
    this.assetDaoId = assetDaoId;
  }
  
  public static String getBaseURL(Long userId)
  {
    // userId is concatenated as is; a null value is appended as the text "null".
    return "https://fieldservice.example/api/v1/attachments/?userId=" + userId;
  }
  
  public void __setDaoSession(DaoSession daoSession)
  {
    this.daoSession = daoSession;
    // A null session also clears myDao, detaching the entity so delete, refresh and update throw
    // DaoException.
    myDao = daoSession != null ? daoSession.getAttachmentDao() : null;
  }
  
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
  public void setDaoId(Long daoId)
  {
    this.daoId = daoId;
  }
  
  @Override
  public Long getId()
  {
    return id;
  }
  
  @Override
  public void setId(Long id)
  {
    this.id = id;
  }
  
  public Date getCreationDate()
  {
    return creationDate;
  }
  
  public void setCreationDate(Date creationDate)
  {
    this.creationDate = creationDate;
  }
  
  @Override
  public Date getModificationDate()
  {
    return modificationDate;
  }
  
  @Override
  public void setModificationDate(Date modificationDate)
  {
    this.modificationDate = modificationDate;
  }
  
  @Override
  public Boolean getModified()
  {
    return modified;
  }
  
  @Override
  public void setModified(Boolean modified)
  {
    this.modified = modified;
  }
  
  @Override
  public Boolean getDeletedFlag()
  {
    return deletedFlag;
  }
  
  @Override
  public void setDeletedFlag(Boolean deletedFlag)
  {
    this.deletedFlag = deletedFlag;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getContentType()
  {
    return contentType;
  }
  
  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }
  
  public Long getSize()
  {
    return size;
  }
  
  public void setSize(Long size)
  {
    this.size = size;
  }
  
  public Long getAssetId()
  {
    return assetId;
  }
  
  public void setAssetId(Long assetId)
  {
    this.assetId = assetId;
  }
  
  public String getLocalFileName()
  {
    return localFileName;
  }
  
  public void setLocalFileName(String localFileName)
  {
    this.localFileName = localFileName;
  }
  
  public long getAssetDaoId()
  {
    return assetDaoId;
  }
  
  public void setAssetDaoId(long assetDaoId)
  {
    this.assetDaoId = assetDaoId;
  }
  
  @Override
  public AttachmentDao getDao()
  {
    // Unlike myDao this works on a detached entity, which lets DownloadCallback save the
    // attachment after a download.
    return DataManager.getInstance().getDaoSession().getAttachmentDao();
  }
  
  public String getDownloadURL()
  {
    String url;
    if (getLocalFileName() != null)
    {
      // Local names starting with "JPEG_" build the URL from the file name generator's output for
      // that name instead of from the server id.
      if (getLocalFileName().startsWith("JPEG_"))
      {
        url = "https://fieldservice.example/api/v1/attachments/" + SiaraApplication.getInstance().getFileNameGenerator().generate(getLocalFileName()) + "/download";
      }
      else
      {
        // A missing server id is logged but the URL is still built.
        if (getId() == null) {
          Logger.error("siara", "The server id is null, but should not be null.");
        }
        url = ApiUrls.attachmentUrl(this) + "/download";
      }
    }
    else
    {
      url = ApiUrls.attachmentUrl(this) + "/download";
    }
    return url;
  }
  
  public File getFile()
  {
    SiaraApplication application = SiaraApplication.getInstance();
    File picturesDir = application.getPicturesDir();
    // Without a local name, getDownloadURL takes its last branch and the file name is generated
    // from that URL.
    String fileName = getLocalFileName() != null ? getLocalFileName() : application.getFileNameGenerator().generate(getDownloadURL());
    return new File(picturesDir, fileName);
  }
  
  @Override
  public String getURL()
  {
    return ApiUrls.attachmentUrl(this);
  }
  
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
    // Goes through the session-bound myDao, unlike getDao, so a detached entity throws here.
    myDao.update(this);
  }
}
