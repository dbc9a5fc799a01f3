package com.siemens.imc.http;

import org.apache.http.Header;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.OutputStream;

/**
 * This abstract class defines an implementation for handling HTTP responses.
 * <p>
 * Using this class, it is possible to convert the received responses directly
 * to a user-defined Object.<br/>
 * This can be done implementing the {@link #getResult()} method to return the desired class conversion
 * </p>
 *
 * @param <T> Type of the resulting Object.
 */
@SuppressWarnings("unchecked")
public abstract class ResponseHandler<T> extends Handler implements RequestCallback {

    public ResponseHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        Object[] args = (Object[])msg.obj;
        HttpRequest request;
 
        switch(msg.what) {
  	            	
            case 0: // success
                request = (HttpRequest)args[3];
                onSuccess((Integer)args[0], (Header[])args[1], (T) args[2]);
                onSuccess(request);
                break;

            case 1: // failure
                request = (HttpRequest)args[2];
                onFailure((Throwable)args[0], (T) args[1]);
                onFailure(request);
                break;

            case 2: // started
                onStart((HttpRequest)args[0]);
              break;
  
            case 3: // length changed
            	onLengthChanged((HttpRequest) args[1], (long)args[0]);
                break;
  
            case 4: // progress
            	onProgress((HttpRequest) args[1], (long) args[0]);
                break;
  
            case 5: // cancelled
               	onCancel((HttpRequest)args[0]);
                break;

            default:
                break;
        }
    }

    /**
     * Abstract method for creating the output stream the response body is written to
     * @return a valid OutputStream
     */
    public abstract OutputStream createOutputStream();

    /**
     * Abstract method which is called if a specific request succeeded.
     * @param statusCode response code returned by the server
     * @param headers    response headers returned by the server
     * @param response   the decoded version of the server's response
     */
    public abstract void onSuccess(int statusCode, Header[] headers, T response);

    /**
     * Abstract method which is fired if a specific request fails with an exception.
     * @param error    the exception thrown
     * @param response the decoded version of the server's response
     */
    public abstract void onFailure(Throwable error, T response);

    /**
     * Returns the decoded version of the server's answer.
     * The method is called after complete response has been received from the server.
     * @return decoded server response
     */
    public abstract T getResult();
}
