/*
 * Looks up LoadingButton's progress bar and text label by id on construction, and clears both
 * fields on unbind; a second unbind throws.
 */
package com.jalvalix.stackandroidapp.view;

import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

// Generated code from Butter Knife. Do not modify!
public class LoadingButton_ViewBinding<T extends LoadingButton> implements Unbinder {
  protected T target;

  public LoadingButton_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails at once when its id is absent or the view has the wrong class.
    target.progress = finder.findRequiredViewAsType(source, R.id.loading_progress, "field 'progress'", ProgressBar.class);
    target.text = finder.findRequiredViewAsType(source, R.id.loading_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progress = null;
    target.text = null;

    this.target = null;
  }
}
