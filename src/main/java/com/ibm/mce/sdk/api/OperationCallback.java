package com.ibm.mce.sdk.api;

/**
 * Receives the outcome of an asynchronous SDK operation.
 */
public interface OperationCallback<T> {
    /**
     * Both methods get the operation that ran, so one callback can serve many operations.
     */
    void onSuccess(T operation, OperationResult result);

    void onFailure(T operation, OperationResult result);
}
