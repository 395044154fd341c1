package com.jalvalix.stackandroidapp.site_config;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;
import butterknife.a.d_2;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.LoadingButton;

public class CreateSiteSetupFragment_ViewBinding<T extends CreateSiteSetupFragment> implements Unbinder {
  protected T target;

  private View createSiteButton;

  public CreateSiteSetupFragment_ViewBinding(final T target, b_2 finder, Object source) {
    this.target = target;

    View view;
    target.editName = finder.a(source, R.id.edit_name, "field 'editName'", EditText.class);
    target.editPostal = finder.a(source, R.id.edit_postal, "field 'editPostal'", EditText.class);
    // One view is both stored as loadingButton and given the createSite click handler.
    view = finder.a(source, R.id.create_site, "field 'loadingButton' and method 'createSite'");
    target.loadingButton = finder.a(view, R.id.create_site, "field 'loadingButton'", LoadingButton.class);
    createSiteButton = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.createSite();
      }
    });
    target.nameHeader = finder.a(source, R.id.name_header, "field 'nameHeader'", TextView.class);
    target.subtitle = finder.a(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    // The name and postal fields are bound again as a list. Their order must match headers so each
    // field gets the right hint.
    target.editTexts = d_2.a(new EditText[] {
        finder.a(source, R.id.edit_name, "field 'editTexts'", EditText.class),
        finder.a(source, R.id.edit_postal, "field 'editTexts'", EditText.class)
    });
    target.headers = d_2.a(new TextView[] {
        finder.a(source, R.id.name_header, "field 'headers'", TextView.class),
        finder.a(source, R.id.postal_header, "field 'headers'", TextView.class)
    });
  }

  @Override
  public void a() {
    T target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editName = null;
    target.editPostal = null;
    target.loadingButton = null;
    target.nameHeader = null;
    target.subtitle = null;
    target.editTexts = null;
    target.headers = null;

    // The click listener is removed so the button stops calling createSite on a fragment whose
    // fields are now null.
    createSiteButton.setOnClickListener(null);
    createSiteButton = null;

    this.target = null;
  }
}
