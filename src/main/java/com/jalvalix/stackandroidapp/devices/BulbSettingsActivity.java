package com.jalvalix.stackandroidapp.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.ErrorManager;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.RxAdapters;
import com.jalvalix.stackandroidapp.ZoneBulbsActivity;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.view.InfoItemView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import rx.Observable;
import rx.Subscriber;

/**
 * The Activity which allows a user to configure the motion detection of the selected bulbs and fixtures, and the
 * motion sensitivity of the tunable bulbs among them.
 */
public class BulbSettingsActivity extends ZoneBulbsActivity implements SeekBar.OnSeekBarChangeListener {

  /**
   * Selected bulbs and fixtures. Entries no longer in the zone's loaded lists are removed as those
   * lists arrive.
   */
  @BindView(R.id.bulb_settings_motion_detect) InfoItemView motionDetectView;

  @BindView(R.id.bulb_settings_synch) View settingsSynch;
  @BindViews({R.id.bulb_settings_sensitivity_divider, R.id.bulb_settings_sensitivity_group}) List<View> sensitivityViews;
  @BindView(R.id.bulb_settings_sensitivity) SeekBar sensivityBar;


  private List<Fixture> bulbs2;
  private List<Hub> fixtures2;
  /**
   * Snapped bar stop (0, 50 or 100) and motion state as first shown. onBackPressed compares
   * against them to detect unsaved edits.
   */
  private int sensitivityProgress;
  private boolean motionDetectEnabled;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.zone_devices_bulb_settings_activity);
    ButterKnife.bind(this);

    setupToolbar();

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    /* Fetch the lights from the intent */
    Intent intent = getIntent();
    // Callers must pass both "extra_selected_bulbs" and "extra_selected_fixtures", and at least
    // one list must be non-empty.
    Assert.assertTrue(intent.hasExtra("extra_selected_bulbs"));

    /* Save the lights */
    bulbs2 = intent.getParcelableArrayListExtra("extra_selected_bulbs");
    fixtures2 = intent.getParcelableArrayListExtra("extra_selected_fixtures");
    Assert.assertFalse(bulbs2.isEmpty() && fixtures2.isEmpty());

    /* Retrieve the light's current motion setting and update the view accordingly */
    if (!bulbs2.isEmpty()) {
      // The switch shows the first selected bulb's state, or the first fixture's when no bulbs are
      // selected. hasMixedMotionSettings flags any disagreement.
      motionDetectEnabled = isMotionEnabled(bulbs2.get(0));
    } else {
      motionDetectEnabled = isMotionEnabled(fixtures2.get(0));
    }
    motionDetectView.setChecked(motionDetectEnabled);

    /* Display the synch header if the selected lights have differing settings, otherwise hide it */
    final int synchVisibility = hasMixedMotionSettings() ? View.VISIBLE : View.GONE;
    settingsSynch.setVisibility(synchVisibility);

    /* Set up the Bulb's sensitivity to change */
    sensitivityProgress = toSensitivityProgress(getInitialSensitivity());
    // The initial sensitivity is snapped to a bar stop, e.g. 8 becomes 50 and 12 becomes 100.
    sensivityBar.setProgress(sensitivityProgress);
    sensivityBar.setOnSeekBarChangeListener(this);

    /* If there is no tunable bulb and no fixture selected, then hide all of the sensitivity selectors */
    if (!JalvaLixUtils.hasTunableWhiteBulb(bulbs2) && fixtures2.isEmpty()) {
      // Basic bulbs have no sensitivity, so the selectors stay visible only when a tunable bulb or
      // a fixture is selected.
      for (View v : sensitivityViews) {
        v.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onBackPressed() {
    /* Check if there are changes to save, if so show a dialog, otherwise just close the screen */
    if (motionDetectEnabled != motionDetectView.isActionChecked() || sensitivityProgress != sensivityBar
        .getProgress()) {
      // Saving from this dialog closes the screen only if every update succeeds.
      DialogHelper.showSaveChangesDialog(BulbSettingsActivity.this, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          saveSettings();
        }
      });
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onBulbsLoaded(List<Fixture> bulbs) {
    // Uses contains(), so a selected bulb is kept only if it equals one in the freshly loaded
    // list.
    for (Iterator<Fixture> iter = bulbs2.iterator(); iter.hasNext(); ) {
      if (!bulbs.contains(iter.next())) {
        iter.remove();
      }
    }

    onDone();
  }

  @Override protected void onFixturesLoaded(List<Hub> fixtures) {
    for (Iterator<Hub> iter = fixtures2.iterator(); iter.hasNext(); ) {
      if (!fixtures.contains(iter.next())) {
        iter.remove();
      }
    }

    onDone();
  }

  private void onDone() {
   // Once every selected light is gone there is nothing left to configure. The dialog can't be
   // dismissed and always closes the screen.
   if (bulbs2.isEmpty() && fixtures2.isEmpty()) {
      new ConfirmDialogBuilder(this)
          .withTitle(R.string.bulb_settings_selection_deleted_t)
          .withMessage(R.string.bulb_settings_selection_deleted_m)
          .withPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
          })
          .withCancelable(false)
          .build()
          .show();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No save action is offered while isLoading() is true.
    if (isLoading()) {
      return super.onCreateOptionsMenu(menu);
    }

    getMenuInflater().inflate(R.menu.menu_save, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      saveSettings();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Returns one update per bulb whose state differs from the form. With ignoreTunableBulbs set
   * (the group path), the motion flag is neither compared nor sent. Only tunable bulbs with a
   * different sensitivity then produce updates.
   */
  private List<Observable<Fixture>> buildBulbUpdates(List<Fixture> bulbs, boolean ignoreTunableBulbs) {
    /* Obtain all updated settings prior to saving, so they persist into the closures in the observables */
    final boolean ungroupMotionOn = !motionDetectView.isActionChecked();
    // The switch being off means the light ignores local motion, hence the negation above.
    final int rfSensitivity = getSensitivityRfValue();

    /* Build the non-tunable white settings */
    final Fixture.ValidatedSettings nonTunableSettings = new Fixture.ValidatedSettings.SettingsBuilder()
        .setIgnoreLocalMotionOn(ungroupMotionOn)
        .build();

    /* Build the tunable white settings; if called from the hub update path, ungroup settings should not be applied */
     final Fixture.ValidatedSettings.SettingsBuilder settingsBuilder = new Fixture.ValidatedSettings.SettingsBuilder()
        .setRfMotionSensitivity(rfSensitivity);
     if (!ignoreTunableBulbs) {
       settingsBuilder.setIgnoreLocalMotionOn(ungroupMotionOn);
     }
    final Fixture.ValidatedSettings tunableSettings = settingsBuilder.build();

    /* Iterate through each bulb to determine whether an update needs to be sent and build the observables */
    final List<Observable<Fixture>> updates = new LinkedList<>();
    for (final Fixture b : bulbs) {
      final boolean isTunableBulb = JalvaLixUtils.isTunableWhiteBulb(b);
      final Fixture.ValidatedSettings settings = isTunableBulb ? tunableSettings : nonTunableSettings;
      // Non-tunable bulbs never compare sensitivity.
      final boolean needsUpdate = (!ignoreTunableBulbs && b.isIgnoringLocalMotion() != ungroupMotionOn)
          || (isTunableBulb && b.getRfMotionSensitivity() != rfSensitivity);
      if (needsUpdate) {
        updates.add(RxAdapters.toObservable(new RxAdapters.CallbackSource<Fixture>() {
          @Override
          public void subscribe(Callback<Fixture> callback) {
            JalvaLixManager.update(b, settings, callback);
          }
        }));
      }
    }

    return updates;
  }

  private List<Observable<?>> buildFixtureUpdates() {
    // Groups carry only the motion flag. Their member bulbs are collected and handed to
    // buildBulbUpdates for sensitivity.
    final boolean ungroupMotionOn = !motionDetectView.isActionChecked();
    final Hub.HubUpdate hubUpdates = new Hub.HubUpdate.HubUpdateBuilder()
                                                      .setIgnoreLocalMotionOn(ungroupMotionOn)
                                                      .build();
    final List<Observable<?>> updates = new LinkedList<>();
    final List<Fixture> bulbs = new LinkedList<>();
    for (final Hub f : fixtures2) {
      /* Find all of the Bulbs in the Group and create (if needed) an update request for the Group motion settings */
      bulbs.addAll(JalvaLixUtils.findBulbsByDevice(this.bulbs, f));
      if (f.isIgnoringLocalMotion() != ungroupMotionOn) {
        updates.add(RxAdapters.toObservable(new RxAdapters.CallbackSource<Hub>() {
            @Override
            public void subscribe(Callback<Hub> callback) {
              JalvaLixManager.update(f, hubUpdates, callback);
            }
          }));
      }
    }

    /* Add the bulb updates for all of the bulbs in the group */
    updates.addAll(buildBulbUpdates(bulbs, true));

    return updates;
  }

  private void saveSettings() {
    /* Build the update requests */
    final List<Observable<?>> updates = new LinkedList<>();
    // Both lists may contribute, and an unchanged light adds no request.
    if (!bulbs2.isEmpty()) {
      updates.addAll(buildBulbUpdates(bulbs2, false));
    }
    if (!fixtures2.isEmpty()) {
      updates.addAll(buildFixtureUpdates());
    }

    setLoading2(true);
    // Loading is cleared on both outcomes. On error the screen stays open with the edits intact,
    // so saving can be retried.
    Observable.merge(updates).subscribe(new Subscriber<Object>() {
      @Override
      public void onCompleted() {
        setLoading2(false);
        finish();
      }

      @Override
      public void onError(Throwable e) {
        final ApiError apiError = ApiError.from(e);
        final ErrorManager.ErrorEvent error = new ErrorManager.ErrorEvent(R.string.error_update_bulb_s, apiError, false);
        ErrorManager.getInstance().report(error);
        setLoading2(false);
      }

      @Override
      public void onNext(Object o) {
        /* Do nothing */
      }
    });
  }

  private boolean isMotionEnabled(Fixture b) {
    return !b.isIgnoringLocalMotion();
  }

  private boolean isMotionEnabled(Hub f) {
    return !f.isIgnoringLocalMotion();
  }

  /**
   * True if any bulb or fixture differs in motion state, or if any two non-basic bulbs differ in
   * sensitivity. Fixtures are compared against the first bulb when one is selected.
   */
  private boolean hasMixedMotionSettings() {
    /* Check if the selected lights have any variation in their motion detect states */
    Boolean basicAllEnabled = null;
    if (!bulbs2.isEmpty()) {
      basicAllEnabled = isMotionEnabled(bulbs2.get(0));
      for (Fixture b : bulbs2) {
        if (isMotionEnabled(b) != basicAllEnabled) {
          return true;
        }
      }
    }

    if (!fixtures2.isEmpty()) {
      Boolean groupAllEnabled = basicAllEnabled;
      if (groupAllEnabled == null) {
        groupAllEnabled = isMotionEnabled(fixtures2.get(0));
      }
      for (Hub f : fixtures2) {
        if (isMotionEnabled(f) != groupAllEnabled) {
          return true;
        }
      }
    }

    /* Check if the selected lights have any variation in their sensitivity */
    Integer allSensitivity = null;
    // Includes the bulbs inside the selected fixtures. Basic bulbs report -1 and are skipped.
    for (Fixture b : getAllBulbs()) {
      final int sensitivity = getBulbSensitivity(b);
      if (sensitivity != -1) {
        if (allSensitivity == null) {
          allSensitivity = sensitivity;
        } else if (allSensitivity != sensitivity) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Selected bulbs come first, then each fixture's bulbs found among the loaded zone bulbs. A bulb
   * that is in both appears twice.
   */
  private List<Fixture> getAllBulbs() {
    final List<Fixture> all = new LinkedList<>();
    all.addAll(bulbs2);

    for (Hub f : fixtures2) {
      all.addAll(JalvaLixUtils.findBulbsByDevice(bulbs, f));
    }

    return all;
  }

  private int getInitialSensitivity() {
    /* Get the sensitivity if any of the selected lights have sensitivity values */
    for (Fixture b : getAllBulbs()) {
      final int sensitivity = getBulbSensitivity(b);
      if (sensitivity != -1) {
        return sensitivity;
      }
    }

    // No light reports a sensitivity, so the bar starts at its lowest stop.
    return 1;
  }

  /**
   * Returns -1 for basic bulbs, which have no sensitivity. A tunable bulb that hasn't reported yet
   * (-1) is treated as 1.
   */
  private int getBulbSensitivity(Fixture b) {
    if (JalvaLixUtils.isBasicBulb(b)) {
      return -1;
    }

    /* Use the default sensitivity for the update request if one of the selected lights haven't retrieved the
     * information */
    return (b.getRfMotionSensitivity() == -1) ? 1 : b.getRfMotionSensitivity();
  }

  /**
   * Maps an RF value to a bar stop: 1-6 gives 0, 7-11 gives 50, and 12 or more gives 100. A round
   * trip through getSensitivityRfValue yields 1, 8 or 12, e.g. 9 becomes 50 and then 8.
   */
  private int toSensitivityProgress(int sensitivity) {
    if (sensitivity <= 6) {
      return 0;
    } else if (sensitivity <= 11) {
      return 50;
    } else {
      return 100;
    }
  }

  private int getSensitivityRfValue() {
    // Any progress other than 0 or 50 is treated as high.
    switch (sensivityBar.getProgress()) {
      case 0:
        return 1;
      case 50:
        return 8;
      default:
        /* Case 100 - High */
        return 12;
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    /* Do nothing */
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    /* Do nothing */
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Snaps the released thumb to the nearest stop so getSensitivityRfValue sees 0, 50 or 100,
    // e.g. 30 becomes 50 and 80 becomes 100.
    final int progress = seekBar.getProgress();
    seekBar.setProgress(progress < 25 ? 0 : (progress < 75 ? 50 : 100));
  }
  
}
