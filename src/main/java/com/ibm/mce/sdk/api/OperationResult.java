package com.ibm.mce.sdk.api;

import com.ibm.mce.sdk.util.HttpHelper;

/**
 * Result of a service operation.
 */
public class OperationResult {

    public boolean success;

    public Throwable error;

    public HttpHelper.Response httpResponse;
    
    /**
     * The response and the error may each be null, independently of the success flag.
     */
    public OperationResult(boolean success, HttpHelper.Response response, Throwable error) {
        this.success = success;
        this.error = error;
        this.httpResponse = response;
    }

    /**
     * Returns the {@link Throwable} set for the operation, or null.
     * 
     * @return an {@link Throwable}, or null
     */
    public Throwable getError() {
        return error;
    }

    /**
     * Returns the {@link HttpHelper.Response} of the operation, or null.
     * 
     * @return an {@link HttpHelper.Response}, or null
     */
    public HttpHelper.Response getHttpResponse() {
        return httpResponse;
    }

    /**
     * Returns the HTTP response message of the operation, or null if there is no HTTP response.
     * 
     * @return the response message, or null
     */
    public String getMessage() {
        // A null response yields a null message rather than an exception.
        if (httpResponse != null) {
            return httpResponse.getHttpResponseMessage();
        }

        return null;
    }

    /**
     * Returns true if the operation was successful, otherwise it returns false.
     * 
     * @return true if the operation was successful
     */
    public boolean isSuccess() {
        return success;
    }
}
