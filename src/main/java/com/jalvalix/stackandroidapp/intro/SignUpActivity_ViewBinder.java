/*
 * Factory that creates a SignUpActivity_ViewBinding, whose constructor does all the view lookups,
 * and returns it as the Unbinder that later releases them.
 */
package com.jalvalix.stackandroidapp.intro;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SignUpActivity_ViewBinder implements ViewBinder<SignUpActivity> {
    @Override
    public Unbinder bind(Finder finder, SignUpActivity target, Object source) {
        return new SignUpActivity_ViewBinding<>(target, finder, source);
    }
}
