/*
 * Fills NestActivity's pager, indicator and integrationsText fields from the view source and
 * routes debounced button clicks to onIntegrateWithNest, after the superclass binding has run.
 * Unbind nulls those fields and detaches the listener.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

import me.relex.circleindicator.CircleIndicator;

public class NestActivity_ViewBinding<T extends NestActivity> extends CustomToolbarActivity_ViewBinding<T> {
  /**
   * Kept only so that unbind can remove the listener it set.
   */
  private View integrateView;

  public NestActivity_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    target.pager = finder.findRequiredViewAsType(source, R.id.integrations_nest_pager, "field 'pager'", ViewPager.class);
    target.indicator = finder.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    View view;
    // One lookup serves both the integrationsText field and the click listener, and castView
    // checks that the view is a TextView before it is assigned.
    view = finder.findRequiredView(source, R.id.integration_nest, "field 'integrationsText' and method 'onIntegrateWithNest'");
    target.integrationsText = finder.castView(view, R.id.integration_nest, "field 'integrationsText'", TextView.class);
    integrateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIntegrateWithNest();
      }
    });
  }

  @Override
  public void unbind() {
    // Read before super.unbind so the local copy stays usable whatever the superclass does to its
    // own field.
    T target = this.target;

    super.unbind();

    target.pager = null;
    target.indicator = null;
    target.integrationsText = null;

    integrateView.setOnClickListener(null);
    integrateView = null;
  }
}
