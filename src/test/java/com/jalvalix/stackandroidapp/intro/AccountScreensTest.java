/*
 * Tests the account flows reached from the intro, under Robolectric and against the test servers.
 * Helpers set up state outside the UI: existingAccount registers an account and logs out through
 * AccountApi, homeOfANewUser registers one and launches the app, and signInWithFacebook answers
 * the SDK's login activity by reflection. The tests drive screens by typing, tapping and
 * confirming dialogs. They check the dialog text, AccountApi's current account and the next
 * activity started. The session tests also check the backend's HTTP status codes.
 */
package com.jalvalix.stackandroidapp.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.jalvalix.Await;
import com.jalvalix.FirebaseRest;
import com.jalvalix.Screens;
import com.jalvalix.Servers;
import com.jalvalix.TestAccounts;
import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.stackandroidapp.AppStart;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.HomeActivity;
import com.jalvalix.stackandroidapp.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import static com.jalvalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the intro: pages, log in, Facebook, sign up, password reset, log out, token loss. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** The texts of the dialog on screen once one shows (null if none does). */
    static String dialogText() {
        // Waits for a dialog before reading it, so a dialog posted after the tap is still caught.
        // The outcome of the wait is not checked here.
        Await.until(() -> Screens.dialog() != null);
        return Screens.dialogText();
    }

    /**
     * Sets the text directly, with no focus or key events, so any text watchers still see the
     * change.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The start, skipped to the login page. */
    static IntroActivity loginPage() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The empty loop above drains starts recorded earlier, so the next started activity found
        // belongs to this launch.
        IntroActivity intro = (IntroActivity) AppStart.launch();
        // On a repeat launch the pager already sits on the login page and skip is hidden, so the
        // tap is conditional.
        if (intro.findViewById(R.id.intro_skip).isShown()) tap(intro.findViewById(R.id.intro_skip));
        return intro;
    }

    /** An account made (with a site when one is named) and logged out again, through the data layer. */
    static String existingAccount(String site) {
        // Reset on every call, since a test may have pointed the API at an unreachable port.
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        String email = TestAccounts.newEmail();
        TestAccounts.register(email);
        if (site != null) TestAccounts.createSite(site);
        // Logging out leaves the account on the server. The anonymous Await passes itself to
        // logout as the callback, and get blocks until it completes.
        new Await<Void>() {{ AccountApi.logout(this); }}.get();
        return email;
    }

    /**
     * The Facebook sign-in stand-in: answers the SDK's login activity, which the screen started, with
     * an access token of a user of stubs/server/data/facebook.json, as the Facebook service would.
     */
    static void signInWithFacebook(Activity screen, String userId, String token) throws Exception {
        // Takes the started-for-result intent, which must be the SDK's login activity, so the
        // reply can be delivered under that same intent.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        // getPendingLoginRequest and LoginClient$Result.createTokenResult are non-public SDK
        // members. If either is renamed, the reflective lookup throws, NoSuchMethodException for a
        // method or ClassNotFoundException for the class.
        Method pending = LoginManager.class.getDeclaredMethod("getPendingLoginRequest");
        pending.setAccessible(true);
        Object request = pending.invoke(LoginManager.getInstance());
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // The token grants only the email permission. The four nulls leave the declined
        // permissions, source and dates unset.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Collections.singleton("email"), null, null, null, null);
        // Delivers RESULT_OK with the built result under the key this extra uses, so the screen's
        // login callback receives the token.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken)));
        // Idling the main looper runs the screen's login callback before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status of a backend call made with the account's token. */
    static int withToken(String method, String path, String bearer) throws Exception {
        // The path is appended to API_URL as is, so it has no leading slash. The bearer argument
        // is the whole header value.
        HttpURLConnection c = (HttpURLConnection) new URL(Servers.API_URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", bearer);
        // getResponseCode sends the request and returns only the status. No body is read.
        return c.getResponseCode();
    }

    @Test
    public void browseTheIntroAndSkipToLoginWhereAReturningUserStarts() {
        IntroActivity intro = (IntroActivity) AppStart.launch();
        ViewPager pager = intro.findViewById(R.id.container);
        assertTrue(AppStart.visibleTexts(pager).contains("Welcome"));
        // Page 2 holds the "Sleep and wake up" text, and idling lets the pager settle on it.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.visibleTexts(pager).contains("Sleep and wake up"));

        tap(intro.findViewById(R.id.intro_skip));
        // Skip jumps to page 5, the login page, where sign in shows and skip hides.
        assertEquals(5, pager.getCurrentItem());
        assertTrue(intro.findViewById(R.id.sign_in).isShown());
        assertFalse(intro.findViewById(R.id.intro_skip).isShown());

        IntroActivity again = (IntroActivity) AppStart.launch();
        // A fresh launch opens on page 5 again, so the skip is remembered across launches.
        assertEquals(5, ((ViewPager) again.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void logInWithEmailAndPasswordLandsOnHome() {
        String email = existingAccount("Lake house");
        IntroActivity intro = loginPage();
        type(intro, R.id.edit_email, email);
        type(intro, R.id.edit_password, "wrong-password");
        tap(intro.findViewById(R.id.sign_in));
        // The dialog text is the title, message and button joined by spaces. After a failed login
        // no current account is set.
        assertEquals("Login failed The email or password is incorrect. OK", dialogText());
        assertNull(AccountApi.getCurrentAccount());
        dialogYes();

        // an empty field goes to the server as typed, which refuses it the same way
        type(intro, R.id.edit_password, "");
        tap(intro.findViewById(R.id.sign_in));
        assertEquals("Login failed The email or password is incorrect. OK", dialogText());
        dialogYes();

        type(intro, R.id.edit_password, TestAccounts.PASSWORD);
        tap(intro.findViewById(R.id.sign_in));
        assertTrue(Await.until(intro::isFinishing));
        assertTrue(AccountApi.isLoggedIn());
        // The home screen is built only after the intro finishes, from the intent it started.
        HomeActivity home = startNext(intro, HomeActivity.class);
        // Home shows the site name once the account's sites load.
        assertTrue(Await.until(() -> AppStart.visibleTexts(home.getWindow().getDecorView()).contains("Lake house")));
    }

    @Test
    public void logInWithFacebookRegistersTheUserAndLandsOnHome() throws Exception {
        IntroActivity intro = loginPage();
        tap(intro.findViewById(R.id.login_facebook));
        signInWithFacebook(intro, "10001", "fb-token-10001");
        assertTrue(Await.until(intro::isFinishing));
        Account account = AccountApi.getCurrentAccount();
        assertTrue(AccountApi.isLoggedIn());
        // A first Facebook login creates the account's Firebase node, including moods.
        assertTrue(FirebaseRest.get("accounts/" + account.getId()).getAsJsonObject().has("moods"));
        assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookUserWhoseEmailHasAnAccountIsToldSo() throws Exception {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        Await<Account> registered = new Await<>();
        AccountApi.register("finn.face@example.com", TestAccounts.PASSWORD, "Finn", "Face", registered);
        // Registration fails if an earlier run already made this email. Either way the account
        // exists, and logging out follows only a success, when the user is logged in.
        if (registered.await().error == null) new Await<Void>() {{ AccountApi.logout(this); }}.get();

        IntroActivity intro = loginPage();
        tap(intro.findViewById(R.id.login_facebook));
        signInWithFacebook(intro, "10002", "fb-token-10002");
        assertEquals("An account with this email already exists. Log in with your email and password. OK", dialogText());
        assertNull(AccountApi.getCurrentAccount());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void signUpChecksTheFormAndLandsOnHome() {
        String taken = existingAccount(null);
        IntroActivity intro = loginPage();
        // An email without an @ is carried over to the sign-up form.
        type(intro, R.id.edit_email, "ann.example.com");
        tap(intro.findViewById(R.id.sign_up));
        SignUpActivity signUp = startNext(intro, SignUpActivity.class);
        assertEquals("ann.example.com", ((EditText) signUp.findViewById(R.id.edit_email)).getText().toString());
        type(signUp, R.id.edit_first_name, "Ann");
        type(signUp, R.id.edit_last_name, "Lee");
        type(signUp, R.id.edit_password, "secret1");
        type(signUp, R.id.edit_password_confirm, "secret2");
        tap(signUp.findViewById(R.id.sign_up));
        // With both the email and the passwords wrong, the email error shows first. Checks then
        // run in order: matching passwords, a length of at least 6 ("short" has 5), and the
        // server's email in use.
        assertEquals("Invalid email Please enter a valid email address. OK", dialogText());
        dialogYes();
        type(signUp, R.id.edit_email, taken);
        tap(signUp.findViewById(R.id.sign_up));
        assertEquals("Passwords do not match Please enter the same password twice. OK", dialogText());
        dialogYes();
        type(signUp, R.id.edit_password, "short");
        type(signUp, R.id.edit_password_confirm, "short");
        tap(signUp.findViewById(R.id.sign_up));
        assertEquals("Password too short Passwords need at least 6 characters. OK", dialogText());
        dialogYes();
        type(signUp, R.id.edit_password, "secret1");
        type(signUp, R.id.edit_password_confirm, "secret1");
        tap(signUp.findViewById(R.id.sign_up));
        assertEquals("Email in use An account with this email already exists. OK", dialogText());
        dialogYes();

        type(signUp, R.id.edit_email, TestAccounts.newEmail());
        tap(signUp.findViewById(R.id.sign_up));
        // A fresh address passes every check, and sign-up finishes on home.
        assertTrue(Await.until(signUp::isFinishing));
        Account account = AccountApi.getCurrentAccount();
        assertTrue(AccountApi.isLoggedIn());
        assertTrue(FirebaseRest.get("accounts/" + account.getId()).getAsJsonObject().has("moods"));
        assertEquals(HomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyLinksOpen() {
        IntroActivity intro = loginPage();
        tap(intro.findViewById(R.id.sign_up));
        SignUpActivity signUp = startNext(intro, SignUpActivity.class);
        TextView disclaimer = signUp.findViewById(R.id.disclaimer);
        Spanned text = (Spanned) disclaimer.getText();
        String[][] links = {{"Terms of Service", "https://smartbulb.example/terms"},
                {"Privacy Policy", "https://smartbulb.example/privacy"}};
        for (String[] link : links) {
            // Finds each link by its visible text and clicks the span covering its first
            // character.
            int at = text.toString().indexOf(link[0]);
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(disclaimer);
            assertEquals(link[1], shadowOf(signUp).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void requestAPasswordResetEmail() throws Exception {
        String email = existingAccount(null);
        IntroActivity intro = loginPage();
        type(intro, R.id.edit_email, email);
        tap(intro.findViewById(R.id.forgot_password));
        PasswordActivity reset = startNext(intro, PasswordActivity.class);
        tap(reset.findViewById(R.id.reset_password));
        assertEquals("Email sent Check your inbox for a link to reset your password. OK", dialogText());
        dialogYes();
        // Confirming the sent dialog closes the reset screen.
        assertTrue(reset.isFinishing());

        // a Facebook account has no password to reset
        new Await<Account>() {{ AccountApi.loginFaceBook("10001", "fb-token-10001", this); }}.get();
        new Await<Void>() {{ AccountApi.logout(this); }}.get();
        intro = loginPage();
        type(intro, R.id.edit_email, "fay.book@example.com");
        tap(intro.findViewById(R.id.forgot_password));
        reset = startNext(intro, PasswordActivity.class);
        tap(reset.findViewById(R.id.reset_password));
        // For this account, the reset is refused with the Facebook explanation.
        assertEquals("Facebook account This account logs in with Facebook, so it has no password to reset. OK", dialogText());
    }

    /** A user of a site, logged in through the data layer, at the start. */
    static HomeActivity homeOfANewUser() {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        TestAccounts.register(TestAccounts.newEmail());
        TestAccounts.createSite("Lake house");
        HomeActivity home = (HomeActivity) AppStart.launch();
        // Home is ready once the site name shows.
        assertTrue(Await.until(() -> AppStart.visibleTexts(home.getWindow().getDecorView()).contains("Lake house")));
        return home;
    }

    @Test
    public void logOutFromSettingsBackToTheIntro() throws Exception {
        HomeActivity home = homeOfANewUser();
        Account account = AccountApi.getCurrentAccount();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        tap(home.findViewById(R.id.drawer_settings));
        SettingsActivity settings = startNext(home, SettingsActivity.class);
        tap(settings.findViewById(R.id.settings_account_settings));
        tap(settings.findViewById(R.id.settings_account_logout));
        // The confirm dialog lists Cancel and Log out, and dialogYes takes Log out.
        assertEquals("Log out of your account? Cancel Log out", dialogText());
        dialogYes();
        assertTrue(Await.until(settings::isFinishing));
        IntroActivity intro = startNext(settings, IntroActivity.class);
        assertTrue(intro.findViewById(R.id.container).isShown());
        assertNull(AccountApi.getCurrentAccount());
        // Logging out clears the Firebase auth as well as AccountApi's account.
        assertNull(AccountApi.getFirebase().getAuth());
        // the session is over at the server too
        assertEquals(401, withToken("GET", "accounts/" + account.getId() + "/email", "Bearer " + account.getLibraryToken()));
    }

    @Test
    public void aSessionEndedAtTheServerShowsTheTokenDialogThenTheIntroLogsOut() throws Exception {
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        Account account = TestAccounts.register(TestAccounts.newEmail());
        TestAccounts.createSite("Lake house");
        // the session ends at the server (as on logging out elsewhere with the same token)
        assertEquals(204, withToken("DELETE", "login", "Bearer " + account.getLibraryToken()));

        HomeActivity home = (HomeActivity) AppStart.launch();
        // The ended session is caught at launch, and home shows the token dialog.
        assertEquals("Your session has ended. Please sign in again. OK", dialogText());
        dialogYes();
        IntroActivity intro = startNext(home, IntroActivity.class);
        // The logout completes asynchronously after the intro starts, so it is polled.
        assertTrue(Await.until(() -> AccountApi.getCurrentAccount() == null));
        assertNull(AccountApi.getFirebase().getAuth());
        assertTrue(intro.findViewById(R.id.container).isShown());
    }

    @Test
    public void networkErrorAndUnauthorizedGetTheirDialogs() throws Exception {
        String email = existingAccount(null);
        IntroActivity intro = loginPage();
        // the user takes a while to type (errors in the screen's first 1.5 s are not shown), and
        // meanwhile the backend goes out of reach
        Thread.sleep(1600);
        // Nothing is expected to listen on localhost port 1, so the login fails as a connection
        // error.
        JalvaLixApplication.configureBaseUrls("http://localhost:1/", Servers.FIREBASE_URL);
        type(intro, R.id.edit_email, email);
        type(intro, R.id.edit_password, TestAccounts.PASSWORD);
        tap(intro.findViewById(R.id.sign_in));
        assertEquals("No connection Could not log in. Check your internet connection and try again. OK", dialogText());
        dialogYes();
        assertNull(AccountApi.getCurrentAccount());

        // a Facebook token the server no longer accepts
        JalvaLixApplication.configureBaseUrls(Servers.API_URL, Servers.FIREBASE_URL);
        tap(intro.findViewById(R.id.login_facebook));
        signInWithFacebook(intro, "10001", "stale-token");
        assertEquals("No permission You do not have permission to log in with Facebook. OK", dialogText());
        // A rejected Facebook login leaves no current account.
        assertNull(AccountApi.getCurrentAccount());
    }
}
