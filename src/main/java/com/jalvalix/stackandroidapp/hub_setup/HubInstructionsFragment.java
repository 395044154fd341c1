/*
 * Shows the first setup screen, with a connect button and an options-menu skip action. Tapping
 * connect reads the Wi-Fi radio state through WifiManager. It then either asks the host to start
 * connecting or shows a dialog saying Wi-Fi is required. The skip action opens a confirmation
 * dialog, and only its negative button asks the host to skip setup.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class HubInstructionsFragment
    extends ListenerFragment<HubInstructionsFragment.HubInstructionsListener> {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is not called and the skip item from menu_hub_setup never
    // appears.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.hub_setup_instructions_fragment, container, false);
  }

  @OnClick(R.id.hub_setup_connect)
  public void onConnectHub() {
    WifiManager wifiManager =
        (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    boolean isWifiEnabled = wifiManager.isWifiEnabled();

    // Only whether the Wi-Fi radio is on is checked, not whether a network is joined.
    if (isWifiEnabled) {
      listener.startConnecting();
    } else {
      new ConfirmDialogBuilder(getContext())
          .withTitle(R.string.hub_setup_wifi_required_t)
          .withMessage(R.string.hub_setup_wifi_required_m)
          .build()
          .show();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_hub_setup, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only action_skip is consumed here; any other item goes to the default handling and its
    // result is returned.
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.action_skip:
        showSkipDialog();
        handled = true;
        break;
    }
    if (!handled) {
      return super.onOptionsItemSelected(item);
    } else {
      return handled;
    }
  }

  private void showSkipDialog() {
    // Cancel is the positive button and skipping is the negative one; only the negative listener
    // is set, so only that button calls onSkip2.
    new ConfirmDialogBuilder(getActivity())
        .withTitle(R.string.hub_setup_skip_dialog_t)
        .withMessage(R.string.hub_setup_skip_dialog_m)
        .withPositiveText(R.string.dialog_cancel)
        .withNegativeText(R.string.hub_setup_dialog_skip_setup)
        .withNegativeListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onSkip2();
          }
        })
        .build()
        .show();
  }

  interface HubInstructionsListener {
    void startConnecting();
    void onSkip2();
  }
}
