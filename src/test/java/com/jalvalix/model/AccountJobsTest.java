/*
 * Runs the data layer's account and site jobs under Robolectric against the replacement servers.
 * Each test starts from a fresh email address and checks sign-in state, the Firebase auth and what
 * the servers stored. Await turns each asynchronous callback into a blocking wait that runs the
 * main looper, so the steps of a test happen in the order written.
 */
package com.jalvalix.model;


import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.*;

/** The data layer's account and site jobs, through its own classes, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AccountJobsTest {

    private String email;

    @Before
    public void setUp() {
        // configureFirebase only changes the default config while it is not frozen, so it runs
        // before anything else in the test touches Firebase.
        Servers.configureFirebase();
        AccountApi.initialize(RuntimeEnvironment.getApplication(), null);
        AccountApi.setBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        // A random address per test keeps each sign-up from clashing with accounts left by earlier
        // tests or runs.
        email = TestAccounts.newEmail();
    }

    @Test
    public void registerLogsInAndSavesTheAccount() {
        Account account = TestAccounts.register(email);
        assertEquals(account, AccountApi.getCurrentAccount());
        assertTrue(AccountApi.isLoggedIn());
        assertNotNull(AccountApi.getFirebase().getAuth());
    }

    @Test
    public void logInWithThePasswordAndNotWithAnother() {
        Account account = TestAccounts.register(email);
        // A double-brace Await subclass passes itself to logout as the callback; get then waits
        // and fails the test if logout reports an error.
        new Await<Void>() {{ AccountApi.logout(this); }}.get();
        assertNull(AccountApi.getCurrentAccount());
        assertNull(AccountApi.getFirebase().getAuth());

        Await<Account> wrong = new Await<>();
        AccountApi.login(email, "wrong-password", wrong);
        assertNotNull(wrong.await().error);
        assertNull(AccountApi.getCurrentAccount());

        Await<Account> right = new Await<>();
        AccountApi.login(email, TestAccounts.PASSWORD, right);
        assertEquals(account, right.get());
        assertTrue(AccountApi.isLoggedIn());
    }

    @Test
    public void facebookLogInRegistersANewUserAndThenLogsIn() throws Exception {
        Await<Account> known = new Await<>();
        // Every run uses the same Facebook id, so this first sign-in either registers or finds an
        // account from an earlier run.
        AccountApi.loginFaceBook("10001", "fb-token-10001", known);
        deleteAccount(known.get());   // so that this Facebook user has no account
        new Await<Void>() {{ AccountApi.logout(this); }}.get();

        Await<Account> registered = new Await<>();
        AccountApi.loginFaceBook("10001", "fb-token-10001", registered);
        Account account = registered.get();
        // A different id shows that this sign-in registered a new account instead of finding the
        // deleted one.
        assertNotEquals(known.value.getId(), account.getId());
        assertTrue(AccountApi.isLoggedIn());
        // Registration also writes a mood-relax entry named Relax under the new account in the
        // tree.
        assertEquals("Relax", FirebaseRest.get("accounts/" + account.getId() + "/moods/mood-relax/name").getAsString());

        new Await<Void>() {{ AccountApi.logout(this); }}.get();
        Await<Account> again = new Await<>();
        AccountApi.loginFaceBook("10001", "fb-token-10001", again);
        assertEquals(account.getId(), again.get().getId());

        new Await<Void>() {{ AccountApi.logout(this); }}.get();
        Await<Account> wrong = new Await<>();
        // The same Facebook id with a different token must be refused with the unauthorized code
        // and leave nobody signed in.
        AccountApi.loginFaceBook("10001", "another-token", wrong);
        assertEquals("unauthorized", wrong.await().error.getCode());
        assertNull(AccountApi.getCurrentAccount());
    }

    private static void deleteAccount(Account account) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Servers.API_URL + "accounts/" + account.getId()).openConnection();
        c.setRequestMethod("DELETE");
        // The header comes from Account.getBearerToken, which is why this runs before logout;
        // status 204 means the account was removed.
        c.setRequestProperty("Authorization", Account.getBearerToken());
        assertEquals(204, c.getResponseCode());
    }

    @Test
    public void createListAndDeleteASite() {
        TestAccounts.register(email);
        Site2 created = TestAccounts.createSite("Beach house");
        assertEquals("Beach house", created.getName());

        Await<List<Site2>> sites = new Await<List<Site2>>() {
            // Await keeps only its first answer, so an empty list, such as one sent before the new
            // site is seen, is skipped instead of ending the wait.
            @Override public void onValueChange(List<Site2> value) { if (!value.isEmpty()) super.onValueChange(value); }
        };
        ListenerBundle bundle = new ListenerBundle.ListenerBundleBuilder().putSitesListener(sites).build();
        JalvaLixManager.addListeners(bundle);
        assertEquals(created.getId(), sites.get().get(0).getId());
        JalvaLixManager.removeListeners(bundle);

        Await<Void> deleted = new Await<>();
        JalvaLixManager.delete(created, deleted);
        deleted.get();
        // Once the delete succeeds, the manager no longer finds the site by its id.
        assertNull(JalvaLixManager.lookupSite(created.getId()));
    }
}
