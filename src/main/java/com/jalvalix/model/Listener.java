package com.jalvalix.model;

/**
 * A listener for value changes of a model object and for errors while listening.
 */
public interface Listener<T> {
    /**
     * Notification that a value has changed.
     *
     */
    void onValueChange(T t);

    /**
     * Called when an error occurs while listening.
     *
     * @param error details of what failed
     */
    void onFailure(ApiError error);
}
