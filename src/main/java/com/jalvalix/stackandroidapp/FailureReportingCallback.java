/*
 * Callback base that reports each failure to ErrorManager as a non-retryable event under the given
 * string resource code, without deduplication; subclasses supply onSuccess.
 */
package com.jalvalix.stackandroidapp;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;

public abstract class FailureReportingCallback<T> implements Callback<T> {

    private final int code;

    public FailureReportingCallback(int code) {
        this.code = code;
    }

    @Override
    public void onFailure(ApiError apiError) {
        ErrorManager.ErrorEvent error = new ErrorManager.ErrorEvent(code, apiError, false);
        ErrorManager.getInstance().report(error);
    }
}
