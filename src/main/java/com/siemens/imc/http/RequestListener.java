package com.siemens.imc.http;

/**
 * This listener class provides an interface for getting notified about state changes of a request
 */
public interface RequestListener {
  void onRequestAdded(HttpEngine engine, Request2 request);
  void onRequestRemoved(HttpEngine engine, Request2 request);
}
