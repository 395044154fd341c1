package com.jalvalix.model;

import junit.framework.Assert;

/**
 * With emitOnCompleted true, values are only stored, and the last one goes to onSuccess on
 * completion. Otherwise each value is reported as it arrives.
 */
class CallbackSubscriber<T> extends rx.Subscriber<T> {

    private final Callback<T> callback;
    private boolean emitOnCompleted;
    private T lastValue;

    CallbackSubscriber(Callback<T> callback, boolean emitOnCompleted) {
        this.callback = callback;
        this.emitOnCompleted = emitOnCompleted;
    }

    CallbackSubscriber(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
        if (this.emitOnCompleted) {
            this.callback.onSuccess(this.lastValue);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Transform the throwable into an ApiError for the callback
        ApiError error = ApiError.from(e);
        this.callback.onFailure(error);
    }

    @Override
    public void onNext(T t) {
        if (!this.emitOnCompleted) {
            // We expect at most one value in the observable; fail fast if a second one arrives
            Assert.assertNull(this.lastValue);
            this.callback.onSuccess(t);
        }
        this.lastValue = t;
    }
}
