/*
 * Fills InfiSetupFragment's four edit fields and the requiredFields list, and wires the begin
 * button to onBeginInfiCommission. unbind reverses all of it and may be called once.
 */
package com.jalvalix.stackandroidapp.infi_commission;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;

// Generated code from Butter Knife. Do not modify!
public class InfiSetupFragment_ViewBinding<T extends InfiSetupFragment> implements Unbinder {
  protected T target;

  private View viewBegin;

  public InfiSetupFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.emailEdit = finder.findRequiredViewAsType(source, R.id.infi_auto_email, "field 'emailEdit'", EditText.class);
    target.countryEdit = finder.findRequiredViewAsType(source, R.id.infi_country, "field 'countryEdit'", EditText.class);
    target.nameEdit = finder.findRequiredViewAsType(source, R.id.infi_name, "field 'nameEdit'", EditText.class);
    target.zipEdit = finder.findRequiredViewAsType(source, R.id.infi_zip, "field 'zipEdit'", EditText.class);
    view = finder.findRequiredView(source, R.id.infi_begin, "method 'onBeginInfiCommission'");
    viewBegin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBeginInfiCommission();
      }
    });
    // Looks up the same three views a second time, in annotation order country, name, zip, so the
    // list holds the same objects as countryEdit, nameEdit and zipEdit.
    target.requiredFields = Utils.listOf(new EditText[]{
            finder.findRequiredViewAsType(source, R.id.infi_country, "field 'requiredFields'", EditText.class),
            finder.findRequiredViewAsType(source, R.id.infi_name, "field 'requiredFields'", EditText.class),
            finder.findRequiredViewAsType(source, R.id.infi_zip, "field 'requiredFields'", EditText.class)});
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emailEdit = null;
    target.countryEdit = null;
    target.nameEdit = null;
    target.zipEdit = null;
    target.requiredFields = null;

    viewBegin.setOnClickListener(null);
    viewBegin = null;

    this.target = null;
  }
}
