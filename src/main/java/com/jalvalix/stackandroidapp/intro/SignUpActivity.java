/*
 * Account-creation screen. onCreate binds the input fields, fills in the email from the intent's
 * "extra_email" extra, and turns two parts of the disclaimer into bold, tappable links. A tap on
 * sign-up runs the checks in signUp in a fixed order. Only when all of them pass does
 * registerAccount send the data through AccountApi, with touch off and the button in its loading
 * state. Success opens HomeActivity and closes this task's activities. An "email_in_use" failure
 * gets its own dialog, and other failures go to the parent callback.
 */
package com.jalvalix.stackandroidapp.intro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Account;
import com.jalvalix.model.AccountApi;
import com.jalvalix.model.ApiError;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.HomeActivity;
import com.jalvalix.stackandroidapp.util.AppUtils;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.LoadingButton;

import java.util.List;

import net.hockeyapp.android.utils.Util;

public class SignUpActivity extends CustomToolbarActivity {

    @BindView(R.id.edit_first_name) EditText editFirstName;
    @BindView(R.id.edit_last_name) EditText editLastName;
    @BindView(R.id.edit_email) EditText editEmail;
    @BindView(R.id.edit_password) EditText editPassword;
    @BindView(R.id.edit_password_confirm) EditText editConfirmPassword;
    /**
     * Holds the same five views as the single fields, in this order, which is also the order in
     * which reportEmptyField receives them.
     */
    @BindViews({R.id.edit_first_name, R.id.edit_last_name, R.id.edit_email,
            R.id.edit_password, R.id.edit_password_confirm}) List<EditText> editTexts;

    @BindView(R.id.disclaimer) TextView txtDisclaimer;
    @BindView(R.id.sign_up) LoadingButton loadingButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_up_activity);
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String initEmail = getIntent().getStringExtra("extra_email");
        editEmail.setText(initEmail);
        // Add cursor at the end of text
        editEmail.setSelection(editEmail.getText().length());
        // Runs after bind, because it writes to txtDisclaimer.
        setupDisclaimer();
    }

    /**
     * Both link texts must occur inside the full disclaimer, otherwise indexOf returns -1 and
     * setSpan throws for the negative start. Only the first occurrence of each gets spans.
     */
    private void setupDisclaimer() {
        String fullText = getString(R.string.sign_up_disclaimer);
        String tosText = getString(R.string.sign_up_disclaimer_tos);
        String ppText = getString(R.string.sign_up_disclaimer_pp);

        SpannableString spannable = new SpannableString(fullText);

        ClickableSpan tosClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AppUtils.openTermsOfService(SignUpActivity.this);
            }

            // Keeps the link styling from super but turns off the underline; the bold comes from
            // the separate StyleSpan.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // If tosText begins at index 10 and is 16 characters long, start is 10 and end is 26,
        // covering exactly that substring with the end exclusive.
        int start = fullText.indexOf(tosText);
        int end = start + tosText.length();
        spannable.setSpan(tosClick, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan ppClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AppUtils.openPrivacyPolicy(SignUpActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        start = fullText.indexOf(ppText);
        end = start + ppText.length();
        spannable.setSpan(ppClick, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        txtDisclaimer.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans, so
        // neither link would open.
        txtDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick(R.id.sign_up)
    public void signUp() {
        // A true result from reportEmptyField stops all the further checks.
        if (!UiUtils.reportEmptyField(this, editTexts)) {
            // Only the first failing check shows a dialog, in this order: email format, then
            // password match, then password length.
            if (!Util.isValidEmail(editEmail.getText().toString())) {
                DialogHelper.showEmailDialog(this);
            } else if (!TextUtils.equals(editPassword.getText(), editConfirmPassword.getText())) {
                DialogHelper.showPasswordsMismatchDialog(this);
            } else if (editPassword.getText().length() < 6) {
                DialogHelper.showPasswordSecurityDialog(this);
            } else {
                registerAccount();
            }
        }
    }

    private void registerAccount() {
        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();
        String firstName = editFirstName.getText().toString();
        String lastName = editLastName.getText().toString();

        // Turned off before the request so the fields cannot change and the form cannot be sent
        // again while the request is pending. Both callbacks turn touch back on first.
        setTouchEnabled(false);

        // The string resource goes to the parent callback, whose onFailure handles every failure
        // that the override below does not.
        AccountApi.register(email, password, firstName, lastName, new FailureReportingCallback<Account>(R.string.error_sign_up_s) {
            @Override
            public void onSuccess(Account result) {
                setTouchEnabled(true);

                // Started for a result before finishing, so that HomeActivity sees this activity in
                // getCallingActivity() and records the sign-up. finishAffinity then closes this
                // activity and those below it in the task.
                Intent intent = new Intent(SignUpActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(intent, 1000);

                finishAffinity();
            }

            @Override
            public void onFailure(ApiError error) {
                setTouchEnabled(true);

                // equals is called on the literal, so a null code goes to the else branch instead
                // of throwing.
                if ("email_in_use".equals(error.getCode())) {
                    DialogHelper.showEmailInUseDialog(SignUpActivity.this);
                } else {
                    super.onFailure(error);
                }
            }
        });
    }

    /**
     * Turning touch off puts the sign-up button into its loading state, and turning it back on
     * clears that state.
     */
    @Override
    protected void setTouchEnabled(final boolean enabled) {
        super.setTouchEnabled(enabled);
        loadingButton.setLoading(!enabled);
    }

}
