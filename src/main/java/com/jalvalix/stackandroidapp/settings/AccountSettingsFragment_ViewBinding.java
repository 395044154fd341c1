/*
 * Wires AccountSettingsFragment to its layout: the constructor looks up each of the five settings
 * rows by id, assigns the email row to target.emailView, and attaches a debounced click listener
 * that calls the matching handler. Each row view is kept in a field so unbind can later detach its
 * listener. findRequiredView fails if a row is missing from the layout. unbind is meant to run
 * once; it clears emailView, removes every listener and drops the target.
 */
package com.jalvalix.stackandroidapp.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.ItemView;

public class AccountSettingsFragment_ViewBinding<T extends AccountSettingsFragment> implements Unbinder {
    protected T target;

    private View emailRow;

    private View passwordRow;

    private View legalRow;

    private View logoutRow;

    private View deleteRow;

    public AccountSettingsFragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // The email row serves both as the emailView field and as a click target, so one lookup is
        // cast to ItemView and also gets a listener.
        view = finder.findRequiredView(source, R.id.settings_account_email, "field 'emailView' and method 'onEmailClick'");
        target.emailView = finder.castView(view, R.id.settings_account_email, "field 'emailView'", ItemView.class);
        emailRow = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not start
        // two editors or open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmailClick();
            }
        });
        view = finder.findRequiredView(source, R.id.settings_account_password, "method 'onChangePasswordClick'");
        passwordRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangePasswordClick();
            }
        });
        view = finder.findRequiredView(source, R.id.settings_account_legal, "method 'onLegalClick'");
        legalRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLegalClick();
            }
        });
        view = finder.findRequiredView(source, R.id.settings_account_logout, "method 'onLogoutClick'");
        logoutRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLogoutClick();
            }
        });
        view = finder.findRequiredView(source, R.id.settings_account_delete, "method 'onDeleteClick'");
        deleteRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target was set to null by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // With emailView null, AccountSettingsFragment.setEmail skips the view update for
        // callbacks that arrive after unbind.
        target.emailView = null;

        // Removing listeners before dropping the row references stops clicks from reaching a
        // fragment whose views are unbound.
        emailRow.setOnClickListener(null);
        emailRow = null;

        passwordRow.setOnClickListener(null);
        passwordRow = null;

        legalRow.setOnClickListener(null);
        legalRow = null;

        logoutRow.setOnClickListener(null);
        logoutRow = null;

        deleteRow.setOnClickListener(null);
        deleteRow = null;

        this.target = null;
    }
}
