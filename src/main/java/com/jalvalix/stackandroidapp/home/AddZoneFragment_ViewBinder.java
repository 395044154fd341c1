/*
 * Creates the AddZoneFragment_ViewBinding that wires the fragment's click handler to a view found
 * in the given source, and returns it as the Unbinder.
 */
package com.jalvalix.stackandroidapp.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddZoneFragment_ViewBinder implements ViewBinder<AddZoneFragment> {
  @Override public Unbinder bind(Finder finder, AddZoneFragment target, Object source) {
    return new AddZoneFragment_ViewBinding<>(target, finder, source);
  }
}
