/*
 * Listener base that reports failures to ErrorManager under a string resource code while skipping
 * repeats; subclasses handle values.
 */
package com.jalvalix.stackandroidapp;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Listener;

public abstract class DedupingErrorListener<T> implements Listener<T> {

    private final int code;
    private final boolean retryable;
    private ApiError lastError;

    /**
     * Events from this constructor are marked retryable.
     */
    public DedupingErrorListener(int code) {
        this.code = code;
        this.retryable = true;
    }

    public DedupingErrorListener(int code, boolean retryable) {
        this.code = code;
        this.retryable = retryable;
    }

    @Override
    public void onFailure(ApiError apiError) {
        // skip duplicates
        if (lastError != null && lastError.equals(apiError)) {
            return;
        }

        // Only the last error is remembered, so errors A, A, B, A are reported as A, B, A.
        lastError = apiError;
        ErrorManager.ErrorEvent error = new ErrorManager.ErrorEvent(code, apiError, retryable);
        ErrorManager.getInstance().report(error);
    }
}
