/*
 * Carries a SyncManager transfer result back to the thread blocked in
 * AttachmentImageDownloader.getStream. Each outcome counts the shared latch down once: failure
 * first deletes the partial file, and success first records the file name on the attachment and
 * saves it.
 */
package com.siemens.siara.download;

import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.Attachment;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.sync.TransferCallback;

import java.io.File;
import java.util.concurrent.CountDownLatch;

class DownloadCallback
  implements TransferCallback
{
  final Attachment attachment;
  final File file;
  final CountDownLatch latch;
  final AttachmentImageDownloader owner;
  final String url;
  
  DownloadCallback(AttachmentImageDownloader owner, String url, Attachment attachment, File file, CountDownLatch latch)
  {
    this.owner = owner;
    this.url = url;
    this.attachment = attachment;
    this.file = file;
    this.latch = latch;
  }
  
  @Override
  public void onFailure(ErrorMessage error)
  {
    Logger.debug("siara", "Downloading image from url " + url + " failed. Deleting temporary file.");
    if (!file.delete()) {
      // When immediate deletion fails, removal is deferred to JVM exit.
      file.deleteOnExit();
    }
    latch.countDown();
  }
  
  @Override
  public void onSuccess()
  {
    Logger.debug("siara", "Downloading image from url " + url + " succeed.");
    // Only the name is kept; Attachment.getFile rebuilds the path from the pictures directory.
    attachment.setLocalFileName(file.getName());
    attachment.getDao().update(attachment);
    // Counting down last means the waiting thread sees the saved attachment when await returns.
    latch.countDown();
  }
}
