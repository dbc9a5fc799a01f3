package com.siemens.imc.http;

/**
 * This listener class provides an interface for getting notified about state changes of a request
 */
public interface RequestListener {
  void onRequestAdded(HttpEngine engine, HttpRequest request);
  void onRequestRemoved(HttpEngine engine, HttpRequest request);
}
