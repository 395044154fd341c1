/*
 * Builds a stateless proxy screen; each of its three buttons calls one HubProxyListener method on
 * the host, for troubleshooting, opening proxy configuration or continuing.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class HubProxyFragment extends ListenerFragment<HubProxyFragment.HubProxyListener> {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.hub_setup_proxy, container, false);
  }

  /**
   * Bound to the troubleshoot button despite its name; it only forwards to onTroubleshoot.
   */
  @OnClick(R.id.hub_setup_troubleshoot)
  public void onHubSetupComplete() {
    listener.onTroubleshoot();
  }

  @OnClick(R.id.hub_setup_proxy)
  public void onConfigureProxy() {
    listener.onConfigureProxy2();
  }

  @OnClick(R.id.hub_setup_continue)
  public void onContinue() {
    listener.onContinue2();
  }

  interface HubProxyListener {
    void onTroubleshoot();
    void onConfigureProxy2();
    void onContinue2();
  }
}
