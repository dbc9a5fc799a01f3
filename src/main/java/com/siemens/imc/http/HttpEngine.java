package com.siemens.imc.http;

import org.apache.http.Header;

/**
 * This class is an interface for implementing HTTP function interface
 */
public interface HttpEngine {
    public HttpRequest execute(final String path, Header[] headers, ResponseHandler<?> callback);

    public void cancelAll();

    public boolean cancel(HttpRequest request);
}
