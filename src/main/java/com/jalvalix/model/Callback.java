/*
 * Two-method result callback: onSuccess receives the value, onFailure an ApiError.
 */
package com.jalvalix.model;

public interface Callback<T> {
    void onSuccess(T v);

    void onFailure(ApiError error);
}
