/*
 * Supplies image streams to the image loader and turns attachment download URIs into local files.
 * A URI with the service's fixed HTTPS prefix and a "/download" suffix is served from the
 * attachment's file; when that file is missing, the file is created, SyncManager is asked to
 * download into it, and the calling thread blocks on a one-count latch until DownloadCallback
 * reports an outcome. Any other URI goes unchanged to BaseImageDownloader.
 */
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

public class AttachmentImageDownloader
  extends BaseImageDownloader
{
  public AttachmentImageDownloader(Context context)
  {
    super(context);
  }
  
  /**
   * For URIs that match the download pattern, extra must be the Attachment. A null
   * Attachment returns a null stream. All other URIs go to the superclass.
   */
  @Override
  public InputStream getStream(String imageUri, Object extra)
    throws IOException
  {
    InputStream stream;
    // Both tests must pass; a URI with the prefix but another ending is treated as a cached
    // request.
    if (imageUri.startsWith("https://fieldservice.example/") && imageUri.endsWith("/download"))
    {
      Logger.debug("siara", "Loading image for uri " + imageUri);
      // The cast throws ClassCastException if the caller passes an extra of any other type.
      Attachment attachment = (Attachment)extra;
      if (attachment == null)
      {
        Logger.error("siara", "Attachment is null. Cannot load image.");
        stream = null;
      }
      else
      {
        File file = attachment.getFile();
        if (file.exists())
        {
          stream = new FileInputStream(file);
        }
        else
        {
          // One count, released by DownloadCallback in either onSuccess or onFailure.
          CountDownLatch latch = new CountDownLatch(1);
          // A false result is only logged; the download is attempted either way.
          if (!file.createNewFile()) {
            Logger.warn("siara", "Cannot create new file at " + file.getAbsolutePath());
          } else {
            Logger.debug("siara", "Created new file at " + file.getAbsolutePath());
          }
          SyncManager.getInstance().downloadFile(imageUri, file, new DownloadCallback(this, imageUri, attachment, file, latch));
          // Block until the download callback reports success or failure.
          try
          {
            latch.await();
          }
          catch (InterruptedException e)
          {
            Logger.error("siara", "Waiting for download failed.", e);
            // Restoring the interrupt flag keeps the interruption visible to callers, and
            // InterruptedIOException fits the IOException the method declares.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
          }
          // onFailure deletes the file, so a failed download normally ends here instead of
          // returning a stream over an empty file.
          if (!file.exists()) {
            throw new FileNotFoundException();
          }
          stream = new FileInputStream(file);
        }
      }
    }
    else
    {
      Logger.debug("siara", "Cached image request. Using base image downloader for: " + imageUri);
      stream = super.getStream(imageUri, extra);
    }
    return stream;
  }
}
