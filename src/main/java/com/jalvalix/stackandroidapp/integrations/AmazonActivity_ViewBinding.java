/*
 * Fills AmazonActivity's pager, indicator and support fields from the view source and routes
 * connect-button clicks to onConnectWithAlexa, after the superclass binding has run. Unbind lets
 * the superclass unbind first, then nulls those fields and detaches the click listener.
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

public class AmazonActivity_ViewBinding<T extends AmazonActivity> extends CustomToolbarActivity_ViewBinding<T> {
  /**
   * Kept only so that unbind can remove the listener it set.
   */
  private View connectView;

  public AmazonActivity_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    target.pager = finder.findRequiredViewAsType(source, R.id.integrations_amazon_pager, "field 'pager'", ViewPager.class);
    target.indicator = finder.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.support = finder.findRequiredViewAsType(source, R.id.integrations_alexa_support, "field 'support'", TextView.class);
    // The lookup fails if the view is missing; the description string names the method that needed
    // it.
    connectView = finder.findRequiredView(source, R.id.integrations_amazon_connect, "method 'onConnectWithAlexa'");
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap opens the store once.
    connectView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConnectWithAlexa();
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
    target.support = null;

    connectView.setOnClickListener(null);
    connectView = null;
  }
}
