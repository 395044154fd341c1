/*
 * Listener base that ignores failures, leaving only onValueChange for subclasses to implement.
 */
package com.jalvalix.stackandroidapp;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Listener;

public abstract class NoOpValueListener<T> implements Listener<T> {

    @Override
    public void onFailure(ApiError apiError) {
        // no op
    }
}
