/*
 * Signs users in and out against an account service: email login, registration, Facebook login
 * that falls back to Facebook registration, OAuth 2.0 code exchange, and logout. Login and
 * registration post a request on an io thread, then FirebaseLoginFunc signs in to Firebase with
 * the returned account's database token, saves the account and syncs site permissions before the
 * account reaches the callback on the main thread. The OAuth path needs handleAuthResponse to
 * store AuthInfo before tokens are requested. A single lazily built instance is shared until reset
 * drops it.
 */
package com.jalvalix.model;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.firebase.client.AuthData;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.Calendar;
import java.util.Date;

/** Class which handles all specified login operations. */
class LoginManager {

  private static final String TAG = "LoginManager";
  private static final String AUTH_CONTENT_TYPE = "application/x-www-form-urlencoded";
  /**
   * Filled with the Base64 form of the client id and secret joined by AUTH_ID_SECRET_FORMAT.
   */
  private static final String AUTH_HEADER_FORMAT = "Basic %s";
  /**
   * For example client id abc and secret xyz give abc:xyz.
   */
  private static final String AUTH_ID_SECRET_FORMAT = "%s:%s";

  private static LoginManager instance;

  private final retrofit2.Retrofit retrofit;
  private final LoginService stackLoginService;
  /**
   * Set by handleAuthResponse and read by getAccessAndRefreshTokens for the client id and secret.
   */
  private AuthInfo authInfo;

  private LoginManager(retrofit2.Retrofit retrofit) {
    this.retrofit = retrofit;
    this.stackLoginService = retrofit.create(LoginService.class);
  }

  /** Returns single instance to be used by the application. */
  static LoginManager getInstance() {
    // Built on first use from AccountApi's Retrofit; after reset the next call builds a fresh
    // instance.
    if (instance == null) {
      retrofit2.Retrofit retrofit = AccountApi.getRetrofit();
      instance = new LoginManager(retrofit);
    }
    return instance;
  }

  static void reset() {
    instance = null;
  }


  boolean hasAuthCode(Intent intent) {
    return hasAuthCodeHelper(intent) != null;
  }

  /**
   * Returns the "code" query parameter of the intent's data URI, or null when the intent, its URI
   * or the parameter is missing; a URI whose query holds code=xyz yields xyz.
   */
  private String hasAuthCodeHelper(Intent intent) {
    if (intent != null) {
      Uri data = intent.getData();
      if (data != null) {
        String authCode = data.getQueryParameter("code");
        if (authCode != null) {
          return authCode;
        }
      }
    }
    return null;
  }


  void handleAuthResponse(AuthInfo authInfo, Intent intent, final Callback<Account> callback) {
    // Stored first so the token exchange can read the client credentials.
    this.authInfo = authInfo;

    final String authCode = hasAuthCodeHelper(intent);
    if (authCode == null) {
      // The failure is posted to the main looper, so onFailure runs there and only after
      // handleAuthResponse has returned.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          ApiError error = new ApiError("oauth_failed", "Unable to extract OAuth 2.0 code " +
              "response from uri");
          callback.onFailure(error);
        }
      });
      return;
    }

    getAccessAndRefreshTokens(authCode, callback);
  }

  private void getAccessAndRefreshTokens(final String code, final Callback<Account> callback) {
    // Logging client builder; it is not attached to the request below.
    okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient().newBuilder();
    okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
    loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
    builder.addInterceptor(loggingInterceptor);

    // authInfo must already be set by handleAuthResponse.
    final String clientId = authInfo.getClientId();
    String basicAuthCredentials = String.format(AUTH_ID_SECRET_FORMAT, clientId,
        authInfo.getClientSecret());
    String authHeader = String.format(AUTH_HEADER_FORMAT, encode(basicAuthCredentials));
    // Runs asynchronously; only the success path is overridden here, and every other outcome is
    // left to ApiCallback with the given callback.
    retrofit.create(TokenService.class).requestAccessToken(authHeader, AUTH_CONTENT_TYPE,  code,
        clientId).enqueue(new ApiCallback<TokenResponse, Account>(callback) {
      @Override
      protected void onSuccess(TokenResponse response) {
        // The expiry is derived from now plus expires_in seconds, for example 3600 gives a time
        // one hour ahead.
        int expiresIn = response.getExpiresIn();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, expiresIn);
        Date expiresAt = calendar.getTime();
        // The account id comes from the JWT subject; no database token is set on this path.
        Account account = new Account(response.getAccountId(), response.getAccessToken(), null,
            DateUtils.fromDate(expiresAt));

        // The account is saved before the callback, so callers see it stored when success arrives.
        Database.saveAccount(account);

        callback.onSuccess(account);
      }
    });
  }

  private String encode(String str) {
    // NO_WRAP keeps the encoding on one line, since a header value must not contain line breaks.
    return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
  }

  /** Attempts to login user using specified email and password. */
  void login(String email, String password, final Callback<Account> callback) {
    Utils.managerCheck(false, email, password, callback);

    LoginRequest loginRequest = new LoginRequest(email, password);
    // The HTTP call runs on the io scheduler, the Firebase step is chained after it, and
    // CallbackSubscriber receives the result on the main thread.
    stackLoginService
        .login(loginRequest)
        .flatMap(new FirebaseLoginFunc())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new CallbackSubscriber(callback));
  }

  void loginFacebook(final String userId, final String accessToken, final Callback<Account> callback) {
    Utils.managerCheck(false, userId, accessToken, callback);
    FacebookRequest loginRequest = new FacebookRequest(userId, accessToken);
    stackLoginService
        .loginFacebook(loginRequest)
        .flatMap(new FirebaseLoginFunc())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new CallbackSubscriber<Account>(callback) {
          @Override
          public void onError(Throwable throwable) {
            ApiError error = ApiError.from(throwable);
            // The service's "invalid_request" code is taken to mean no account exists for this
            // Facebook user, so registration is tried with the same credentials; any other error
            // goes straight to the callback.
            if ("invalid_request".equals(error.getCode())) {
              registerFacebook(userId, accessToken, callback);
            } else {
              callback.onFailure(error);
            }
          }
        });
  }

  private void registerFacebook(String userId, String accessToken, final Callback<Account> callback) {
    FacebookRequest request = new FacebookRequest(userId, accessToken);
    stackLoginService
        .registerFacebook(request)
        .flatMap(new FirebaseLoginFunc())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new CallbackSubscriber(callback));
  }

  /**
   * Attempts to register a new account using specified email, password, firstName, and lastName.
   * <p/>
   * Reports success or failure through the callback.
   */
  void register(String email, String password, String firstName, String lastName,
                final Callback<Account> callback) {
    Utils.managerCheck(false, email, password, callback);
    RegisterRequest registerRequest = new RegisterRequest(email, password, firstName, lastName);
    stackLoginService
        .register(registerRequest)
        .flatMap(new FirebaseLoginFunc())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new CallbackSubscriber(callback));
  }

  void logout(final Callback<Void> callback) {
    Utils.managerCheck(true, callback);
    String bearerToken = Account.getBearerToken();
    // The server call is fire-and-forget; both outcomes are ignored.
    stackLoginService.logout(bearerToken).enqueue(new retrofit2.Callback<Void>() {
      @Override
      public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
        // Do nothing!
      }

      @Override
      public void onFailure(retrofit2.Call<Void> call, Throwable t) {
        // Do nothing!
      }
    });

    // Even if HTTP request failed, consider this successful.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        // Handler() binds to the calling thread's Looper, so logout must be called on a thread
        // that has one; local state is cleared whatever the server answered.
        AccountApi.reset();
        callback.onSuccess(null);
      }
    });
  }

  /**
   * Turns an account returned by the service into one that is also signed in to Firebase, saved
   * and permission-synced.
   */
  private static class FirebaseLoginFunc implements rx.functions.Func1<Account, rx.Observable<Account>> {
    @Override
    public rx.Observable<Account> call(final Account account) {
      // Wraps Firebase's callback sign-in in an Observable that emits one AuthData and completes,
      // or fails with the Firebase error converted to a Throwable.
      return rx.Observable.create(new rx.Observable.OnSubscribe<AuthData>() {
        @Override
        public void call(final rx.Subscriber<? super AuthData> subscriber) {
          Firebase.AuthResultHandler authResultHandler = new Firebase.AuthResultHandler() {
            @Override
            public void onAuthenticated(AuthData authData) {
              subscriber.onNext(authData);
              subscriber.onCompleted();
            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
              ApiError error = ApiError.from(firebaseError);
              subscriber.onError(error.toThrowable());
            }
          };

          // Sign-in starts only when the Observable is subscribed.
          AccountApi.getFirebase().authWithCustomToken(account.getDatabaseToken(), authResultHandler);
        }
      }).flatMap(new rx.functions.Func1<AuthData, rx.Observable<Account>>() {
        @Override
        public rx.Observable<Account> call(AuthData authData) {
          // Saving and syncing happen only after Firebase sign-in succeeds, so a Firebase failure
          // leaves no saved account.
          Database.saveAccount(account);
          SiteManager.getInstance().synchPermissions();
          return rx.Observable.just(account);
        }
      });
    }
  }

  /**
   * Gson request body; the SerializedName values are the JSON keys sent.
   */
  private static class LoginRequest {
    @com.google.gson.annotations.SerializedName("email") private final String email;
    @com.google.gson.annotations.SerializedName("password") private final String password;

    LoginRequest(String email, String password) {
      this.email = email;
      this.password = password;
    }
  }

  private static class FacebookRequest {
    @com.google.gson.annotations.SerializedName("access_token") private final String accessToken;
    @com.google.gson.annotations.SerializedName("user_id") private final String userId;

    FacebookRequest(String userId, String accessToken) {
      this.accessToken = accessToken;
      this.userId = userId;
    }
  }

  private static class RegisterRequest {

    @com.google.gson.annotations.SerializedName("email") private final String email;
    @com.google.gson.annotations.SerializedName("password") private final String password;
    @com.google.gson.annotations.SerializedName("first_name") private final String first;
    @com.google.gson.annotations.SerializedName("last_name") private final String last;

    RegisterRequest(String email, String password, String first, String last) {
      this.email = email;
      this.password = password;
      this.first = first;
      this.last = last;
    }
  }

  /**
   * Paths are resolved against the base URL of the Retrofit that created this service.
   */
  private interface LoginService {
    @retrofit2.http.POST("/login")
    rx.Observable<Account> login(@retrofit2.http.Body LoginRequest loginRequest);

    @retrofit2.http.POST("/login/facebook")
    rx.Observable<Account> loginFacebook(@retrofit2.http.Body FacebookRequest loginRequest);

    @retrofit2.http.POST("/register")
    rx.Observable<Account> register(@retrofit2.http.Body RegisterRequest registerRequest);

    @retrofit2.http.POST("/register/facebook")
    rx.Observable<Account> registerFacebook(@retrofit2.http.Body FacebookRequest loginRequest);

    @retrofit2.http.DELETE("/login")
    retrofit2.Call<Void> logout(@retrofit2.http.Header("Authorization") String bearerToken);
  }

  private interface TokenService {
    /**
     * grant_type is fixed in the path; the code and client id are added as query parameters.
     */
    @retrofit2.http.POST("/oauth2/tokens?grant_type=authorization_code")
    retrofit2.Call<TokenResponse> requestAccessToken(@retrofit2.http.Header("Authorization") String authHeader,
                                            @retrofit2.http.Header("content-type") String contentHeader,
                                            @retrofit2.http.Query("code") String authCode,
                                            @retrofit2.http.Query("client_id") String clientId);
  }

  private static class TokenResponse {
    @com.google.gson.annotations.SerializedName("access_token") private String accessToken;
    @com.google.gson.annotations.SerializedName("expires_in") private int expiresIn;
    @com.google.gson.annotations.SerializedName("token_type") private String tokenType;
    @com.google.gson.annotations.SerializedName("jwt_token") private String jwtToken;
    @com.google.gson.annotations.SerializedName("refresh_token") private String refreshToken;

    /**
     * The account id is the "sub" claim: AuthInfo extracts the JWT body, which Gson parses into
     * JwtBody.
     */
    public String getAccountId() {
      String jsonBody = AuthInfo.extractBodyFromJwtToken(jwtToken);
      return new com.google.gson.GsonBuilder().create()
          .fromJson(jsonBody, JwtBody.class)
          .getAccountId();
    }

    public String getAccessToken() {
      return accessToken;
    }

    public int getExpiresIn() {
      return expiresIn;
    }

    public String getRefreshToken() {
      return refreshToken;
    }

    public String getTokenType() {
      return tokenType;
    }

    private static class JwtBody {
      @com.google.gson.annotations.SerializedName("sub") private String accountId;

      public String getAccountId() {
        return accountId;
      }
    }
  }
}
