/*
 * Fills the setup fragment's edit texts, headers, subtitle and loading button, and routes clicks
 * on the create button to createSite. The same views appear both as single fields and in the two
 * lists; for example, edit_name is both editName and editTexts[0]. unbind clears every field and
 * detaches the click listener, and it throws if called twice.
 */
package com.jalvalix.stackandroidapp.site_config;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.LoadingButton;

public class CreateSiteSetupFragment_ViewBinding<T extends CreateSiteSetupFragment> implements Unbinder {
  protected T target;

  private View createSiteButton;

  public CreateSiteSetupFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.editName = finder.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
    target.editPostal = finder.findRequiredViewAsType(source, R.id.edit_postal, "field 'editPostal'", EditText.class);
    // A single lookup serves both the loadingButton field and the click method, and the quoted
    // text names both in the error if the view is missing.
    view = finder.findRequiredView(source, R.id.create_site, "field 'loadingButton' and method 'createSite'");
    // castView checks that the found view is a LoadingButton before it is assigned.
    target.loadingButton = finder.castView(view, R.id.create_site, "field 'loadingButton'", LoadingButton.class);
    createSiteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createSite();
      }
    });
    target.nameHeader = finder.findRequiredViewAsType(source, R.id.name_header, "field 'nameHeader'", TextView.class);
    target.subtitle = finder.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    // This order fixes the list order: name first, then postal. It must match the headers list
    // below, because createSite pairs the two lists by index.
    target.editTexts = Utils.listOf(new EditText[] {
        finder.findRequiredViewAsType(source, R.id.edit_name, "field 'editTexts'", EditText.class),
        finder.findRequiredViewAsType(source, R.id.edit_postal, "field 'editTexts'", EditText.class)
    });
    // postal_header is bound only as part of this list and has no field of its own.
    target.headers = Utils.listOf(new TextView[] {
        finder.findRequiredViewAsType(source, R.id.name_header, "field 'headers'", TextView.class),
        finder.findRequiredViewAsType(source, R.id.postal_header, "field 'headers'", TextView.class)
    });
  }

  @Override
  public void unbind() {
    // Kept in a local variable so the fields can be cleared after the null check.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editName = null;
    target.editPostal = null;
    target.loadingButton = null;
    target.nameHeader = null;
    target.subtitle = null;
    target.editTexts = null;
    target.headers = null;

    // Detaching the listener drops the button's reference to the fragment, which is held through
    // the anonymous click class.
    createSiteButton.setOnClickListener(null);
    createSiteButton = null;

    this.target = null;
  }
}
