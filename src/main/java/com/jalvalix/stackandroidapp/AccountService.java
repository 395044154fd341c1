/*
 * Wraps account requests to a REST service behind a lazily created singleton. The request methods
 * check arguments with JUnit assertions, enqueue a Retrofit call (with a Bearer token from the
 * current account, except for password reset) and pass the outcome to a model Callback through
 * ApiCallback. Two types share the AccountApi name: com.jalvalix.model.AccountApi supplies the
 * Retrofit instance, current account and Firebase root, while the nested interface declares the
 * endpoints. fetchEmail also keeps a per-account email copy in default SharedPreferences, and
 * updateBulbDetect writes straight to Firebase.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.firebase.client.Firebase;
import com.google.gson.annotations.SerializedName;
import com.jalvalix.model.Account;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.Hub2;

import junit.framework.Assert;

public class AccountService {

    /**
     * Created lazily by getInstance without locking; reset sets it back to null so the next
     * getInstance builds a fresh service and Retrofit proxy.
     */
    private static AccountService instance;
    private final Context context;
    private final AccountApi api;

    private AccountService(Context context, retrofit2.Retrofit retrofit) {
        this.context = context;
        // Retrofit generates the implementation of the nested AccountApi endpoint interface
        // declared below, not of com.jalvalix.model.AccountApi.
        api = retrofit.create(AccountApi.class);
    }

    public static void reset() {
        instance = null;
    }

    public static AccountService getInstance() {
        if (instance == null) {
            // The Retrofit instance, and so its base URL and converters, comes from the model's
            // AccountApi.
            retrofit2.Retrofit retrofit = com.jalvalix.model.AccountApi.getRetrofit();
            // The application context is used, so the singleton holds no reference to an activity.
            Context context = JalvaLixApplication.getAppContext();
            instance = new AccountService(context, retrofit);
        }

        return instance;
    }

    public void requestPasswordReset(String email,
                                     final Callback<Void> callback) {
        // Assert throws junit.framework.AssertionFailedError on null before any request is built.
        Assert.assertNotNull(email);
        Assert.assertNotNull(callback);

        // Sent without a token: this is the only endpoint in the interface without an
        // Authorization header.
        retrofit2.Call<Void> call = api.requestPasswordReset(new PasswordResetRequest(email));
        call.enqueue(new ApiCallback.PassthroughCallback<Void>(callback));
    }

    public void changePassword(String oldPassword, String newPassword,
                               final Callback<Void> callback) {
        Assert.assertNotNull(oldPassword);
        Assert.assertNotNull(newPassword);
        Assert.assertNotNull(callback);

        Account account = com.jalvalix.model.AccountApi.getCurrentAccount();
        String token = getAuthToken();

        // The account id fills the {account_id} path segment; both passwords go in the request
        // body.
        retrofit2.Call<Void> call = api.changePassword(token, account.getId(), new PasswordChangeRequest(
                oldPassword, newPassword));
        call.enqueue(new ApiCallback.PassthroughCallback<Void>(callback));
    }

    public void changeEmail(String newEmail, final Callback<Void> callback) {
        Assert.assertNotNull(newEmail);
        Assert.assertNotNull(callback);

        Account account = com.jalvalix.model.AccountApi.getCurrentAccount();

        Assert.assertNotNull(account);
        String token = getAuthToken();

        retrofit2.Call<Void> call = api.changeEmail(token,
                account.getId(), new EmailChangeRequest(newEmail));
        call.enqueue(new ApiCallback.PassthroughCallback<Void>(callback));
    }

    /**
     * The key is pref_email plus the account id, e.g. account 42 gives pref_email42, so each
     * account on the device keeps its own cached email; apply() writes in the background.
     */
    private void saveEmail(String accountId, String email) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("pref_email" + accountId, email).apply();
    }

    /**
     * The callback gets one answer: with a cached email it gets that value, and the network reply
     * only refreshes the cache; without one it gets the network email or error.
     */
    public void fetchEmail(final Callback<String> callback) {
        Assert.assertNotNull(callback);

        Account account = com.jalvalix.model.AccountApi.getCurrentAccount();
        Assert.assertNotNull(account);
        String token = getAuthToken();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // null when no earlier fetch has saved an email for this account.
        final String email = preferences.getString("pref_email" + account.getId(), null);
        final boolean hadSavedEmail = email != null;
        if (hadSavedEmail) {
            // Posted to the main looper so the cached email reaches the callback on the main
            // thread after fetchEmail returns, not during this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(email);
                }
            });
        }

        // The request runs even on a cache hit so the stored copy can be refreshed.
        retrofit2.Call<AccountResponse> call;
        call = api.fetchAccountEmail(token, account.getId());
        call.enqueue(new ApiCallback<AccountResponse, String>(callback) {
            @Override
            protected void onSuccess(AccountResponse result) {
                String resultEmail = result.email;
                // Saved on every success, even after the cached value was delivered, so the next
                // fetchEmail returns the newer address.
                saveEmail(account.getId(), resultEmail);
                if (!hadSavedEmail) {
                    callback.onSuccess(resultEmail);
                }
            }

            @Override
            protected void onError(ApiError err) {
                // Errors are dropped once the cached email was delivered, because the callback has
                // already had its answer.
                if (!hadSavedEmail) {
                    super.onError(err);
                }
            }
        });
    }

    public void deleteAccount(Callback<Void> callback) {
        Assert.assertNotNull(callback);

        Account account = com.jalvalix.model.AccountApi.getCurrentAccount();
        Assert.assertNotNull(account);
        String token = getAuthToken();

        // On success the callback receives r.body(), which is null for a Void response.
        retrofit2.Call<Void> call = api.deleteAccount(token, account.getId());
        call.enqueue(new ApiCallback.PassthroughCallback<Void>(callback));
    }

    /**
     * registrationId is not asserted and is sent as registration_id exactly as given.
     */
    public void registerDevice(String registrationId, Callback<Void> callback) {
        Assert.assertNotNull(callback);

        Account account = com.jalvalix.model.AccountApi.getCurrentAccount();
        Assert.assertNotNull(account);
        String token = getAuthToken();
        DeviceRegistrationRequest request = new DeviceRegistrationRequest(registrationId);

        retrofit2.Call<Void> call = api.registerDevice(token, account.getId(), request);
        call.enqueue(new ApiCallback.PassthroughCallback<Void>(callback));
    }

    /**
     * Writes go straight to the Firebase tree; no completion listener is passed to setValue, so
     * the method reports no outcome.
     */
    public void updateBulbDetect(Hub2 hub, String zoneId, boolean enable) {
        String siteId = hub.getSiteId();
        String hubId = hub.getId();
        Firebase firebase = com.jalvalix.model.AccountApi.getFirebase();
        // The zone id is written only when enabling; disabling sets just the flag and leaves any
        // stored zone id in place.
        if (enable) {
            Assert.assertNotNull(zoneId);
            String zoneIdPath = String.format("/sites/%s/hubs/%s/bulb_detect_zone_id", siteId, hubId);
            firebase.child(zoneIdPath).setValue(zoneId);
        }
        // For site s1 and hub h1 this is /sites/s1/hubs/h1/bulb_detect_on.
        String enablePath = String.format("/sites/%s/hubs/%s/bulb_detect_on", siteId, hubId);
        firebase.child(enablePath).setValue(enable);
    }

    /**
     * Returns null when there is no current account, otherwise for library token abc the value
     * Bearer abc.
     */
    private String getAuthToken() {
        Account account = com.jalvalix.model.AccountApi.getCurrentAccount();
        return account == null
                ? null
                : String.format("Bearer %s", account.getLibraryToken());
    }

    /**
     * Responses for which r.isSuccessful() holds go to onSuccess with r.body(); other responses and thrown
     * failures become an ApiError passed to onError.
     */
    public static abstract class ApiCallback<T, C> implements retrofit2.Callback<T> {

        /**
         * The model callback that finally receives the result or ApiError; its type C may differ
         * from the Retrofit body type T.
         */
        protected final Callback<C> callback;

        ApiCallback(Callback<C> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(retrofit2.Call<T> c, retrofit2.Response<T> r) {
            // isSuccessful holds only for HTTP 2xx codes; a 404 or 500 goes to ApiError.from(r).
            if (r.isSuccessful()) {
                onSuccess(r.body());
            } else {
                onError(ApiError.from(r));
            }
        }

        @Override
        public void onFailure(retrofit2.Call<T> c, Throwable throwable) {
            // Network and conversion failures arrive here rather than in onResponse.
            onError(ApiError.from(throwable));
        }

        /**
         * Protected so subclasses such as the one in fetchEmail can swallow errors instead of
         * forwarding them.
         */
        protected void onError(ApiError err) {
            callback.onFailure(err);
        }

        protected abstract void onSuccess(T result);

        /**
         * Used when the body type is what the caller wants, e.g. Void for the write endpoints, so
         * the body is forwarded unchanged.
         */
        public static class PassthroughCallback<T> extends ApiCallback<T, T> {

            PassthroughCallback(Callback<T> callback) {
                super(callback);
            }

            @Override
            protected void onSuccess(T result) {
                callback.onSuccess(result);
            }
        }
    }

    /**
     * Endpoint declarations that Retrofit turns into calls; the leading slashes make each path
     * resolve against the base URL's host.
     */
    private interface AccountApi {

        @retrofit2.http.POST("/login/password/reset")
        retrofit2.Call<Void> requestPasswordReset(@retrofit2.http.Body PasswordResetRequest request);

        @retrofit2.http.DELETE("/accounts/{account_id}")
        retrofit2.Call<Void> deleteAccount(
                @retrofit2.http.Header("Authorization") String accountToken,
                @retrofit2.http.Path("account_id") String accountId);

        /**
         * Email change is a POST, while password change below is a PUT.
         */
        @retrofit2.http.POST("/accounts/{account_id}/email")
        retrofit2.Call<Void> changeEmail(
                @retrofit2.http.Header("Authorization") String accountToken,
                @retrofit2.http.Path("account_id") String accountId,
                @retrofit2.http.Body EmailChangeRequest emailChangeRequest);

        @retrofit2.http.PUT("/accounts/{account_id}/password")
        retrofit2.Call<Void> changePassword(
                @retrofit2.http.Header("Authorization") String accountToken,
                @retrofit2.http.Path("account_id") String accountId,
                @retrofit2.http.Body PasswordChangeRequest request);

        @retrofit2.http.POST("/accounts/{account_id}/devices/android")
        retrofit2.Call<Void> registerDevice(@retrofit2.http.Header("Authorization") String accountToken,
                                                @retrofit2.http.Path("account_id") String accountId, @retrofit2.http.Body DeviceRegistrationRequest request);

        @retrofit2.http.GET("/accounts/{account_id}/email")
        retrofit2.Call<AccountResponse> fetchAccountEmail(
                @retrofit2.http.Header("Authorization") String accountToken,
                @retrofit2.http.Path("account_id") String accountId);
    }

    private static class PasswordChangeRequest {
        @SerializedName("new_password")
        private final String newPassword;
        @SerializedName("old_password")
        private final String oldPassword;

        PasswordChangeRequest(String oldPassword, String newPassword) {
            this.newPassword = newPassword;
            this.oldPassword = oldPassword;
        }
    }

    private static class EmailChangeRequest {
        @SerializedName("new_email")
        private final String newEmail;

        EmailChangeRequest(String newEmail) {
            this.newEmail = newEmail;
        }
    }

    private static class PasswordResetRequest {
        @SerializedName("email")
        private final String email;

        PasswordResetRequest(String email) {
            this.email = email;
        }
    }

    /**
     * Filled by deserialization from the email key of the GET reply; it is the only field read.
     */
    private static class AccountResponse {
        @SerializedName("email")
        private String email;
    }

    private static class DeviceRegistrationRequest {
        @SerializedName("registration_id")
        final String registrationId;

        DeviceRegistrationRequest(String registrationId) {
            this.registrationId = registrationId;
        }
    }
}
