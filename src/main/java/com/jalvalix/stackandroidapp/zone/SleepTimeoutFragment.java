/*
 * Shows a zone's night light timeout in an HourMinuteView and writes user changes back to the
 * zone. onViewCreated sets a 15-second floor, routes the view's change events through a
 * DelayedEmitter into saveTimeout, and then fills the view from the zone. onZoneChanged refills it
 * the same way. saveTimeout sends a LightUpdate that carries only the timeout, through
 * JalvaLixManager, and reports failures with error_sleep_s.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.jalvalix.model.Light2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneFragment;
import com.jalvalix.stackandroidapp.view.HourMinuteView;

import java.util.concurrent.TimeUnit;

/**
 * Fragment for viewing and editing night light timeout.
 */
public class SleepTimeoutFragment extends ZoneFragment {

  /**
   * Create a fragment for viewing a light zone's night light timeout.
   * @param zone Zone for this view.
   * @return New fragment wrapping the given light zone.
   */
  public static SleepTimeoutFragment setZone2(Light2 zone) {
    // The zone travels as a fragment argument rather than a field, through putZoneArgument.
    SleepTimeoutFragment fragment = new SleepTimeoutFragment();
    putZoneArgument(fragment, zone);
    return fragment;
  }

  @BindView(R.id.sleep_timeout_view)
  HourMinuteView minuteView;

  /**
   * Assigned in onViewCreated after the time listener is installed but before the view is first
   * filled, so any change event from that first fill finds it set.
   */
  private DelayedEmitter<Long> timeoutUpdater;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sleep_nightlight_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The lower bound is given in seconds, matching the unit used for reading and writing the
    // timeout.
    minuteView.setMinimumTime(TimeUnit.SECONDS, 15);

    minuteView.setTimeChangeListener(new HourMinuteView.TimeChangeListener() {
      @Override
      public void onTimeChanged(TimeUnit unit, int amount) {
        // The whole duration is read back in seconds, whatever unit the change came in, so
        // saveTimeout always receives seconds.
        timeoutUpdater.emit(minuteView.getDuration(TimeUnit.SECONDS));
      }
    });

    timeoutUpdater = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<Long>() {
      @Override
      public void accept(Long value) {
        saveTimeout(value);
      }
    });

    // Pull timeout settings from the zone
    onAddClick();
  }

  @Override
  public void onZoneChanged(Light2 zone) {
    onAddClick();
  }

  private void onAddClick() {
    // Reads the stored timeout in seconds so it matches the unit that saveTimeout writes; 90
    // seconds, for example, is passed to the view as 90.
    long timeoutSeconds = zone.getNightlightTimeout(TimeUnit.SECONDS);
    minuteView.setTime(TimeUnit.SECONDS, timeoutSeconds);
  }

  private void saveTimeout(long timeoutSeconds) {
    Light2.LightUpdate update = new Light2.LightUpdate.Builder()
        .setNightlightTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .build();
    // Success needs no action because the view already shows the value that was sent.
    JalvaLixManager.update(zone, update, new FailureReportingCallback<Light2>(R.string.error_sleep_s) {
      @Override
      public void onSuccess(Light2 light) {
        // Nothing to do on success
      }
    });
  }
}
