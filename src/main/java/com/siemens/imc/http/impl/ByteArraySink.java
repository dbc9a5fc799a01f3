/*
 * Collects an HTTP response body in memory. The response machinery writes into the stream returned
 * by createOutputStream, and getResult then returns everything written so far as one byte array.
 * The lifecycle and progress callbacks take no action, so the only state is the buffer, which
 * lives as long as the sink.
 */
package com.siemens.imc.http.impl;

import org.apache.http.Header;

import com.siemens.imc.http.HttpRequest;
import com.siemens.imc.http.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * This class aggregates all retrieved bytes into a byte array.
 *
 */
public class ByteArraySink extends ResponseHandler<byte[]> {

    /**
     * Created once in the constructor and never replaced, so bytes from every write through the
     * returned stream pile up in the same buffer.
     */
    private ByteArrayOutputStream buffer = null;

    public ByteArraySink() {
        this.buffer = new ByteArrayOutputStream();
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    }

    @Override
    public void onFailure(Throwable error, byte[] errorResponse) {
    }

    @Override
    public void onStart(HttpRequest requestor) {
    }

    @Override
    public void onCancel(HttpRequest requestor) {
    }

    @Override
    public void onSuccess(HttpRequest requestor) {
    }

    @Override
    public void onFailure(HttpRequest requestor) {
    }


    /**
     * Returns the same buffer on every call, so a second request or retry with this sink appends
     * to the earlier bytes instead of starting over.
     */
    @Override
    public OutputStream createOutputStream() {
        return buffer;
    }

    /**
     * ByteArrayOutputStream.toByteArray returns a new copy, so each call allocates the full size
     * again, and later writes do not change an array already returned.
     */
    public byte[] toBytes() {
        return buffer.toByteArray();
    }

    @Override
    public byte[] getResult() {
        return toBytes();
    }

    @Override
    public void onLengthChanged(HttpRequest requestor, long length) {
    }

	@Override
	public void onProgress(HttpRequest requestor, long bytesTransferred) {}
    
}
