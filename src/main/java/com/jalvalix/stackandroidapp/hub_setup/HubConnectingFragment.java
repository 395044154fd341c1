/*
 * Runs the hub-connecting screen for the site passed in its arguments. It starts a circle timer
 * and the hub auto-commission run, stores each reported CommissionResult by host name, and decides
 * whether to report success or an error to the hosting listener. A delayed status-check task on
 * the shared Handler is the fallback error path: it is first posted 15 seconds after the view is
 * created, and it is cancelled and possibly rescheduled each time a result arrives. newInstance
 * must be used so onCreate finds the site extra. onDestroyView stops commissioning and drops
 * pending checks.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.CommissionResult;
import com.jalvalix.model.Commissioner;
import com.jalvalix.model.Listener;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.CircleTimerView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

public class HubConnectingFragment extends ListenerFragment<HubConnectingFragment.HubConnectingListener> {
  /**
   * 60000 ms; this is only used as the span of the circle timer and does not end the scan.
   */
  private static final long connectTimeout = TimeUnit.MINUTES.toMillis(1);
  /**
   * 15000 ms before the first status check, which fires only if no result cancels it sooner.
   */
  private static final long retryDelay = TimeUnit.SECONDS.toMillis(15);
  /**
   * 5000 ms before the status check when results have arrived but none is SUCCESS or ATTEMPTING.
   */
  private static final long pollInterval = TimeUnit.SECONDS.toMillis(5);

  public static HubConnectingFragment newInstance(Site2 site) {
    Bundle extras = new Bundle();
    extras.putParcelable("extra_site", site);

    HubConnectingFragment fragment = new HubConnectingFragment();
    fragment.setArguments(extras);
    return fragment;
  }

  private Site2 site;
  private Handler handler;
  private Runnable statusCheckTask;
  /**
   * Holds the latest result per host name; a repeated result for the same host replaces the
   * earlier one.
   */
  private Map<String, CommissionResult> hubStatuses;
  /**
   * Set once a hub reports SUCCESS and never cleared, so evaluateStatuses becomes a no-op and
   * onConnected fires at most once per instance.
   */
  private boolean connected;

  @BindView(R.id.timer)
  CircleTimerView timerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle extras = getArguments();
    Assert.assertTrue(extras.containsKey("extra_site"));
    site = extras.getParcelable("extra_site");

    handler = new Handler();
    // Shows the message of some FAILED hub, or the no-hubs string when none failed, e.g. when
    // nothing was reported within the first 15 seconds.
    statusCheckTask = new Runnable() {
      @Override
      public void run() {
        String errorMessage = findFailureMessage();
        if (errorMessage == null) {
          errorMessage = getString(R.string.error_hub_setup_no_hubs);
        }

        listener.showError(errorMessage);
      }
    };

    hubStatuses = new HashMap<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.hub_setup_connecting, container, false);
  }

  @Override
  public void onViewCreated(View v, Bundle icicle) {
    super.onViewCreated(v, icicle);

    // Start the circle timer
    timerView.setIntervalTime(connectTimeout);
    timerView.start();

    // Start the commission service to connect to hubs
    Commissioner.startHubAutoCommission(site, new Listener<CommissionResult>() {
      @Override
      public void onValueChange(CommissionResult CommissionResult) {
        hubStatuses.put(CommissionResult.getHostName(), CommissionResult);
        evaluateStatuses();
      }

      @Override
      public void onFailure(ApiError error) {
        listener.showError(error.getMessage());
      }
    });

    handler.postDelayed(statusCheckTask, retryDelay);
  }

  /**
   * Each result cancels the pending check and re-evaluates every stored status. For example, {a:
   * FAILED, b: ATTEMPTING} returns with no check pending, while {a: FAILED} alone schedules the
   * check 5 s later, which then shows a's error.
   */
  private void evaluateStatuses() {
    if (!connected) {
      handler.removeCallbacks(statusCheckTask);

      // Any SUCCESS status ends the scan; otherwise an ATTEMPTING status ends it after all hubs
      // are seen.
      boolean attempting = false;
      for (CommissionResult status : hubStatuses.values()) {
        CommissionResult.Status hubStatus = status.getStatus();
        if (hubStatus == CommissionResult.Status.ATTEMPTING) {
          // A hub is still attempting to connect
          attempting = true;
        } else if (hubStatus == CommissionResult.Status.SUCCESS) {
          // At least one hub has connected successfully
          connected = true;
          listener.onConnected();
          return;
        }
      }

      if (attempting) {
        return;
      }

      handler.postDelayed(statusCheckTask, pollInterval);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Stop hub auto commission service and clear remaining tasks
    Commissioner.stopHubAutoCommission();
    handler.removeCallbacks(statusCheckTask);
    hubStatuses.clear();
  }

  private String findFailureMessage() {
    for (CommissionResult status : hubStatuses.values()) {
      if (status.getStatus() == CommissionResult.Status.FAILED) {
        return status.getErrorMessage();
      }
    }

    return null;
  }

  public interface HubConnectingListener {
    void showError(String errorMessage);
    void onConnected();
  }
}
