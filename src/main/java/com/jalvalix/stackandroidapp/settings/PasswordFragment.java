/*
 * Lets the user change the account password. The save action hides the keyboard and validates the
 * three fields, then sends the change through AccountService. While a request runs, loading is
 * set, which makes onCreateOptionsMenu leave out the save item, and the PasswordListener is told
 * through setLoading4. On success the listener also clears the fields.
 */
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

public class PasswordFragment extends ListenerFragment<PasswordFragment.PasswordListener> {

  interface PasswordListener {
    void setLoading4(boolean loading);

    void clearFields();
  }

  @BindView(R.id.edit_password_old)
  EditText editOldPassword;

  @BindView(R.id.edit_password_new_1)
  EditText editPassword;

  @BindView(R.id.edit_password_new_2)
  EditText editConfirmPassword;

  @BindViews({R.id.edit_password_old, R.id.edit_password_new_1, R.id.edit_password_new_2})
  List<EditText> editTexts;

  private boolean loading;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    return inflater.inflate(R.layout.settings_password_fragment, container, false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // A menu rebuilt while a request is pending offers no save item.
    if (!loading) {
      inflater.inflate(R.menu.menu_save, menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      UiUtils.hideKeyboard(editPassword);

      // The result is unused; validate submits by itself when every check passes.
      validate();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Validates the input passwords.
   *
   * @return True if valid
   */
  private boolean validate() {
    // Checks run in order and stop at the first failure: an empty field, then mismatched new
    // passwords, then length; for example, 'abc12' in both new fields passes the match check but
    // fails at 5 characters.
    if (UiUtils.reportEmptyField(getContext(), editTexts)) {
      return false;
    } else if (!TextUtils.equals(editPassword.getText(), editConfirmPassword.getText())) {
      DialogHelper.showPasswordsMismatchDialog(getContext());
      return false;
    } else if (editPassword.getText().length() < 6) {
      DialogHelper.showPasswordSecurityDialog(getContext());
      return false;
    }

    submitPasswordChange();
    return true;
  }

  private void submitPasswordChange() {
    setLoading(true);

    String oldPass = editOldPassword.getText().toString();
    // The confirm field is sent; validation has already shown it equal to the new field.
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
            // Only network errors take the generic report; every other error code is shown as the
            // invalid-password dialog.
            if ("network_error".equals(apiError.getCode())) {
              super.onFailure(apiError);
            } else {
              new ConfirmDialogBuilder(getContext())
                  .withMessage(R.string.error_settings_invalid_password_m)
                  .build()
                  .show();
            }
            // Runs on both branches, so the loading state ends after any failure too.
            setLoading(false);
          }
        });
  }

  private void setLoading(boolean newState) {
    loading = newState;
    listener.setLoading4(newState);
  }
}
