/*
 * Shows a proxy help screen with two toggle buttons above a ViewSwitcher, where the activated
 * button marks which of the switcher's two children is visible. It starts with the proxy button
 * active and an up arrow in the toolbar.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.R;

public class HubProxyActivity extends CustomToolbarActivity {
  @BindView(R.id.view_switcher)
  ViewSwitcher viewSwitcher;

  @BindView(R.id.hub_proxy_button)
  View proxyButton;

  @BindView(R.id.hub_url_button)
  View urlButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initialize activity layout
    setContentView(R.layout.hub_proxy_activity);
    ButterKnife.bind(this);

    // Configure toolbar
    setupToolbar();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Select the first button
    proxyButton.setActivated(true);
  }

  @OnClick({R.id.hub_proxy_button, R.id.hub_url_button})
  public void onButtonClick(View button) {
    // Clicking the active button does nothing. Otherwise showNext flips to the other child, which
    // acts as a toggle because a ViewSwitcher holds two children and exactly one button stays
    // activated.
    if (!button.isActivated()) {
      viewSwitcher.showNext();
      urlButton.setActivated(button == urlButton);
      proxyButton.setActivated(button == proxyButton);
    }
  }
}
