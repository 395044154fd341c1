/*
 * Hosts the sleep screens for one zone. On a fresh start it shows the wake up fragment when the
 * intent's extra_only_wakeup is true and the edit fragment otherwise; afterwards the edit
 * fragment's callbacks push the wake up or timeout fragment onto the back stack. The toolbar title
 * tracks the name of the top back stack entry and falls back to the sleep mode edit string when
 * the stack is empty.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.jalvalix.model.Light2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneActivity2;

public class SleepActivity extends ZoneActivity2 implements FragmentManager.OnBackStackChangedListener,
    SleepEditFragment.SleepEditCallbacks {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sleep_activity);
    ButterKnife.bind(this);
    setupToolbar();

    // Skipped on recreation, where the fragment manager restores the shown fragment itself and a
    // second add would put a duplicate on screen.
    if (savedInstanceState == null) {
      showFragment(getIntent().getBooleanExtra("extra_only_wakeup", false)
          ? SleepWakeupFragment.setZone2(zone)
          : SleepEditFragment.setZone2(zone), null, false);
    }

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportFragmentManager().addOnBackStackChangedListener(this);
    // Runs onBackStackChanged() once here so that the toolbar title is set from the start.
    onBackStackChanged();
  }

  @Override
  protected void onZoneChanged(Light2 zone) {

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getSupportFragmentManager().removeOnBackStackChangedListener(this);
  }

  @Override
  public void onBackStackChanged() {
    int n = getSupportFragmentManager().getBackStackEntryCount();
    if (n > 0) {
      // For example, with two entries index 1 is the most recent push, and its name becomes the
      // title.
      FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(n - 1);
      customToolbar.setTitle(entry.getName());
    } else {
      customToolbar.setTitle(R.string.zone_settings_sleep_mode_edit);
    }
  }

  @Override
  public void onReturnRequested() {
    showFragment(SleepWakeupFragment.setZone2(zone), getString(R.string.sleep_wake_up_times), true);
  }

  @Override
  public void onTimeoutClick2() {
    showFragment(SleepTimeoutFragment.setZone2(zone), getString(R.string.sleep_edit_nightlight_timeout), true);
  }
}
