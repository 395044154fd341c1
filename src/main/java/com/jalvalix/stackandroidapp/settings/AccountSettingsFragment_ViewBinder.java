/*
 * Lets ButterKnife create the view binding for AccountSettingsFragment: bind constructs an
 * AccountSettingsFragment_ViewBinding for the given target and source.
 */
package com.jalvalix.stackandroidapp.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AccountSettingsFragment_ViewBinder implements ViewBinder<AccountSettingsFragment> {
  @Override public Unbinder bind(Finder finder, AccountSettingsFragment target, Object source) {
    return new AccountSettingsFragment_ViewBinding<>(target, finder, source);
  }
}
