/*
 * Edits a zone's sleep settings: nightlight on/off, nightlight brightness and a timeout row, plus
 * a row leading to the wake up times. Switch and slider changes become a NightlightSettings
 * snapshot handed to a DelayedEmitter, whose consumer sends both values in one update through
 * JalvaLixManager. updateViews fills the views from the zone after the view is created and on
 * every zone change. Clicks on the timeout and wake up rows go to the host through
 * SleepEditCallbacks.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.Light2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneFragment;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.InfoItemView;

import java.util.concurrent.TimeUnit;

public class SleepEditFragment extends ZoneFragment<SleepEditFragment.SleepEditCallbacks> {
  @BindView(R.id.sleep_edit_nightlight) InfoItemView editNightlight;
  @BindView(R.id.sleep_edit_nightlight_timeout) InfoItemView editTimeout;
  @BindView(R.id.sleep_nightlight_seek) SeekBar nightlightBrightness;
  @BindView(R.id.sleep_nightlight_brightness_text) TextView sleepNightlightText;

  /**
   * Must exist before the switch or slider listeners fire; onViewCreated assigns it ahead of
   * updateViews, which sets both controls from the zone.
   */
  private DelayedEmitter<NightlightSettings> nightlightListener;

  /**
   * Carries the switch state and the raw brightness level together, so one emitted value fills
   * both fields of the update.
   */
  private static class NightlightSettings {
    final boolean nightlightOn;
    final int brightness;

    public NightlightSettings(boolean nightlightOn, int brightness) {
      this.nightlightOn = nightlightOn;
      this.brightness = brightness;
    }
  }

  public static SleepEditFragment setZone2(Light2 zone) {
    SleepEditFragment fragment = new SleepEditFragment();
    putZoneArgument(fragment, zone);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sleep_edit_fragment, container, false);
  }

  /**
   * Reads the live controls: the slider holds a percent, which percentToRawLevel turns into the
   * zone's raw level, the inverse of the rawLevelToPercent step in updateViews.
   */
  private NightlightSettings onAddClick() {
    final int brightnessLimit = nightlightBrightness.getProgress();
    final int brightness = JalvaLixUtils.percentToRawLevel(brightnessLimit);
    return new NightlightSettings(
        editNightlight.isActionChecked(),
        brightness
    );
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    editNightlight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A toggle sends both fields, so the saved brightness is whatever the slider shows at that
        // moment.
        nightlightListener.emit(onAddClick());
      }
    });


    nightlightBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from updateViews reports fromUser as false, so loading the zone neither
        // rewrites the label nor emits an update; only user drags do.
        if (fromUser) {
          String text = getString(R.string.brightness_format, new Object[]{progress});
          sleepNightlightText.setText(text);
          nightlightListener.emit(onAddClick());
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        UiUtils.fadeView(sleepNightlightText, true);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Covers a stop callback that arrives after unbind has cleared the field.
        if (sleepNightlightText != null) {
          UiUtils.fadeView(sleepNightlightText, false);
        }
      }
    });

    final DelayedEmitter.ValueConsumer<NightlightSettings> consumer =
        new DelayedEmitter.ValueConsumer<NightlightSettings>() {
      @Override
      public void accept(NightlightSettings settings) {
        saveNightlight(settings);
      }
    };
    // Built after both listeners are attached but before updateViews, since updateViews may change
    // the switch and so reach emit.
    nightlightListener = new DelayedEmitter<>(consumer);

    updateViews();
  }

  @Override
  public void onZoneChanged(Light2 zone) {
    updateViews();
  }

  private void updateViews() {
    final long timeoutSeconds = zone.getNightlightTimeout(TimeUnit.SECONDS);
    final String timeoutStr =
        UiUtils.formatDuration(getContext(), TimeUnit.SECONDS, timeoutSeconds);
    editTimeout.setActionText(timeoutStr);
    editNightlight.setChecked(zone.isNightlightModeOn());
    final int brightness = JalvaLixUtils.rawLevelToPercent(zone.getNightlightBrightness());
    nightlightBrightness.setProgress(brightness);
  }

  @OnClick(R.id.sleep_edit_nightlight_timeout)
  public void onTimeoutClick() {
    // SleepActivity answers this by pushing the timeout fragment; onWakeUpClick below leads to the
    // wake up times fragment through onReturnRequested.
    listener.onTimeoutClick2();
  }

  @OnClick(R.id.sleep_edit_wake_up)
  public void onWakeUpClick() {
    listener.onReturnRequested();
  }

  /**
   * The update sets only nightlight brightness and mode; on failure FailureReportingCallback
   * reports it with the error_sleep_s message.
   */
  private void saveNightlight(final NightlightSettings settings) {
    final Light2.LightUpdate update = new Light2.LightUpdate.Builder()
        .setNightlightBrightness(settings.brightness)
        .setNightlightModeOn(settings.nightlightOn)
        .build();
    JalvaLixManager.update(zone, update, new FailureReportingCallback(R.string.error_sleep_s) {
      @Override
      public void onSuccess(Object value) {
        onZoneUpdated((Light2) value);
      }

      // A successful update needs no further handling here.
      public void onZoneUpdated(Light2 updatedZone) {}
    });
  }

  /**
   * SleepActivity implements these and answers each one by pushing a fragment onto its back stack.
   */
  public interface SleepEditCallbacks {
    /**
     * Called when the user clicks the Timeout row to choose a new timeout value.
     */
    void onTimeoutClick2();

    /**
     * Called when the user clicks the wake up row to edit the wake up times.
     */
    void onReturnRequested();
  }
}
