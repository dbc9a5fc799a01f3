package com.siemens.imc.http;

import a.a.a.e_2;

/**
 * This class is an interface for implementing HTTP function interface
 */
public interface HttpEngine {
    public Request2 execute(final String path, e_2[] headers, ResponseHandler<?> callback);

    public void cancelAll();

    public boolean cancel(Request2 request);
}
