package com.siemens.imc.http.impl;

import a.a.a.b.q;
import a.a.a.e_2;
import a.a.a.h.b.i;
import a.a.a.h.c.m;
import a.a.a.k_2;
import a.a.a.v;

import com.siemens.imc.http.HttpEngine;
import com.siemens.imc.http.Request2;
import com.siemens.imc.http.RequestCallback;
import com.siemens.imc.http.RequestListener;
import com.siemens.imc.http.ResponseHandler;
import com.siemens.imc.ssl.SslContextFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClientImpl implements HttpEngine, RequestCallback {
  Map<String, String> headers;
  private i httpClient;
  private a.a.a.m.e httpContext;
  private List<Request2> activeRequests;
  private List<RequestListener> listeners;

  public HttpClientImpl() throws KeyManagementException, NoSuchAlgorithmException {
    init();
  }
  
  private void init() throws KeyManagementException, NoSuchAlgorithmException {
    a.a.a.k.b_2 httpParams = new a.a.a.k.b_2();
    a.a.a.k.c.a(httpParams, 10 * 1000);
    a.a.a.k.c.c(httpParams, 10 * 1000);

    a.a.a.k.c.a(httpParams, true);
    a.a.a.k.c.b(httpParams, 8192);

    a.a.a.k.e.a(httpParams, true);
    a.a.a.k.e.a(httpParams, v.c);
    
    final a.a.a.e.c.g schemeRegistry = new a.a.a.e.c.g();
    schemeRegistry.a(new a.a.a.e.c.d("http", 80, a.a.a.e.c.c.a()));
    schemeRegistry.a(new a.a.a.e.c.d("https", 443, SslContextFactory.createTrustAllContext()));

    final m cm = new m(schemeRegistry);
    cm.a(20);
    cm.b(20);

    httpContext = new a.a.a.m.a_2();
    
    httpClient = new i(cm, httpParams);
    httpClient.q().a("http.protocol.allow-circular-redirects", Boolean.valueOf(true));
    httpClient.a(new HeaderApplier(this));
    
    headers = new HashMap<String, String>();
    activeRequests = new ArrayList<Request2>();
    listeners = new ArrayList<RequestListener>();
  }

  @Override
  public Request2 execute(String url, e_2[] headers, ResponseHandler<?> responseHandler) {
    return buildRequest(0, url, headers, null, responseHandler);
  }

  public Request2 postRequest(String url, e_2[] headers, k_2 data, ResponseHandler<?> responseHandler) {
    return buildRequest(1, url, headers, data, responseHandler);
  }

  public Request2 putRequest(String url, e_2[] headers, k_2 data, ResponseHandler<?> responseHandler) {
    return buildRequest(2, url, headers, data, responseHandler);
  }

  public Request2 deleteRequest(String url, e_2[] headers, ResponseHandler<?> responseHandler) {
    return buildRequest(3, url, headers, null, responseHandler);
  }
  
  private Request2 buildRequest(int method, String url, e_2[] headers, k_2 bodyEntity, ResponseHandler<?> responseHandler) {

    HttpRequestTask client = new HttpRequestTask();
    client.setMethod(method);
    client.setUrl(url);
    client.setBody(bodyEntity);
    client.setHandler(responseHandler);
    client.setHeaders(headers);
    enqueue(client);

    return client;
  }

  private void enqueue(HttpRequestTask client) {
    client.setClient(httpClient);
    client.addListener(this);
    synchronized (activeRequests) {
    activeRequests.add(client);
    }
    TaskPool.getInstance().enqueue(client);
    notifyRequestAdded(client);
  }
  
  private void dequeue(HttpRequestTask httpRequestTask) {
    httpRequestTask.setClient(null);
    httpRequestTask.removeListener(this);
    synchronized (activeRequests) {
      activeRequests.remove(httpRequestTask);
    }
    TaskPool.getInstance().removeTask(httpRequestTask);
    notifyRequestRemoved(httpRequestTask);
  }
  
  @Override
  public void onStart(Request2 request) {
  }

  @Override
  public void onLengthChanged(Request2 request, long totalBytes) {
    // do nothing
  }

  @Override
  public void onProgress(Request2 request, long bytesTransferred) {
    // do nothing
  }

  @Override
  public void onFailure(Request2 request) {
    HttpRequestTask requestTask = (HttpRequestTask) request;
    dequeue(requestTask);
  }

  @Override
  public void onSuccess(Request2 request) {
    HttpRequestTask requestTask = (HttpRequestTask) request;
    dequeue(requestTask);
  }

  @Override
  public void onCancel(Request2 request) {
    HttpRequestTask requestTask = (HttpRequestTask) request;
    dequeue(requestTask);
  }

  @Override
  public void cancelAll() {
    synchronized (activeRequests) {
      ArrayList<Request2> activeCopy = new ArrayList<Request2>();
      // cancelling a request may remove it from the list of active requests, so iterate over a copy
      activeCopy.addAll(activeRequests);
      for (Request2 active : activeCopy) {
        HttpRequestTask requestTask = (HttpRequestTask) active;
        requestTask.cancel();
      }
      activeRequests.clear();
    }
  }

  @Override
  public boolean cancel(Request2 request) {
    if (request != null) {
      ((HttpRequestTask)request).cancel();
    }
    return false;
  }

  public void setSocketFactory(a.a.a.e.d.e factory) {
    httpClient.r().a().a(new a.a.a.e.c.d("https", 443, factory));
  }

  public void addHeader(String key, String value) {
    headers.put(key, value);
  }
  
  public void addDefaultParameter(String key, String value) {
    addParameter(key, value, a.a.a.b.f.d);
  }

  public void addParameter(String key, String value, a.a.a.b.f type) {
        q pair = new q(key, value);
    httpClient.E().a(type, pair);
  }

  private synchronized void notifyRequestAdded(Request2 httpClient) {
    for (RequestListener listener : listeners) {
      listener.onRequestAdded(this, httpClient);
    }
  }

  private synchronized void notifyRequestRemoved(Request2 httpClient) {
    for (RequestListener listener : listeners) {
      listener.onRequestRemoved(this, httpClient);
    }
  }
}
