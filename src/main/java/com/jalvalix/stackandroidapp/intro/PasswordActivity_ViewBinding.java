/*
 * Binds a PasswordActivity's email field and reset button, and passes debounced button clicks on
 * to resetPassword. The parent binding runs first in the constructor and also runs in unbind, so
 * its views are bound before these and released along with them.
 */
package com.jalvalix.stackandroidapp.intro;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.LoadingButton;

public class PasswordActivity_ViewBinding<T extends PasswordActivity> extends CustomToolbarActivity_ViewBinding<T> {
    private View viewResetPassword;

    public PasswordActivity_ViewBinding(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.editEmail = finder.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditText.class);
        View view;
        // The reset button is both a field and the click source, so it is found once and then cast
        // to LoadingButton. A missing id or a wrong view type throws an IllegalStateException
        // naming the quoted member.
        view = finder.findRequiredView(source, R.id.reset_password, "field 'loadingButton' and method 'resetPassword'");
        target.loadingButton = finder.castView(view, R.id.reset_password, "field 'loadingButton'", LoadingButton.class);
        viewResetPassword = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetPassword();
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local before super.unbind() so the fields below can still be cleared,
        // whatever the parent does with its own reference.
        PasswordActivity target = (PasswordActivity)this.target;

        super.unbind();

        target.editEmail = null;
        target.loadingButton = null;

        viewResetPassword.setOnClickListener(null);
        viewResetPassword = null;
    }
}
