package com.siemens.imc.http.impl;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;

// helper to fill headers of the current client into the request
class HeaderApplier implements HttpRequestInterceptor {
    final HttpClientImpl client;

    HeaderApplier(HttpClientImpl client) {
      this.client = client;
    }
    
    @Override
    public void process(HttpRequest request, org.apache.http.protocol.HttpContext context) {
      for (String header : client.headers.keySet()) {
        request.addHeader(header, client.headers.get(header));
      }
    }
  }
