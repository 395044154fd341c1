/*
 * Binds a SignUpActivity. After the parent binding runs, the constructor fills the single-view
 * fields, sends the sign-up button's debounced clicks to signUp and builds the editTexts list.
 * unbind first lets the parent release its part, then nulls every field set here and removes the
 * button's listener. If a required id is absent from source, or a view has the wrong type, an
 * IllegalStateException naming the quoted field is thrown during construction.
 */
package com.jalvalix.stackandroidapp.intro;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.LoadingButton;

public class SignUpActivity_ViewBinding<T extends SignUpActivity> extends CustomToolbarActivity_ViewBinding<T> {
    private View viewSignUp;

    public SignUpActivity_ViewBinding(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.editFirstName = finder.findRequiredViewAsType(source, R.id.edit_first_name, "field 'editFirstName'", EditText.class);
        target.editLastName = finder.findRequiredViewAsType(source, R.id.edit_last_name, "field 'editLastName'", EditText.class);
        target.editEmail = finder.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditText.class);
        target.editPassword = finder.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
        target.editConfirmPassword = finder.findRequiredViewAsType(source, R.id.edit_password_confirm, "field 'editConfirmPassword'", EditText.class);
        target.txtDisclaimer = finder.findRequiredViewAsType(source, R.id.disclaimer, "field 'txtDisclaimer'", TextView.class);
        View view;
        // The sign-up button is both a field and the click source, so it is found once as a View
        // and then cast to LoadingButton.
        view = finder.findRequiredView(source, R.id.sign_up, "field 'loadingButton' and method 'signUp'");
        target.loadingButton = finder.castView(view, R.id.sign_up, "field 'loadingButton'", LoadingButton.class);
        viewSignUp = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signUp();
            }
        });

        // The list is built from new lookups of the same five ids, so its items are the same view
        // objects as the single fields above. They come in this order: first name, last name,
        // email, password, confirmation.
        target.editTexts = Utils.listOf((EditText) finder.findRequiredViewAsType(source, R.id.edit_first_name, "field 'editTexts'", EditText.class), (EditText) finder.findRequiredViewAsType(source, R.id.edit_last_name, "field 'editTexts'", EditText.class), (EditText) finder.findRequiredViewAsType(source, R.id.edit_email, "field 'editTexts'", EditText.class), (EditText) finder.findRequiredViewAsType(source, R.id.edit_password, "field 'editTexts'", EditText.class), (EditText) finder.findRequiredViewAsType(source, R.id.edit_password_confirm, "field 'editTexts'", EditText.class));
    }

    @Override
    public void unbind() {
        // Read into a local before super.unbind() so the fields below can still be cleared,
        // whatever the parent does with its own reference.
        SignUpActivity target = (SignUpActivity)this.target;

        super.unbind();

        target.editFirstName = null;
        target.editLastName = null;
        target.editEmail = null;
        target.editPassword = null;
        target.editConfirmPassword = null;
        target.txtDisclaimer = null;
        target.loadingButton = null;
        target.editTexts = null;

        // The listener captures target, so removing it stops the view from holding on to the
        // activity after unbind.
        viewSignUp.setOnClickListener(null);
        viewSignUp = null;
    }
}
