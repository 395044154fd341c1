/*
 * Shows the intro's login page and runs its sign-in flows. Email/password sign-in and Facebook
 * sign-in both switch the background, mark their button as loading and lock the host's touch
 * through setButtonLoading. They undo all three when the AccountApi call succeeds or fails while
 * listener is set, opening home first on success. Facebook results come back through
 * onActivityResult into callbackManager, which calls the callback registered in onCreate. Sign-up,
 * forgotten password and home navigation go to the hosting LoginHost. A long press on the
 * background can open an endpoint picker whose Custom option collects two URLs over two result
 * requests.
 */
package com.jalvalix.stackandroidapp.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.ApiError;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.EdittextActivity;
import com.jalvalix.stackandroidapp.Endpoints;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SelectableItemAdapter;
import com.jalvalix.stackandroidapp.SelectionDialogBuilder;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.view.LoadingButton;

import java.util.Collections;

public class IntroFragmentLogin extends ListenerFragment<IntroFragmentLogin.LoginHost> {
    @BindView(R.id.background_switcher)
    ViewSwitcher backgroundSwitcher;
    /**
     * Created in onCreate and set to null in onDetach; onActivityResult hands every result to it
     * first.
     */
    private CallbackManager callbackManager;
    @BindView(R.id.content)
    View disableView;
    @BindView(R.id.edit_email)
    EditText editEmail;
    @BindView(R.id.edit_password)
    EditText editPassword;
    @BindView(R.id.login_facebook)
    LoadingButton facebookLoadingButton;
    /**
     * Holds the API URL submitted for request 963 until the database URL arrives with request 964.
     */
    private String pendingApiUrl;
    @BindView(R.id.sign_in)
    LoadingButton signInLoadingButton;

    /**
     * Implemented by IntroActivity. setPagingEnabled receives the loading state, not an enabled
     * flag, and the activity inverts it.
     */
    interface LoginHost {
        void openHomeScreen();

        void openPasswordScreen(String email);

        void openSignUpScreen(String email);

        void setPagingEnabled(boolean loading);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.callbackManager = CallbackManager.Factory.create();
        // Facebook results reach this callback only when onActivityResult passes them to
        // callbackManager.
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                loginWithFacebook(accessToken.getUserId(), accessToken.getToken());
            }

            @Override
            public void onCancel() {
                // Cancel and error only clear the button's loading state. loginFacebook() set that
                // state directly without locking touch, so there is nothing else to undo.
                facebookLoadingButton.setLoading(false);
            }

            @Override
            public void onError(FacebookException exception) {
                facebookLoadingButton.setLoading(false);
                showFacebookError(exception);
            }
        });
    }

    private void showFacebookError(FacebookException exception) {
        new ConfirmDialogBuilder(getContext())
                .withTitle(R.string.error_unknown_t)
                .withMessage(R.string.error_facebook_m)
                .build()
                .show();
    }

    private void loginWithFacebook(String id, String token) {
        // Same order as signIn(): first the host's isSleeping() UI, then the background switch,
        // then the loading button with touch locked. The success and failure paths switch the
        // background back and unlock touch.
        hideActivityUi();
        backgroundSwitcher.showNext();
        setButtonLoading(facebookLoadingButton, true);
        AccountApi.loginFaceBook(id, token, new FailureReportingCallback<Account>(R.string.error_facebook_login_s) {
            void onLoginSuccess(Account result) {
                // Home is opened first, then the loading state and background are restored, but
                // only while listener is set.
                if (listener != null) {
                    ((LoginHost) listener).openHomeScreen();
                    setButtonLoading(facebookLoadingButton, false);
                    backgroundSwitcher.showNext();
                }
            }

            public void onSuccess(Account result) {
                onLoginSuccess(result);
            }

            @Override
            public void onFailure(ApiError error) {
                // An email_in_use code gets its own dialog. Every other error goes to
                // FailureReportingCallback, which was built with the Facebook login error string;
                // cleanup follows either way if listener is set.
                if ("email_in_use".equals(error.getCode())) {
                    new ConfirmDialogBuilder(getActivity())
                            .withMessage(R.string.alert_login_facebook_email_in_use_m)
                            .build()
                            .show();
                } else {
                    super.onFailure(error);
                }
                if (listener != null) {
                    setButtonLoading(facebookLoadingButton, false);
                    backgroundSwitcher.showNext();
                }
            }
        });
    }

    public void onDetach() {
        super.onDetach();
        this.callbackManager = null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_fragment_6, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 6 from the password field starts signIn(). Returning false leaves the
                // event to the field's default handling.
                if (actionId == 6) {
                    signIn();
                }
                return false;
            }
        });
    }

    /**
     * Both UI helpers cast the host to IntroActivity, so this fragment works only inside that
     * activity. showActivityUi applies setLayoutUi(), and hideActivityUi applies isSleeping().
     */
    private void showActivityUi() {
        ((IntroActivity) getActivity()).setLayoutUi();
    }

    private void hideActivityUi() {
        ((IntroActivity) getActivity()).isSleeping();
    }

    /**
     * Each activity started through this method first gets the host's setLayoutUi() state.
     */
    public void startActivity(Intent intent) {
        showActivityUi();
        super.startActivity(intent);
    }

    @OnClick(R.id.sign_in)
    public void signIn() {
        // Email and password are sent exactly as they are in the fields; empty values go to
        // AccountApi.login unchanged.
        hideActivityUi();
        backgroundSwitcher.showNext();
        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();
        setButtonLoading(signInLoadingButton, true);
        AccountApi.login(email, password, new FailureReportingCallback<Account>(R.string.error_login_s) {
            void onLoginSuccess(Account result) {
                if (listener != null) {
                    ((LoginHost) listener).openHomeScreen();
                    backgroundSwitcher.showNext();
                    setButtonLoading(signInLoadingButton, false);
                }
            }

            public void onSuccess(Account result) {
                onLoginSuccess(result);
            }

            public void onFailure(ApiError error) {
                // An invalid_request code shows the login error dialog, and every other code goes
                // to FailureReportingCallback built with the login error string. Then, if listener
                // is set, the background switches back and the button stops loading.
                if ("invalid_request".equals(error.getCode())) {
                    new ConfirmDialogBuilder(getContext())
                            .withTitle(R.string.error_login_t)
                            .withMessage(R.string.error_login_m)
                            .build()
                            .show();
                } else {
                    super.onFailure(error);
                }
                if (listener != null) {
                    backgroundSwitcher.showNext();
                    setButtonLoading(signInLoadingButton, false);
                }
            }
        });
    }

    /**
     * Both sign-in flows pass through here, so the loading button and the host's touch lock change
     * together. listener must be set when this runs.
     */
    private void setButtonLoading(LoadingButton button, boolean loading) {
        listener.setPagingEnabled(loading);
        button.setLoading(loading);
    }

    @OnClick(R.id.sign_up)
    public void signUp() {
        // The typed email, possibly empty, is handed to the host, which passes it on as
        // extra_email.
        String email = editEmail.getText().toString();
        listener.openSignUpScreen(email);
    }

    @OnClick(R.id.login_facebook)
    public void loginFacebook() {
        // The host's setLayoutUi() state is applied before Facebook's login screen opens, and only
        // the email read permission is requested. The button is set loading directly, so touch
        // stays enabled until loginWithFacebook locks it.
        showActivityUi();
        facebookLoadingButton.setLoading(true);
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singleton("email"));
    }

    @OnClick(R.id.forgot_password)
    public void forgotPassword() {
        String email = editEmail.getText().toString();
        listener.openPasswordScreen(email);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook results are consumed by callbackManager; only results it does not handle reach
        // the endpoint requests below.
        if (!this.callbackManager.onActivityResult(requestCode, resultCode, data)) {
            // Request 963 with result code -1 carries the custom API URL. It is stored in
            // pendingApiUrl, and a second editor opens as request 964, prefilled with the current
            // database base URL.
            if (963 == requestCode && resultCode == -1) {
                pendingApiUrl = data.getStringExtra("extra_text_submitted");
                Intent intent = new Intent(getContext(), EdittextActivity.class);
                intent.putExtra("extra_starting_text", AccountApi.getDatabaseBaseUrl());
                intent.putExtra("extra_title", "Firebase URL");
                intent.putExtra("extra_text_hint", "Firebase URL");
                startActivityForResult(intent, 964);
            } else if (964 == requestCode && resultCode == -1) {
                String firebase = data.getStringExtra("extra_text_submitted");
                JalvaLixApplication.configureBaseUrls(pendingApiUrl, firebase);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @OnLongClick(R.id.background_switcher)
    public boolean onHomeLongClick() {
        // The picker opens only when isDevelopment() is true; returning false leaves the long
        // click unconsumed.
        if (JalvaLixApplication.isDevelopment()) {
            showEndpointPicker();
        }
        return false;
    }

    private void showEndpointPicker() {
        int selectedIndex;
        // The current API base URL selects the initial item: development 0, staging 1, production
        // 2, canary 3. Anything else, such as a URL set through Custom, selects 4.
        String baseUrl = AccountApi.getLibraryBaseUrl();
        if (Endpoints.DEVELOPMENT_API_URL.equals(baseUrl)) {
            selectedIndex = 0;
        } else if (Endpoints.STAGING_API_URL.equals(baseUrl)) {
            selectedIndex = 1;
        } else if (Endpoints.PRODUCTION_API_URL.equals(baseUrl)) {
            selectedIndex = 2;
        } else if (Endpoints.CANARY_API_URL.equals(baseUrl)) {
            selectedIndex = 3;
        } else {
            selectedIndex = 4;
        }
        new SelectionDialogBuilder(getContext(),
                new String[]{"Development", "Staging", "Production", "Canary", "Custom"},
                selectedIndex,
                new SelectableItemAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        String api = null;
                        String db;
                        switch (position) {
                            case 0:
                                db = Endpoints.DEVELOPMENT_DATABASE_URL;
                                api = Endpoints.DEVELOPMENT_API_URL;
                                break;
                            case 1:
                                db = Endpoints.STAGING_DATABASE_URL;
                                api = Endpoints.STAGING_API_URL;
                                break;
                            case 2:
                                db = Endpoints.PRODUCTION_DATABASE_URL;
                                api = Endpoints.PRODUCTION_API_URL;
                                break;
                            case 3:
                                db = Endpoints.CANARY_DATABASE_URL;
                                api = Endpoints.CANARY_API_URL;
                                break;
                            // Custom leaves db null, which tells the check below to ask for URLs
                            // instead of applying a preset.
                            default:
                                // custom
                                db = null;
                                break;
                        }
                        // Picking Staging (1) applies STAGING_API_URL with STAGING_DATABASE_URL at
                        // once. Picking Custom (4) starts the API URL editor as request 963 and
                        // applies nothing yet.
                        if (db == null) {
                            Intent i = new Intent(getContext(), EdittextActivity.class);
                            i.putExtra("extra_starting_text", AccountApi.getLibraryBaseUrl());
                            i.putExtra("extra_title", "API URL");
                            i.putExtra("extra_text_hint", "API URL");
                            IntroFragmentLogin.this.startActivityForResult(i, 963);
                        } else {
                            JalvaLixApplication.configureBaseUrls(api, db);
                        }
                    }
                })
                .withTitle("Select Endpoint")
                .build()
                .show();
    }
}
