/*
 * Shows the account settings screen: it loads the account email when created, lets the user change
 * it through EdittextActivity, and offers change-password, legal, logout and delete-account
 * actions. Navigation and the busy indicator go through the host interface, reached via the
 * inherited listener field. The email is cached in a field so a fetch that finishes before the
 * view exists is still shown once onViewCreated runs, and so a failed change can put the previous
 * value back. A successful account deletion ends in the same logout path as the logout button.
 */
package com.jalvalix.stackandroidapp.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.AccountApi;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.stackandroidapp.AccountService;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.EdittextActivity;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.view.ItemView;

public class AccountSettingsFragment extends ListenerFragment<AccountSettingsFragment.AccountSettingsHost> {

    /**
     * Request code passed to startActivityForResult in onEmailClick and matched in
     * onActivityResult to pick out the email editor's result.
     */
    private static final int REQUEST_EMAIL = 345;

    @BindView(R.id.settings_account_email)
    ItemView emailView;

    /**
     * Last known email, null until fetchEmail returns; kept on the fragment rather than the view
     * so onViewCreated can show it even if the fetch finished before inflation.
     */
    private String email;

    /**
     * Callbacks the hosting component must implement; the fragment calls them through listener for
     * navigation and to toggle the busy state around logout and deletion.
     */
    public interface AccountSettingsHost {
        void navigateToLegal();

        void setBusy2(boolean isBusy);

        void navigateToChangePassword();

        void navigateToLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch starts in onCreate, before any view exists; the result goes through setEmail,
        // which stores it and updates the row only if it is already bound.
        AccountService.getInstance().fetchEmail(new FailureReportingCallback(R.string.error_account_settings_s) {
            @Override
            public void onSuccess(Object o) {
                onEmailLoaded((String) o);
            }

            public void onEmailLoaded(String result) {
                setEmail(result);
            }
        });
    }

    /**
     * emailView is null before binding and after unbind, so the null check lets asynchronous
     * callbacks call this at any point in the lifecycle.
     */
    private void setEmail(String email) {
        this.email = email;
        if (emailView != null) {
            emailView.setActionText(email);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_account_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows whatever email is cached so far; if the fetch is still pending this is null and
        // setEmail fills the row in later.
        emailView.setActionText(email);
    }

    @OnClick(R.id.settings_account_email)
    public void onEmailClick() {
        // The extras preset the editor with a title, a hint, the current email as starting text
        // and a flag asking it to require an email address; the edited value comes back under
        // extra_text_submitted.
        Intent intent = new Intent(getContext(), EdittextActivity.class);

        intent.putExtra("extra_title", getString(R.string.settings_account_email_title));
        intent.putExtra("extra_text_hint", getString(R.string.settings_account_email_hint));
        intent.putExtra("extra_starting_text", email);
        intent.putExtra("extra_require_email", true);

        startActivityForResult(intent, REQUEST_EMAIL);
    }

    @OnClick(R.id.settings_account_password)
    public void onChangePasswordClick() {
        listener.navigateToChangePassword();
    }

    @OnClick(R.id.settings_account_legal)
    public void onLegalClick() {
        listener.navigateToLegal();
    }

    @OnClick(R.id.settings_account_logout)
    public void onLogoutClick() {
        // Logout runs only after the user confirms in this dialog.
        new ConfirmDialogBuilder(getContext())
                .withMessage(R.string.dialog_logout_account_t)
                .withPositiveText(R.string.dialog_logout_account_yes)
                .withNegativeText(R.string.dialog_cancel)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logout();
                    }
                })
                .build()
                .show();
    }

    @OnClick(R.id.settings_account_delete)
    public void onDeleteClick() {
        // Deletion runs only after the user confirms in this dialog.
        new ConfirmDialogBuilder(getContext())
                .withMessage(R.string.dialog_delete_account_t)
                .withPositiveText(R.string.dialog_yes)
                .withNegativeText(R.string.dialog_cancel)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteAccount();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for REQUEST_EMAIL is handled here; any other result, including a
        // cancelled edit, goes to the superclass.
        if (requestCode == REQUEST_EMAIL && resultCode == Activity.RESULT_OK) {
            String email = data.getStringExtra("extra_text_submitted");
            // updateEmail must run before setEmail, because it captures the current email as
            // previousEmail for rollback. The new value is then shown at once, before the request
            // completes.
            updateEmail(email);
            setEmail(email);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateEmail(String email) {
        // Captured before the request starts; by the time a callback runs, this.email already
        // holds the new value set right after this call.
        final String previousEmail = this.email;
        AccountService.getInstance().changeEmail(email, new FailureReportingCallback(R.string.error_update_email_s) {
            @Override
            public void onSuccess(Object o) {
                onEmailChanged((Void) o);
            }

            public void onEmailChanged(Void result) {
                // On success a non-cancelable dialog is shown; the row keeps the new email already
                // set by onActivityResult.
                new ConfirmDialogBuilder(getContext())
                        .withTitle(R.string.dialog_almost_done)
                        .withMessage(R.string.dialog_update_email_m)
                        .withCancelable(false)
                        .build()
                        .show();
            }

            @Override
            public void onFailure(ApiError error) {
                // The row reverts to previousEmail on every failure; an email_in_use code gets a
                // dedicated dialog, any other code falls back to the superclass handling.
                boolean isEmailInUse = "email_in_use".equals(error.getCode());
                setEmail(previousEmail);

                if (isEmailInUse) {
                    DialogHelper.showEmailInUseDialog(getContext());
                } else {
                    super.onFailure(error);
                }
            }
        });
    }

    private void deleteAccount() {
        // Busy is set before the request and cleared here only on failure; on success logout()
        // takes over and clears it in finishLogout.
        listener.setBusy2(true);
        AccountService.getInstance().deleteAccount(
                new FailureReportingCallback(R.string.error_delete_account_s) {
                    @Override
                    public void onSuccess(Object o) {
                        onAccountDeleted((Void) o);
                    }

                    public void onAccountDeleted(Void result) {
                        logout();
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        listener.setBusy2(false);
                        super.onFailure(error);
                    }
                });
    }

    /**
     * Shared by the logout button and a successful deletion: it sets busy, calls
     * AccountApi.logout, and whichever callback fires clears busy and navigates to login.
     */
    private void logout() {
        listener.setBusy2(true);
        AccountApi.logout(new Callback() {
            @Override
            public void onSuccess(Object o) {
                onLoggedOut((Void) o);
            }

            public void onLoggedOut(Void aVoid) {
                finishLogout();
            }

            @Override
            public void onFailure(ApiError error) {
                finishLogout();
            }

            // Logging out locally proceeds whether or not the server call succeeded.
            private void finishLogout() {
                listener.setBusy2(false);
                listener.navigateToLogin();
            }
        });
    }
}
