package com.siemens.siara.model;

import com.a.a.v;

public class RequestTypeAdapterFactory extends CustomizedTypeAdapterFactory<Request> {
    public RequestTypeAdapterFactory() {
        super(Request.class);
    }
    @Override
    protected void beforeWrite(Request source, v toSerialize) {
        // Both hooks only defer to the base class, so Request gets no extra handling.
        super.beforeWrite(source, toSerialize);
        
    }
    @Override 
    protected void afterRead(v deserialized, Request instance) {
        super.afterRead(deserialized, instance);
    }
}
