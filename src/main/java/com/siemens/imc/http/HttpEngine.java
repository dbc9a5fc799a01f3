package com.siemens.imc.http;

import org.apache.http.Header;

/**
 * This class is an interface for implementing HTTP function interface
 */
public interface HttpEngine {
    public Request2 execute(final String path, Header[] headers, ResponseHandler<?> callback);

    public void cancelAll();

    public boolean cancel(Request2 request);
}
