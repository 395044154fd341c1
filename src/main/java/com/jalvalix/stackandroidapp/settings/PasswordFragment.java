package com.jalvalix.stackandroidapp.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.BindViews;

import com.jalvalix.model.ApiError;
import com.jalvalix.stackandroidapp.AccountService;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.List;

/**
 * Change-password screen. The host is told about loading state and asked to clear the fields on
 * success.
 */
public class PasswordFragment extends ListenerFragment<PasswordFragment.PasswordListener> {

  interface PasswordListener {
    void setLoading4(boolean loading);

    void clearFields();
  }

  @BindView
  EditText editOldPassword;

  @BindView
  EditText editPassword;

  @BindView
  EditText editConfirmPassword;

  @BindViews
  List<EditText> editTexts;

  private boolean loading;

  @Override
  public void a(Bundle savedState) {
    super.a(savedState);
    e(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    return inflater.inflate(R.layout.settings_password_fragment, container, false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The save item is left out whenever the menu is built while a request is pending.
    if (!loading) {
      inflater.inflate(R.menu.menu_save, menu);
    }
  }

  @Override
  public boolean a(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      UiUtils.hideKeyboard(editPassword);

      validate();
      return true;
    }
    return super.a(item);
  }

  /**
   * Validates the input passwords.
   *
   * @return True if valid
   */
  private boolean validate() {
    // A true result means a field is empty, and validation stops there.
    if (UiUtils.validateNotEmpty(i(), editTexts)) {
      return false;
    } else if (!TextUtils.equals(editPassword.getText(), editConfirmPassword.getText())) {
      DialogHelper.showPasswordsMismatchDialog(i());
      return false;
    } else if (editPassword.getText().length() < 6) {
      DialogHelper.showPasswordSecurityDialog(i());
      return false;
    }

    submitPasswordChange();
    return true;
  }

  private void submitPasswordChange() {
    setLoading(true);

    String oldPass = editOldPassword.getText().toString();
    // The confirm field is read here. The mismatch check has already made it equal to
    // editPassword.
    String newPass = editConfirmPassword.getText().toString();
    AccountService.getInstance().changePassword(oldPass, newPass,
        new FailureReportingCallback<Void>(R.string.error_password_change_s) {
          @Override
          public void onSuccess(Void aVoid) {
            listener.clearFields();
            setLoading(false);
          }

          @Override
          public void onFailure(ApiError apiError) {
            // Only network_error goes through the default error reporting. Every other failure is
            // shown as an invalid-password dialog.
            if ("network_error".equals(apiError.getCode())) {
              super.onFailure(apiError);
            } else {
              new ConfirmDialogBuilder(i())
                  .withMessage(R.string.error_settings_invalid_password_m)
                  .build()
                  .show();
            }
            // Loading is cleared on both the failure paths and the success path.
            setLoading(false);
          }
        });
  }

  private void setLoading(boolean newState) {
    loading = newState;
    listener.setLoading4(newState);
  }
}
