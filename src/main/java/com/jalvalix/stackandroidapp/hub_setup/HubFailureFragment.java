/*
 * Builds the failure screen from an error string stored in its arguments by newInstance and read
 * back in onCreate. onViewCreated puts the string in the bound info view. Each of the three
 * buttons forwards to one HubFailureListener method, so the host decides what troubleshooting,
 * retrying or skipping does.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

/**
 * Displays a message letting the user know the hub failed to connect. They
 * can troubleshoot, retry or skip the setup.
 */
public class HubFailureFragment extends ListenerFragment<HubFailureFragment.HubFailureListener> {

  public static HubFailureFragment newInstance(String errorMessage) {
    Bundle extras = new Bundle();
    extras.putString("extra_error", errorMessage);

    HubFailureFragment fragment = new HubFailureFragment();
    fragment.setArguments(extras);
    return fragment;
  }

  private String errorMessage;

  @BindView(R.id.hub_setup_info)
  TextView info;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle extras = getArguments();
    errorMessage = extras.getString("extra_error");
    // A null message, whether it was passed to newInstance or missing from the arguments, falls
    // back to the generic unknown-error string, so info always gets non-null text.
    if (errorMessage == null) {
      errorMessage = getString(R.string.error_hub_setup_unknown);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.hub_setup_failure, container, false);
  }

  @Override
  public void onViewCreated(View v, Bundle icicle) {
    super.onViewCreated(v, icicle);

    info.setText(errorMessage);
  }

  /**
   * Despite its name, this is bound to the troubleshoot button and only forwards to
   * onTroubleshoot.
   */
  @OnClick(R.id.hub_setup_troubleshoot)
  public void onHubSetupComplete() {
    listener.onTroubleshoot();
  }

  @OnClick(R.id.hub_setup_try_again)
  public void onRetry() {
    listener.startConnecting();
  }

  @OnClick(R.id.hub_setup_skip)
  public void onSkip() {
    listener.onSkip2();
  }

  /**
   * Package-private, so only hosts inside this package can implement it; HubSetupActivity does.
   */
  interface HubFailureListener {
    void onTroubleshoot();
    void startConnecting();
    void onSkip2();
  }
}
