/*
 * Writes an HTTP response body straight into a caller-supplied OutputStream instead of keeping it
 * in memory. The response machinery writes whatever createOutputStream returns, so the caller owns
 * that stream and reads the data from it. The result type is Void, so getResult always yields
 * null, and every callback takes no action.
 */
package com.siemens.imc.http.impl;

import org.apache.http.Header;

import com.siemens.imc.http.HttpRequest;
import com.siemens.imc.http.ResponseHandler;

import java.io.OutputStream;

/**
 * Downloads the HTTP response directly to an output stream specified at
 * creation time.
 *
 */
public class StreamSink extends ResponseHandler<Void> {

    /**
     * Holds the caller's stream. Nothing here opens, flushes or closes it.
     */
    private OutputStream stream = null;

    public StreamSink(OutputStream stream) {
        super();
        // Routed through the setter so that construction and later replacement store the stream
        // the same way.
        setStream(stream);
    }

    @Override
    public OutputStream createOutputStream() {
        return this.stream;
    }

    /**
     * Replacing the stream only affects later calls to createOutputStream. A null stream is stored
     * as given and is then handed to the writer unchanged.
     */
    public void setStream(OutputStream stream) {
        this.stream = stream;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, Void response) {
    }

    @Override
    public void onFailure(Throwable error, Void errorResponse) {
    }

    /**
     * Always null, because the body has already gone to the caller's stream.
     */
    @Override
    public Void getResult() {
        return getResponse();
    }

    public Void getResponse() {
        return null;
    }

	@Override
	public void onStart(HttpRequest requestor) {}

	@Override
	public void onLengthChanged(HttpRequest requestor, long length) {}

	@Override
	public void onProgress(HttpRequest requestor, long bytesTransferred) {}

	@Override
	public void onCancel(HttpRequest requestor) {}

	@Override
	public void onSuccess(HttpRequest requestor) {}

	@Override
	public void onFailure(HttpRequest requestor) {}
    
}
