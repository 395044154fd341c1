/*
 * Fills BaseActivity's content view from R.id.content on construction and clears it on unbind;
 * unbinding twice throws IllegalStateException.
 */
package com.jalvalix.stackandroidapp;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  protected T target;

  public BaseActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.content = finder.findRequiredView(source, R.id.content, "field 'content'");
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.content = null;

    this.target = null;
  }
}
