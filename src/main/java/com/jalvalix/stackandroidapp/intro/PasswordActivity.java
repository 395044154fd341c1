/*
 * Screen for requesting a password-reset email. onCreate binds the views and fills in the email
 * field from the "extra_email" extra of the intent that started it. When the reset button is
 * tapped and the text is accepted, a request goes out through AccountService. While it is pending,
 * touch is off and the button shows its loading state; both callbacks restore these before showing
 * a dialog. Success, or a failure with code "unauthorized", ends in a dialog whose positive button
 * finishes the activity. Any other failure shows an error dialog that names the address.
 */
package com.jalvalix.stackandroidapp.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.stackandroidapp.AccountService;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.view.LoadingButton;

import net.hockeyapp.android.utils.Util;

public class PasswordActivity extends CustomToolbarActivity {

    /**
     * Both fields are set by ButterKnife.bind in onCreate and are null until then.
     */
    @BindView(R.id.edit_email) EditText editEmail;
    @BindView(R.id.reset_password) LoadingButton loadingButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_activity);
        // bind must follow setContentView, because it looks up the views in the content that was
        // just set.
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra returns null when the extra is absent. setText(null) then leaves the
        // field empty, and the selection below goes to position 0.
        String initEmail = getIntent().getStringExtra("extra_email");
        editEmail.setText(initEmail);
        // Add cursor at the end of text
        editEmail.setSelection(editEmail.getText().length());
    }

    @OnClick(R.id.reset_password)
    public void resetPassword() {
        String email = editEmail.getText().toString();

        // A request is sent only when Util.isValidEmail accepts the text. Otherwise a dialog is
        // shown and nothing is sent.
        if (Util.isValidEmail(email)) {
            sendResetEmail(email);
        } else {
            DialogHelper.showEmailDialog(this);
        }
    }

    /**
     * The text is turned into a string once, so the same destination is both sent and, on failure,
     * shown in the error message.
     */
    private void sendResetEmail(final CharSequence email) {
        String destination = email.toString();
        // Turned off before the request so the user cannot edit or resend while it is in flight.
        // Each callback below turns touch back on before showing any dialog.
        setTouchEnabled(false);
        AccountService.getInstance().requestPasswordReset(destination, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                setTouchEnabled(true);
                showSuccessDialog();
            }

            @Override
            public void onFailure(ApiError error) {
                setTouchEnabled(true);

                // getCode() may be null here, e.g. when the failure's cause has no message, so
                // equals is called on the literal.
                if ("unauthorized".equals(error.getCode())) {
                    // Facebook user
                    new ConfirmDialogBuilder(PasswordActivity.this)
                            .withTitle(R.string.password_facebook_t)
                            .withMessage(R.string.password_facebook_m)
                            .withPositiveListener(new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    finish();
                                }
                            })
                            .withCancelable(false)
                            .build().show();
                } else {
                    // Every other failure code, null included, ends up here. This branch never
                    // calls finish, so the user stays on the screen with the address they entered
                    // and can try again.
                    new ConfirmDialogBuilder(PasswordActivity.this)
                            .withTitle(R.string.error_password_reset_t)
                            .withMessage(getString(R.string.error_password_reset_m_format, destination))
                            .withCancelable(false)
                            .build().show();
                }
            }
        });
    }

    /**
     * Keeps the button's spinner in step with the touch state. setTouchEnabled(false) sets loading
     * to true, and setTouchEnabled(true) sets it back to false.
     */
    @Override
    protected void setTouchEnabled(final boolean enabled) {
        super.setTouchEnabled(enabled);
        loadingButton.setLoading(!enabled);
    }

    /**
     * Marked not cancelable; its positive button finishes the activity.
     */
    private void showSuccessDialog() {
        new ConfirmDialogBuilder(this)
                .withTitle(R.string.password_success_t)
                .withMessage(R.string.password_success_m)
                .withCancelable(false)
                .withPositiveListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        finish();
                    }
                })
                .build().show();
    }

}
