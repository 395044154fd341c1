/*
 * Extends the toolbar activity's binding, so the base class binds its views first. It then assigns
 * the view switcher and both buttons to the activity and routes clicks from either button to
 * onButtonClick with the clicked view. The button views are also kept in private fields so that
 * unbind can detach their listeners after the activity's fields are cleared.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.view.View;
import android.widget.ViewSwitcher;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class HubProxyActivity_ViewBinding<T extends HubProxyActivity> extends CustomToolbarActivity_ViewBinding<T> {
  private View proxyButtonView;
  private View urlButtonView;

  public HubProxyActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);
    target.viewSwitcher = finder.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    // The same view serves both as the proxyButton field and as a click source, hence the combined
    // description for the required-view failure message.
    View proxyButtonLocal = finder.findRequiredView(source, R.id.hub_proxy_button, "field 'proxyButton' and method 'onButtonClick'");
    target.proxyButton = proxyButtonLocal;
    proxyButtonView = proxyButtonLocal;
    proxyButtonLocal.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onButtonClick(view);
      }
    });
    View urlButtonLocal = finder.findRequiredView(source, R.id.hub_url_button, "field 'urlButton' and method 'onButtonClick'");
    target.urlButton = urlButtonLocal;
    urlButtonView = urlButtonLocal;
    urlButtonLocal.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onButtonClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before super.unbind(), so the activity's fields can still be
    // nulled through it whatever the base unbind does with this.target.
    HubProxyActivity target = (HubProxyActivity) this.target;

    super.unbind();

    target.viewSwitcher = null;
    target.proxyButton = null;
    target.urlButton = null;

    proxyButtonView.setOnClickListener(null);
    proxyButtonView = null;
    urlButtonView.setOnClickListener(null);
    urlButtonView = null;
  }
}
