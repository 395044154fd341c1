package com.jalvalix.model;

import android.app.Application;
import android.os.Looper;

import com.jalvalix.Servers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The data layer's account and site jobs, through its own classes, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountJobsTest {

    /** Waits on the main looper for one callback's result. */
    static class Result<T> implements Callback<T> {
        boolean done;
        T value;
        ApiError error;

        @Override public void onSuccess(T v) { if (!done) { value = v; done = true; } }
        @Override public void onFailure(ApiError e) { if (!done) { error = e; done = true; } }

        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no answer from the servers", done);
            return this;
        }
    }

    private String email;

    @Before
    public void setUp() {
        Servers.configureFirebase();
        AccountApi.initialize(RuntimeEnvironment.getApplication(), null);
        AccountApi.setBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    private Account register() throws InterruptedException {
        Result<Account> registered = new Result<>();
        AccountApi.register(email, "secret12", "Ann", "Lee", registered);
        assertNull(registered.await().error);
        return registered.value;
    }

    @Test
    public void registerLogsInAndSavesTheAccount() throws InterruptedException {
        Account account = register();
        assertEquals(account, AccountApi.getCurrentAccount());
        assertTrue(AccountApi.isLoggedIn());
        assertNotNull(AccountApi.getFirebase().getAuth());
    }

    @Test
    public void logInWithThePasswordAndNotWithAnother() throws InterruptedException {
        Account account = register();
        Result<Void> out = new Result<>();
        AccountApi.logout(out);
        out.await();
        assertNull(AccountApi.getCurrentAccount());

        Result<Account> wrong = new Result<>();
        AccountApi.login(email, "wrong-password", wrong);
        assertNotNull(wrong.await().error);
        assertNull(AccountApi.getCurrentAccount());

        Result<Account> right = new Result<>();
        AccountApi.login(email, "secret12", right);
        assertNull(right.await().error);
        assertEquals(account, right.value);
        assertTrue(AccountApi.isLoggedIn());
    }

    @Test
    public void createListAndDeleteASite() throws InterruptedException {
        register();
        Result<Site2> created = new Result<>();
        JalvaLixManager.createSite("Beach house", "US", "94016", null, created);
        assertNull(created.await().error);
        assertEquals("Beach house", created.value.getName());

        Result<List<Site2>> sites = new Result<>();
        Listener<List<Site2>> listener = new Listener<List<Site2>>() {
            @Override public void onValueChange(List<Site2> value) { if (!value.isEmpty()) sites.onSuccess(value); }
            @Override public void onFailure(ApiError error) { sites.onFailure(error); }
        };
        ListenerBundle bundle = new ListenerBundle.ListenerBundleBuilder().putSitesListener(listener).build();
        JalvaLixManager.addListeners(bundle);
        assertNull(sites.await().error);
        assertEquals(created.value.getId(), sites.value.get(0).getId());
        JalvaLixManager.removeListeners(bundle);

        Result<Void> deleted = new Result<>();
        JalvaLixManager.delete(created.value, deleted);
        assertNull(deleted.await().error);
        assertNull(JalvaLixManager.lookupSite(created.value.getId()));
    }
}
