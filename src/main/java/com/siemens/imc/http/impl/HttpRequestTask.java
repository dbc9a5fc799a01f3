/*
 * Carries one HTTP request from configuration, through execution on a TaskPool thread, to a single
 * final outcome. Setters fill in method code, URL, headers, body and client; run builds the
 * matching Apache request, follows 301/302/303/307 redirects itself, streams the body into the
 * handler's output stream and asks the handler for a decoded result. Each event becomes a Message
 * sent to the ResponseHandler's main-thread queue and is also passed synchronously to every
 * registered RequestCallback. The finished flag, set under the task's lock, lets only the first of
 * success, failure or cancel through.
 */
package com.siemens.imc.http.impl;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.Header;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import android.os.Message;

import com.siemens.imc.http.HttpRequest;
import com.siemens.imc.http.RequestCallback;
import com.siemens.imc.http.ResponseHandler;
import com.siemens.imc.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;

public class HttpRequestTask implements HttpRequest, Runnable {
    private String url;
  private ProgressEntity uploadEntity;
  private DefaultHttpClient client;
  /**
   * -1 until setMethod; 0 is GET, 1 POST, 2 PUT, 3 DELETE.
   */
  private int method = -1;
  private Header[] headers;
  /**
   * Upload length plus response body length; for example a 1000-byte upload and a 500-byte
   * response end at 1500.
   */
  private long totalLength = 0;
  /**
   * Package-visible so ProgressBridge can store upload progress directly.
   */
  long bytesUploaded = 0;
  private long bytesReceived = 0;
  /**
   * Volatile because cancel runs on another thread while run polls this between blocking steps and
   * after each read.
   */
  private volatile boolean canceled = false;
  private boolean finished = false;
  private boolean started = false;
  private HttpResponse response = null;
  private ResponseHandler<?> handler;
  private HttpRequestBase httpRequest = null;
  private org.apache.http.client.methods.HttpEntityEnclosingRequestBase progressRequest = null;
  
  private List<RequestCallback> listeners = new ArrayList<RequestCallback>();   
  
  public void setClient(DefaultHttpClient httpClient) {
    this.client = httpClient;
  }
  
  public long getTotalLength() {
    return totalLength;
  }

  public void setTotalLength(long totalLength) {
    if (this.totalLength != totalLength) {
      this.totalLength = totalLength;
      notifyLengthChanged();
    }
  }
 
  /**
   * Before the task has started it is taken out of the pool queue and reported cancelled at once.
   * Once started, it is reported here only if stopping the upload entity returns true; otherwise
   * run sees canceled at its next check and reports it, and the finished flag keeps the report to
   * one.
   */
  public void cancel() {
    synchronized (this) {
      canceled = true;
      
      if (started) {
        if (uploadEntity != null && uploadEntity.stop()) {
          notifyCancelled();
        }
      } else {
        TaskPool.getInstance().removeTask(this);
        notifyCancelled();
      }
    }
  }
  
  public long getBytesTransferred() {
    return bytesUploaded + bytesReceived;
  }
  
  public void setUrl(String url) {
    this.url = url;
  }
  
  public void setMethod(int method) {
    this.method = method;
  }

  public void setHeaders(Header[] headers) {
    this.headers = headers;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }
  
  public void setHandler(ResponseHandler<?> handler) {
    this.handler = handler;
  }
  
  @Override
  public void run() {
    // Testing canceled and setting started under the same lock as cancel means either cancel sees
    // an unstarted task and removes it, or run sees the cancel and returns.
    synchronized (this) {
    if (canceled) {
      return;
    }
    // Mark as started...
    started = true;
    }
    try {
      switch (method) {
      case 0:
        httpRequest = new org.apache.http.client.methods.HttpGet(url);
        break;
      case 1:
        httpRequest = progressRequest = new org.apache.http.client.methods.HttpPost(url);
        break;
      case 2:
        httpRequest = progressRequest = new org.apache.http.client.methods.HttpPut(url);
        break;
      case 3:
       httpRequest = new org.apache.http.client.methods.HttpDelete(url);
       break;
      default:
        break;
      }
      Logger.debug("imc-http", "Starting HTTP " + httpRequest.getMethod() + " to " + url);
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      
      notifyStart();
      download();
    }
    catch (Exception e) {
      e.printStackTrace();
        // A cancel that interrupts execution often surfaces as an exception; it is then reported
        // as a cancel rather than a failure.
        if (canceled) {
            httpRequest.abort();
            notifyCancelled();
        }
        else {
          notifyFailure(e, null);
        }
    }
    
    // Enforce exact and single call to onCancel on abort
    if (canceled) {
      httpRequest.abort();
      notifyCancelled();
    }
  }
  
  /**
   * Needs a client and a non-null handler; the repeated canceled checks stop work between the
   * blocking steps.
   */
  private void download() throws IOException {
    InputStream content = null;
    OutputStream os = null;

    if (canceled) {
      return;
    }
    if (uploadEntity != null) {
      // The upload size is set first and the response size is added at the next length update, so
      // listeners may see two length changes.
      setTotalLength(uploadEntity.getContentLength());
      progressRequest.setEntity(uploadEntity);
    }

        if (headers != null) {
            httpRequest.setHeaders(headers);
        }
        
        if (canceled) {
            return;
        }
        response = client.execute(httpRequest);

        if (canceled) {
            return;
        }
        HttpEntity body = response.getEntity();
        setTotalLength(getTotalLength() + body.getContentLength());
        
        if (canceled) {
            return;
        }

    StatusLine statusLine = response.getStatusLine();
    
    // Each hop rebuilds a request of the same method for the Location URL, reattaches the upload
    // body and consumes the old body so its connection can be reused.
    while (statusLine.getStatusCode() == 301 || statusLine.getStatusCode() == 302 || statusLine.getStatusCode() == 303 || statusLine.getStatusCode() == 307) {
      String urlRedirect = response.getFirstHeader("Location").getValue();
      
      // A raw caret is not allowed in a java.net.URI, which the request constructors parse the
      // Location value into, so it is percent-encoded first.
      urlRedirect = urlRedirect.replaceAll("\\^", "%5E");
        
      if (method == 1) {
        httpRequest = progressRequest = new org.apache.http.client.methods.HttpPost(urlRedirect);
      } else if (method == 2) {
        httpRequest = progressRequest = new org.apache.http.client.methods.HttpPut(urlRedirect);
      } else if (method == 0) {
        httpRequest = new org.apache.http.client.methods.HttpGet(urlRedirect);
      } else if (method == 3) {
        httpRequest = new org.apache.http.client.methods.HttpDelete(urlRedirect);
      }
      if (uploadEntity != null) {
        setTotalLength(uploadEntity.getContentLength());
        progressRequest.setEntity(uploadEntity);
      }

      org.apache.http.util.EntityUtils.consume(body);
      response = client.execute(httpRequest);
      body = response.getEntity();
      statusLine = response.getStatusLine();

        if (canceled) {
            return;
        }
      
    }

    try {
      content = body.getContent();
      os = handler.createOutputStream();
      // Each read of up to 2048 bytes adds to bytesReceived and sends a progress event; a
      // 5000-byte body gives at least three, plus the final one after the loop.
      byte[] buffer = new byte[2048];
      int readBytes;

        while((readBytes = content.read(buffer)) != -1) {
            os.write(buffer, 0, readBytes);
            bytesReceived = bytesReceived + readBytes;
            System.out.println("downloadedBytes = " + bytesReceived);
            System.out.println("this.canceled = " + canceled);

            notifyProgress();

            // The streams are closed here and run reports the cancel after download returns.
            if(canceled) {
                content.close();
                os.close();
                return;
            }
        }

        notifyProgress();
            
        Object result = null;
        try {
          // An empty body leaves result null. If getResult throws, the failure is reported and the
          // success or failure call below is dropped because finished is already set.
          if (bytesReceived > 0) {
          result = handler.getResult();
          }
        }
        catch (Exception e) {
          Logger.error("imc-http", "Response handler failed during trasforming HTTP response.", e);
          notifyFailure(e, null);
        }
        
      // Any status of 300 or more left after redirects, such as 404, is reported as an
      // HttpResponseException carrying that code and reason, along with any decoded result.
      if (statusLine.getStatusCode() >= 300) {
        notifyFailure(new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase()), result);
      }
      else {
        notifySuccess(statusLine.getStatusCode(), response.getAllHeaders(), result);
      }
    }
    finally {
        if (content != null) {
        content.close();
      }
      if (os != null) {
        os.close();
      }
    }
  }
  
  @SuppressWarnings("unchecked")
  protected synchronized void notifySuccess(int statusCode, Header[] headers, Object response) {
    if (!finished) {
      finished = true;
      Message msg = obtainMessage(0, new Object[]{statusCode, headers, response, this});
      dispatch(msg);
    }
  }

  @SuppressWarnings("unchecked")
  protected synchronized void notifyFailure(Throwable error, Object response) {
    if (!finished) {
      finished = true;
      Message msg = obtainMessage(1, new Object[]{error, response, this});
      dispatch(msg);
    }
  }
  
  protected synchronized void notifyCancelled() {
    if (!finished) {
    finished = true;
      Message msg = obtainMessage(5, new Object[]{this});
      dispatch(msg);
    }
  }

  /**
   * Start, length and progress events are not limited by finished and may repeat.
   */
  protected void notifyStart() {
    Message msg = obtainMessage(2, new Object[]{this});
    dispatch(msg);
  }
  
  protected void notifyLengthChanged() {
    Message msg = obtainMessage(3, new Object[]{getTotalLength(), this});
    dispatch(msg);
  }

  protected void notifyProgress() {
    Message msg = obtainMessage(4, new Object[]{getBytesTransferred(), this});
    dispatch(msg);
  }

  /**
   * The handler receives the message later on the main looper, while listeners run at once on the
   * calling thread. Listeners are walked from last to first so one that removes itself, as
   * HttpClientImpl does in dequeue, does not cause the next one to be skipped.
   */
  private void dispatch(Message msg) {
    int code = msg.what;
    if (handler != null) {
      handler.sendMessage(msg);
    }
    for (int i = listeners.size(); i > 0; i--) {
      switch (code) {
    	  case 0:
    		  listeners.get(i-1).onSuccess(this);
    		  break;
    	  case 1:
    		  listeners.get(i-1).onFailure(this);
    		  break;
    	  case 2:
    		  listeners.get(i-1).onStart(this);
    		  break;
    	  case 3:
    		  listeners.get(i-1).onLengthChanged(this, getTotalLength());
    		  break;
    	  case 4:
    		  listeners.get(i-1).onProgress(this, getBytesTransferred());
    		  break;
    	  case 5: 
    		  listeners.get(i-1).onCancel(this);
      }
    }
  }
  
  /**
   * The args array layout for each code must match the indexes ResponseHandler.handleMessage reads
   * for that code.
   */
  protected Message obtainMessage(int what, Object args) {
    Message msg = Message.obtain();
    msg.what = what;
    msg.obj = args;
    return msg;
  }

  public void setBody(HttpEntity body) {
    // A null body clears the upload entity, so no entity is set on the request and no upload
    // progress is reported.
    if (body == null) {
      this.uploadEntity = null;
    } else {
      this.uploadEntity = new ProgressEntity(body, new ProgressBridge(this));
    }
  }

  public void addListener(RequestCallback listener) {
    listeners.add(listener);
  }
  
  public void removeListener(RequestCallback listener) {
    listeners.remove(listener);
  }
  

}
