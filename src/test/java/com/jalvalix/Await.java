package com.jalvalix;

import android.os.Looper;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.Listener;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A callback or listener whose first answer a test waits for, running the main looper meanwhile
 * (the app's results arrive on it).
 */
public class Await<T> implements Callback<T>, Listener<T> {
    public boolean done;
    public T value;
    public ApiError error;

    @Override public void onSuccess(T v) { if (!done) { value = v; done = true; } }
    @Override public void onValueChange(T v) { onSuccess(v); }
    @Override public void onFailure(ApiError e) { if (!done) { error = e; done = true; } }

    /** Waits up to 10 s for the answer. */
    public Await<T> await() {
        assertTrue("no answer in time", until(new Condition() {
            @Override public boolean met() { return done; }
        }));
        return this;
    }

    /** The value, failing the test when the answer was an error. */
    public T get() {
        await();
        if (error != null) throw new AssertionError("error " + error.getCode() + ": " + error);
        return value;
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds, up to 10 s; answers whether it did. */
    public static boolean until(Condition condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }
}
