package com.siemens.siara.model;

import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;

/**
 * Can be used to hold an error message for display.
 *
 */
public class ErrorMessage {

    private String message;
    private Exception exception;
    
    public ErrorMessage() {
    }
    
    public ErrorMessage(String message) {
        this.message = message;
    }

    public ErrorMessage(Exception e) {
        this.exception = e;
    }

    /**
     * @param message The localized message
     * @param e Exception 
     */
    public ErrorMessage(Exception e, String message) {
        this.exception = e;
        this.message = message;
    }

    /**
     * Returns the message, else the exception's message, else a default message.
     */
    public String getMessage() {
        // A set message takes priority over the exception. Without either, the default text comes
        // from the app resources, so SiaraApplication must have an instance.
        String result;
        if(message != null) {
            result = message;
        } else if(exception != null) {
            result = exception.getLocalizedMessage();
            if(result == null) {
                result = exception.getMessage();
            }
            // Only one level of cause is checked. If neither the exception nor its direct cause
            // carries a message, null is returned.
            if(result == null && exception.getCause() != null) {
                result = exception.getCause().getMessage();
            }
        } else {
            result = SiaraApplication.getInstance().getResources().getString(R.string.error_message_default); 
        }
        return result;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception e) {
        this.exception = e;
    }

    /**
     * Synonym for getMessage().
     */
    public String getLocalizedMessage() {
        return getMessage();
    }
}
