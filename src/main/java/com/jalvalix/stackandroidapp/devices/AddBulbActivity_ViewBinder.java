/*
 * Creates an AddBulbActivity_ViewBinding for the target, which does all view lookups and click
 * wiring.
 */
package com.jalvalix.stackandroidapp.devices;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddBulbActivity_ViewBinder implements ViewBinder<AddBulbActivity> {
  @Override
  public Unbinder bind(final Finder finder,
      final AddBulbActivity target, Object source) {
    return new AddBulbActivity_ViewBinding<>(target, finder, source);
  }
}
