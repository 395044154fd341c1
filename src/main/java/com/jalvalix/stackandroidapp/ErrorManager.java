/*
 * Routes error events to a stack of listeners: only the top one, the most recently added that is
 * still present, hears a report, and earlier ones hear nothing until it is removed. With no
 * listener, the event is logged using the string resource its code names. The singleton is created
 * lazily without locking.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.util.Log;

import com.jalvalix.model.ApiError;

import java.util.Stack;

public class ErrorManager {

    private static ErrorManager instance;
    /**
     * A stack so a newly pushed listener shadows the previous one; remove can take a listener from
     * any position.
     */
    private final Stack<ErrorListener> handlers;

    private ErrorManager() {
        handlers = new Stack<>();
    }

    public static ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }

        return instance;
    }

    public void addListener(ErrorListener listener) {
        handlers.push(listener);
    }

    /**
     * Returns false if the listener is not present; a listener added twice loses only its first
     * occurrence.
     */
    public boolean removeListener(ErrorListener listener) {
        return handlers.remove(listener);
    }

    public void report(ErrorEvent event) {
        if (handlers.isEmpty()) {
            Context app = JalvaLixApplication.getAppContext();
            // The event code must be a string resource id because it is resolved with getString.
            String message = "Missed error: " + app.getString(event.getCode());
            Log.e("ErrorManager", message);
        } else {
            handlers.peek().onConnectivity(event);
        }
    }

    public interface ErrorListener {

        void onConnectivity(ErrorEvent event);
    }

    /**
     * equals and hashCode compare the code, the retryable flag and only the code of the ApiError,
     * not the whole error.
     */
    public static class ErrorEvent {

        private final int code;
        private final ApiError error;
        private final boolean retryable;

        public ErrorEvent(int code, ApiError error, boolean retryable) {
            this.code = code;
            this.error = error;
            this.retryable = retryable;
        }

        public boolean isRetryable() {
            return retryable;
        }

        public int getCode() {
            return code;
        }

        public ApiError getError() {
            return error;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ErrorEvent that = (ErrorEvent) o;

            // Two events with null errors are equal; a null against a non-null error, or error
            // codes that differ or are null on one side only, are not.
            return getCode() == that.getCode()
                    && isRetryable() == that.isRetryable() && (getError() != null
                    ? that.getError() != null && (getError().getCode() != null
                    ? getError().getCode().equals(that.getError().getCode())
                    : that.getError().getCode() == null)
                    : that.getError() == null);

        }

        @Override
        public int hashCode() {
            int result = getCode();
            result = 31 * result + (getError() != null && getError().getCode() != null ? getError().getCode().hashCode() : 0);
            result = 31 * result + (isRetryable() ? 1 : 0);
            return result;
        }
    }
}
