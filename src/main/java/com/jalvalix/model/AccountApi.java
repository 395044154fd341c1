package com.jalvalix.model;

import android.content.Context;

import com.firebase.client.Firebase;
import com.firebase.client.annotations.Nullable;

/**
 * Entry point of the SDK for the account: set up, endpoints, log in, sign up and log out; and the
 * shared Firebase and Retrofit clients that the managers use.
 */
public final class AccountApi {

    private static Context applicationContext;
    private static AuthInfo authInfo;
    private static Firebase firebase;
    private static retrofit2.Retrofit retrofit;

    private AccountApi() {
    }

    /**
     * Must be called once, before any other call, with the application's context.
     */
    public static void initialize(Context context, @Nullable AuthInfo authInfo) {
        applicationContext = context.getApplicationContext();
        AccountApi.authInfo = authInfo;
        Firebase.setAndroidContext(applicationContext);
    }

    /**
     * Points the SDK at another REST server and Firebase database. The clients are built anew on
     * their next use, and the managers with them.
     */
    public static void setBaseUrls(String apiUrl, String firebaseUrl) {
        Database.saveEndpoints(apiUrl, firebaseUrl);
        firebase = null;
        retrofit = null;
        resetManagers();
    }

    public static String getLibraryBaseUrl() {
        return Database.getCurrentApiUrl();
    }

    public static String getDatabaseBaseUrl() {
        return Database.getCurrentDatabaseUrl();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Firebase getFirebase() {
        if (firebase == null) {
            firebase = new SyncedFirebase(getDatabaseBaseUrl());
        }
        return firebase;
    }

    public static retrofit2.Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = RetrofitHelper.createRxJavaCompat(applicationContext, getLibraryBaseUrl());
        }
        return retrofit;
    }

    @Nullable
    public static Account getCurrentAccount() {
        return Database.getAccount();
    }

    /**
     * True while an account is saved and the Firebase session it signed in is alive.
     */
    public static boolean isLoggedIn() {
        return getCurrentAccount() != null && getFirebase().getAuth() != null;
    }

    public static void login(String email, String password, Callback<Account> callback) {
        LoginManager.getInstance().login(email, password, callback);
    }

    public static void loginFaceBook(String userId, String accessToken, Callback<Account> callback) {
        LoginManager.getInstance().loginFacebook(userId, accessToken, callback);
    }

    public static void register(String email, String password, String firstName, String lastName,
                                Callback<Account> callback) {
        LoginManager.getInstance().register(email, password, firstName, lastName, callback);
    }

    public static void logout(Callback<Void> callback) {
        LoginManager.getInstance().logout(callback);
    }

    /**
     * Ends the Firebase session and forgets the account and its cached data; the endpoints stay.
     */
    public static void reset() {
        unAuth();
        String apiUrl = getLibraryBaseUrl();
        String firebaseUrl = getDatabaseBaseUrl();
        Database.delete();
        Database.saveEndpoints(apiUrl, firebaseUrl);
        resetManagers();
    }

    /**
     * Ends the Firebase session only; the account stays saved.
     */
    public static void unAuth() {
        getFirebase().unauth();
    }

    private static void resetManagers() {
        AccountManager.reset();
        AlarmManager.reset();
        BulbManager.reset();
        FixtureManager.reset();
        HubCommissionManager.reset();
        HubCommissioner.reset();
        HubRepository.reset();
        JalvaLixManager.reset();
        LightSwitchManager.reset();
        LoginManager.reset();
        NestManager.reset();
        NotificationManager2.reset();
        OccupancyManager.reset();
        OfflineManager.reset();
        PermissionManager.reset();
        ScheduleManager.reset();
        SiteManager.reset();
        StrobeManager.reset();
        ZoneRepository.reset();
    }
}
