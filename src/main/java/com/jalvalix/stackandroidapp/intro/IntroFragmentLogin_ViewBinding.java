/*
 * Connects an IntroFragmentLogin to the views of a layout. The constructor looks up each required
 * view by id, stores most of them in the target's fields, and attaches listeners that pass long
 * clicks and clicks on to the target's methods. Each view that gets a listener is also kept in a
 * field of this object, so that unbind can detach the listener later. unbind must run at most once
 * and only after the constructor; a second call throws, and after it runs the target's view fields
 * are null again.
 */
package com.jalvalix.stackandroidapp.intro;

import android.view.View;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.LoadingButton;

public class IntroFragmentLogin_ViewBinding<T extends IntroFragmentLogin> implements Unbinder {
    /**
     * Held until unbind, which treats a null value as a sign that it has already run.
     */
    protected T target;

    /**
     * The view fields below keep every view that got a listener. The sign-up and forgot-password
     * views are not stored on the target at all, and unbind needs each of these views to remove
     * its listener.
     */
    private View viewBackgroundSwitcher;

    private View viewSignIn;

    private View viewLoginFacebook;

    private View viewSignUp;

    private View viewForgotPassword;

    public IntroFragmentLogin_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the
        // id is missing from source or the view has another type. A layout change that drops or
        // retypes one of these ids therefore fails here, not later.
        target.editPassword = finder.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
        target.editEmail = finder.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditText.class);
        View view;
        // This view is both a field and a long-click source, so it is looked up once as a plain
        // View and cast separately.
        view = finder.findRequiredView(source, R.id.background_switcher, "field 'backgroundSwitcher' and method 'onHomeLongClick'");
        target.backgroundSwitcher = finder.castView(view, R.id.background_switcher, "field 'backgroundSwitcher'", ViewSwitcher.class);
        viewBackgroundSwitcher = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                // The returned value tells the view whether the long click was consumed; when it
                // is false, the view's normal long-press handling goes on.
                return target.onHomeLongClick();
            }
        });
        view = finder.findRequiredView(source, R.id.sign_in, "field 'signInLoadingButton' and method 'signIn'");
        target.signInLoadingButton = finder.castView(view, R.id.sign_in, "field 'signInLoadingButton'", LoadingButton.class);
        viewSignIn = view;
        // The debouncing listener drops a click that follows another too quickly, so a double tap
        // does not call signIn twice.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signIn();
            }
        });
        view = finder.findRequiredView(source, R.id.login_facebook, "field 'facebookLoadingButton' and method 'loginFacebook'");
        target.facebookLoadingButton = finder.castView(view, R.id.login_facebook, "field 'facebookLoadingButton'", LoadingButton.class);
        viewLoginFacebook = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginFacebook();
            }
        });
        // Bound only as a field with no listener, so it needs no saved view for unbind.
        target.disableView = finder.findRequiredView(source, R.id.content, "field 'disableView'");
        // Bound only for its click, so the view is not stored on the target; viewSignUp is the one
        // reference unbind can use.
        view = finder.findRequiredView(source, R.id.sign_up, "method 'signUp'");
        viewSignUp = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signUp();
            }
        });
        view = finder.findRequiredView(source, R.id.forgot_password, "method 'forgotPassword'");
        viewForgotPassword = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.forgotPassword();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, and the saved views are already null too.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.editPassword = null;
        target.editEmail = null;
        target.backgroundSwitcher = null;
        target.signInLoadingButton = null;
        target.facebookLoadingButton = null;
        target.disableView = null;

        // The listeners are anonymous classes that capture target, so clearing them stops the
        // views from keeping the fragment reachable after unbind.
        viewBackgroundSwitcher.setOnLongClickListener(null);
        viewBackgroundSwitcher = null;
        viewSignIn.setOnClickListener(null);
        viewSignIn = null;
        viewLoginFacebook.setOnClickListener(null);
        viewLoginFacebook = null;
        viewSignUp.setOnClickListener(null);
        viewSignUp = null;
        viewForgotPassword.setOnClickListener(null);
        viewForgotPassword = null;

        // Cleared last so that any later call is caught by the check above.
        this.target = null;
    }
}
