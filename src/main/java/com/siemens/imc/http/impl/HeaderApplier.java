package com.siemens.imc.http.impl;

import a.a.a.q;
import a.a.a.r;

// helper to fill headers of the current client into the request
class HeaderApplier implements r {
    final HttpClientImpl client;

    HeaderApplier(HttpClientImpl client) {
      this.client = client;
    }
    
    @Override
    public void a(q request, a.a.a.m.e context) {
      for (String header : client.headers.keySet()) {
        request.a(header, client.headers.get(header));
      }
    }
  }
