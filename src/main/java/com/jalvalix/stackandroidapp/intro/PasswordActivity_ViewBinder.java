/*
 * Factory that creates a PasswordActivity_ViewBinding for an activity and a view source and
 * returns it as the Unbinder that later releases it.
 */
package com.jalvalix.stackandroidapp.intro;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PasswordActivity_ViewBinder implements ViewBinder<PasswordActivity> {
    @Override
    public Unbinder bind(Finder finder, PasswordActivity target, Object source) {
        return new PasswordActivity_ViewBinding<>(target, finder, source);
    }
}
