/*
 * Assigns InstructionView's title, info and icon fields from the layout by id and clears them on
 * unbind. One instance handles a single bind, followed by at most one successful unbind.
 */
package com.jalvalix.stackandroidapp.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

// Generated code from Butter Knife. Do not modify!
public class InstructionView_ViewBinding<T extends InstructionView> implements Unbinder {
  protected T target;

  public InstructionView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.instruction_title, "field 'title'", TextView.class);
    target.info = finder.findRequiredViewAsType(source, R.id.instruction_info, "field 'info'", TextView.class);
    // The icon field is bound from the instruction_number id and must be an ImageView, or the
    // lookup fails.
    target.icon = finder.findRequiredViewAsType(source, R.id.instruction_number, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.info = null;
    target.icon = null;

    this.target = null;
  }
}
