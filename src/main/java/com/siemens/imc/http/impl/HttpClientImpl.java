/*
 * Wraps one pooled Apache HttpClient so callers can issue GET, POST, PUT and DELETE requests that
 * run as HttpRequestTask objects on the shared TaskPool. Each request method builds and configures
 * a task, registers this client as one of its callbacks, records it in activeRequests and hands it
 * to the pool. When the task reports success, failure or cancellation, dequeue undoes each of
 * those steps. Client-wide headers set through addHeader are added to outgoing requests by a
 * HeaderApplier interceptor, and RequestListeners hear of each addition and removal.
 */
package com.siemens.imc.http.impl;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.Header;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;

import com.siemens.imc.http.HttpEngine;
import com.siemens.imc.http.HttpRequest;
import com.siemens.imc.http.RequestCallback;
import com.siemens.imc.http.RequestListener;
import com.siemens.imc.http.ResponseHandler;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClientImpl implements HttpEngine, RequestCallback {
  /**
   * Package-visible so HeaderApplier can read it while a request is sent; a second addHeader with
   * the same key replaces the earlier value.
   */
  Map<String, String> headers;
  private DefaultHttpClient httpClient;
  private org.apache.http.protocol.HttpContext httpContext;
  /**
   * Tasks enqueued and not yet finished; access is synchronized on the list itself because tasks
   * call back from pool threads.
   */
  private List<HttpRequest> activeRequests;
  private List<RequestListener> listeners;

  public HttpClientImpl() throws KeyManagementException, NoSuchAlgorithmException {
    init();
  }
  
  private void init() throws KeyManagementException, NoSuchAlgorithmException {
    org.apache.http.params.BasicHttpParams httpParams = new org.apache.http.params.BasicHttpParams();
    // Both the socket read timeout and the connect timeout are 10 * 1000 = 10000 milliseconds.
    org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
    org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);

    org.apache.http.params.HttpConnectionParams.setTcpNoDelay(httpParams, true);
    org.apache.http.params.HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

    org.apache.http.params.HttpProtocolParams.setUseExpectContinue(httpParams, true);
    org.apache.http.params.HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    
    final org.apache.http.conn.scheme.SchemeRegistry schemeRegistry = new org.apache.http.conn.scheme.SchemeRegistry();
    schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("http", 80, org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory()));
    schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("https", 443, org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory()));

    // Up to 20 connections in total and 20 per route, so a single host may use the whole pool;
    // TaskPool runs at most four tasks at once.
    final PoolingClientConnectionManager cm = new PoolingClientConnectionManager(schemeRegistry);
    cm.setMaxTotal(20);
    cm.setDefaultMaxPerRoute(20);

    httpContext = new org.apache.http.protocol.BasicHttpContext();
    
    httpClient = new DefaultHttpClient(cm, httpParams);
    // Lets a redirect chain revisit a URL without the client rejecting it as circular.
    httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", Boolean.valueOf(true));
    // The interceptor reads the headers map when each request is sent, so headers added after this
    // point still apply to requests not yet sent.
    httpClient.addRequestInterceptor(new HeaderApplier(this));
    
    headers = new HashMap<String, String>();
    activeRequests = new ArrayList<HttpRequest>();
    listeners = new ArrayList<RequestListener>();
  }

  @Override
  public HttpRequest execute(String url, Header[] headers, ResponseHandler<?> responseHandler) {
    // Method codes 0 to 3 select GET, POST, PUT and DELETE in HttpRequestTask.run; GET and DELETE
    // get no body.
    return buildRequest(0, url, headers, null, responseHandler);
  }

  public HttpRequest postRequest(String url, Header[] headers, HttpEntity data, ResponseHandler<?> responseHandler) {
    return buildRequest(1, url, headers, data, responseHandler);
  }

  public HttpRequest putRequest(String url, Header[] headers, HttpEntity data, ResponseHandler<?> responseHandler) {
    return buildRequest(2, url, headers, data, responseHandler);
  }

  public HttpRequest deleteRequest(String url, Header[] headers, ResponseHandler<?> responseHandler) {
    return buildRequest(3, url, headers, null, responseHandler);
  }
  
  /**
   * Returns the task at once as a handle for cancel; the request itself runs later on a pool
   * thread.
   */
  private HttpRequest buildRequest(int method, String url, Header[] headers, HttpEntity bodyEntity, ResponseHandler<?> responseHandler) {

    HttpRequestTask task = new HttpRequestTask();
    task.setMethod(method);
    task.setUrl(url);
    task.setBody(bodyEntity);
    task.setHandler(responseHandler);
    task.setHeaders(headers);
    enqueue(task);

    return task;
  }

  private void enqueue(HttpRequestTask task) {
    // Client and callback are attached before TaskPool.enqueue, because the pool may start the
    // task on another thread immediately.
    task.setClient(httpClient);
    task.addListener(this);
    synchronized (activeRequests) {
    activeRequests.add(task);
    }
    TaskPool.getInstance().enqueue(task);
    notifyRequestAdded(task);
  }
  
  private void dequeue(HttpRequestTask httpRequestTask) {
    // Runs on whichever thread delivered the final callback; after this the task no longer reports
    // to this client, and removing it from TaskPool frees a slot so the next queued task can
    // start.
    httpRequestTask.setClient(null);
    httpRequestTask.removeListener(this);
    synchronized (activeRequests) {
      activeRequests.remove(httpRequestTask);
    }
    TaskPool.getInstance().removeTask(httpRequestTask);
    notifyRequestRemoved(httpRequestTask);
  }
  
  @Override
  public void onStart(HttpRequest request) {
  }

  @Override
  public void onLengthChanged(HttpRequest request, long totalBytes) {
    // do nothing
  }

  @Override
  public void onProgress(HttpRequest request, long bytesTransferred) {
    // do nothing
  }

  @Override
  public void onFailure(HttpRequest request) {
    // The cast holds because this client only ever enqueues HttpRequestTask instances.
    dequeue((HttpRequestTask) request);
  }

  @Override
  public void onSuccess(HttpRequest request) {
    dequeue((HttpRequestTask) request);
  }

  @Override
  public void onCancel(HttpRequest request) {
    dequeue((HttpRequestTask) request);
  }

  @Override
  public void cancelAll() {
    ArrayList<HttpRequest> activeCopy = new ArrayList<HttpRequest>();
    synchronized (activeRequests) {
      // cancelling a request may remove it from the list of active requests, so iterate over a copy,
      // outside the lock: a finishing request holds its own lock while it waits for this one
      activeCopy.addAll(activeRequests);
      // Clearing the list here means dequeue later finds nothing to remove; each task still leaves
      // TaskPool when its cancel callback reaches dequeue.
      activeRequests.clear();
    }
    for (HttpRequest active : activeCopy) {
      ((HttpRequestTask) active).cancel();
    }
  }

  @Override
  public boolean cancel(HttpRequest request) {
    // Returns true for any non-null request, whether or not it was still running.
    if (request != null) {
      ((HttpRequestTask)request).cancel();
      return true;
    }
    return false;
  }

  public void setSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory factory) {
    // Registering another "https" scheme on port 443 replaces the one set in init for connections
    // opened afterwards.
    httpClient.getConnectionManager().getSchemeRegistry().register(new org.apache.http.conn.scheme.Scheme("https", 443, factory));
  }

  public void addHeader(String key, String value) {
    headers.put(key, value);
  }
  
  public void setCredentials(String username, String password) {
    // AuthScope.ANY offers these credentials to any host, port and realm that asks.
    setCredentials(username, password, org.apache.http.auth.AuthScope.ANY);
  }

  public void setCredentials(String username, String password, org.apache.http.auth.AuthScope scope) {
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
    httpClient.getCredentialsProvider().setCredentials(scope, credentials);
  }

  /**
   * Synchronized on the client so additions and removals are not reported to listeners at the same
   * time.
   */
  private synchronized void notifyRequestAdded(HttpRequest request) {
    for (RequestListener listener : listeners) {
      listener.onRequestAdded(this, request);
    }
  }

  private synchronized void notifyRequestRemoved(HttpRequest request) {
    for (RequestListener listener : listeners) {
      listener.onRequestRemoved(this, request);
    }
  }
}
