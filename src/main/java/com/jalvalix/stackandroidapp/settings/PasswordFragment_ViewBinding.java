/*
 * Assigns PasswordFragment's three password fields and their list from the layout, failing at bind
 * time if any id is missing or is not an EditText, and nulls all of them on unbind.
 */
package com.jalvalix.stackandroidapp.settings;

import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;

public class PasswordFragment_ViewBinding<T extends PasswordFragment> implements Unbinder {
  protected T target;

  public PasswordFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.editOldPassword = finder.findRequiredViewAsType(source, R.id.edit_password_old, "field 'editOldPassword'", EditText.class);
    target.editPassword = finder.findRequiredViewAsType(source, R.id.edit_password_new_1, "field 'editPassword'", EditText.class);
    target.editConfirmPassword = finder.findRequiredViewAsType(source, R.id.edit_password_new_2, "field 'editConfirmPassword'", EditText.class);
    // The same three ids are looked up again, so editTexts holds the fields assigned above in old,
    // new, confirm order.
    target.editTexts = Utils.listOf(finder.findRequiredViewAsType(source, R.id.edit_password_old, "field 'editTexts'", EditText.class), finder.findRequiredViewAsType(source, R.id.edit_password_new_1, "field 'editTexts'", EditText.class), finder.findRequiredViewAsType(source, R.id.edit_password_new_2, "field 'editTexts'", EditText.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editOldPassword = null;
    target.editPassword = null;
    target.editConfirmPassword = null;
    target.editTexts = null;

    this.target = null;
  }
}
