/*
 * Registers a customized type adapter for Request. Both hooks only call the base class, so Request
 * is serialized and read exactly as the base factory does.
 */
package com.siemens.siara.model;

import com.google.gson.JsonElement;

public class RequestTypeAdapterFactory extends CustomizedTypeAdapterFactory<Request> {
    public RequestTypeAdapterFactory() {
        super(Request.class);
    }
    @Override
    protected void beforeWrite(Request source, JsonElement toSerialize) {
        super.beforeWrite(source, toSerialize);
        
    }
    @Override 
    protected void afterRead(JsonElement deserialized, Request instance) {
        super.afterRead(deserialized, instance);
    }
}
