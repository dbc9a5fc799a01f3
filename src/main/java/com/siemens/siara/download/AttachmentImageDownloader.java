package com.siemens.siara.download;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.Attachment;
import com.siemens.siara.sync.SyncManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;

/**
 * Image downloader that serves attachment download URIs from a local file. When the file is
 * absent, it fetches the file once through SyncManager and blocks the calling thread until the
 * fetch completes.
 */
public class AttachmentImageDownloader
  extends BaseImageDownloader
{
  public AttachmentImageDownloader(Context paramContext)
  {
    super(paramContext);
  }
  
  /**
   * For URIs that match the download pattern, paramObject must be the Attachment. A null
   * Attachment returns a null stream. All other URIs go to the superclass.
   */
  @Override
  public InputStream getStream(String paramString, Object paramObject)
    throws IOException
  {
    InputStream localInputStream;
    if (paramString.startsWith("https://fieldservice.example/") && paramString.endsWith("/download"))
    {
      Logger.debug("siara", "Loading image for uri " + paramString);
      Attachment localAttachment = (Attachment)paramObject;
      if (localAttachment == null)
      {
        Logger.error("siara", "Attachment is null. Cannot load image.");
        localInputStream = null;
      }
      else
      {
        File localFile = localAttachment.getFile();
        if (localFile.exists())
        {
          localInputStream = new FileInputStream(localFile);
        }
        else
        {
          // DownloadCallback counts this down on both success and failure, so the await below
          // returns either way.
          CountDownLatch localCountDownLatch = new CountDownLatch(1);
          // The download proceeds even when the file already existed or could not be created; the
          // result is only logged.
          if (!localFile.createNewFile()) {
            Logger.warn("siara", "Cannot create new file at " + localFile.getAbsolutePath());
          } else {
            Logger.debug("siara", "Created new file at " + localFile.getAbsolutePath());
          }
          SyncManager.getInstance().downloadFile(paramString, localFile, new DownloadCallback(this, paramString, localAttachment, localFile, localCountDownLatch));
          // Block until the download callback reports success or failure.
          try
          {
            localCountDownLatch.await();
          }
          catch (InterruptedException localInterruptedException)
          {
            Logger.error("siara", "Waiting for download failed.", localInterruptedException);
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
          }
          // The failure callback deletes the file, so a missing file here means the download did
          // not succeed.
          if (!localFile.exists()) {
            throw new FileNotFoundException();
          }
          localInputStream = new FileInputStream(localFile);
        }
      }
    }
    else
    {
      Logger.debug("siara", "Cached image request. Using base image downloader for: " + paramString);
      localInputStream = super.getStream(paramString, paramObject);
    }
    return localInputStream;
  }
}
