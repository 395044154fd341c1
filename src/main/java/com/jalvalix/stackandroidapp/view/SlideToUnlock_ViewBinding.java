/*
 * Fills a SlideToUnlock's seekbar and label fields from required views in the source, and nulls
 * them again in unbind. The label must be a ShinyTextView, binding fails on a missing id, and a
 * second unbind throws.
 */
package com.jalvalix.stackandroidapp.view;

import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class SlideToUnlock_ViewBinding<T extends SlideToUnlock> implements Unbinder {
  protected T target;

  public SlideToUnlock_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.seekbar = finder.findRequiredViewAsType(source, R.id.slider_seekbar, "field 'seekbar'", SeekBar.class);
    target.label = finder.findRequiredViewAsType(source, R.id.slider_label, "field 'label'", ShinyTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.seekbar = null;
    target.label = null;

    this.target = null;
  }
}
