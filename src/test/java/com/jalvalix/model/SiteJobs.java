package com.jalvalix.model;

import android.os.Looper;

import com.jalvalix.Await;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Data-layer job tests that start from a signed-in admin of a new site, on the replacement servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public abstract class SiteJobs {

    protected Account account;
    protected Site2 site;

    @Before
    public void signInWithASite() {
        Servers.configureFirebase();
        AccountApi.initialize(RuntimeEnvironment.getApplication(), null);
        AccountApi.setBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        account = TestAccounts.register(TestAccounts.newEmail());
        site = TestAccounts.createSite("Lake house");
    }

    /** The value of a call made through the callback given, which must answer once. */
    protected static <T> T call(Call<T> call) {
        int[] answers = {0};
        Await<T> answer = new Await<T>() {
            @Override public void onSuccess(T value) { answers[0]++; super.onSuccess(value); }
            @Override public void onFailure(ApiError error) { answers[0]++; super.onFailure(error); }
        };
        call.with(answer);
        T value = answer.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("answers", 1, answers[0]);
        return value;
    }

    /** Waits for a call that answers nothing to succeed. */
    protected static void done(Call<Void> call) {
        call(call);
    }

    /** Puts the listener, waits for a value that meets the check, then removes the listener. */
    protected static <T> T until(Put<T> put, Check<T> check) {
        Await<T> seen = new Await<T>() {
            @Override public void onValueChange(T value) { if (check.ok(value)) super.onValueChange(value); }
        };
        ListenerBundle bundle = put.on(new ListenerBundle.ListenerBundleBuilder(), seen).build();
        JalvaLixManager.addListeners(bundle);
        try {
            return seen.get();
        } finally {
            JalvaLixManager.removeListeners(bundle);
        }
    }

    protected interface Call<T> { void with(Callback<T> callback); }

    protected interface Put<T> { ListenerBundle.ListenerBundleBuilder on(ListenerBundle.ListenerBundleBuilder b, Listener<T> l); }

    protected interface Check<T> { boolean ok(T value); }
}
