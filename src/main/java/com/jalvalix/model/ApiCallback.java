package com.jalvalix.model;

/**
 * Adapts a Retrofit callback to the SDK's {@link Callback}: successful responses go to onSuccess
 * with their body; other responses and thrown failures become an {@link ApiError} passed to the
 * callback's onFailure.
 */
abstract class ApiCallback<T, C> implements retrofit2.Callback<T> {

    protected final Callback<C> callback;

    ApiCallback(Callback<C> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            callback.onFailure(ApiError.from(response));
        }
    }

    @Override
    public void onFailure(retrofit2.Call<T> call, Throwable throwable) {
        callback.onFailure(ApiError.from(throwable));
    }

    protected abstract void onSuccess(T result);

    /**
     * For calls whose result type is exactly what the caller wants; the body is passed on
     * unchanged.
     */
    static class Passthrough<T> extends ApiCallback<T, T> {

        Passthrough(Callback<T> callback) {
            super(callback);
        }

        @Override
        protected void onSuccess(T result) {
            callback.onSuccess(result);
        }
    }
}
