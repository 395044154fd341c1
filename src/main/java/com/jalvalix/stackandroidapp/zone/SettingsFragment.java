/*
 * Shows a zone's settings and sends changes the user makes to the model or keeps them locally. The
 * layout follows the host's sleep mode and is rebuilt when that mode changes. onViewCreated wires
 * the switches: the ambient switch ends in an ALS-adjust update, the nightlight switch ends in a
 * nightlight update, and the cooler switch is only saved to the local preference database. Rows
 * are hidden or shown according to the arguments: whether the zone has BR30 lights, whether the
 * user is an admin, and whether all hubs support a given controller version. refreshViews then
 * fills every row from the current zone, and runs again whenever the zone changes.
 */
package com.jalvalix.stackandroidapp.zone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.LightMode;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneFragment;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.InfoItemView;
import com.jalvalix.stackandroidapp.view.ItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

public class SettingsFragment extends ZoneFragment<SettingsFragment.Actions>
    implements SleepModeListener {

  // Views
  @BindView(R.id.zone_settings_occupancy)
  InfoItemView occupancyView;
  @BindView(R.id.zone_settings_name)
  ItemView nameText;
  @BindView(R.id.zone_settings_type)
  ItemView typeText;
  @BindView(R.id.zone_settings_scroll)
  ScrollView scrollView;
  @BindView(R.id.zone_settings_sleep)
  View sleepView;
  @BindView(R.id.zone_settings_cooler_color)
  InfoItemView coolerView;
  @BindView(R.id.zone_settings_ambient)
  InfoItemView ambientView;
  @BindView(R.id.zone_settings_auto)
  View autoView;
  @BindView(R.id.sleep_edit_nightlight)
  InfoItemView nightlightView;
  @BindViews({R.id.zone_settings_cooler_color, R.id.zone_settings_cooler_color_divider})
  List<View> coolerViews;

  /**
   * Value pipes between the switches and the update calls. They are created in onViewCreated,
   * after the switch listeners that call them are attached, so nothing may toggle those switches
   * before then.
   */
  private DelayedEmitter<Boolean> coolerSetter;
  private DelayedEmitter<Boolean> nightlightSetter;
  /**
   * A local store for the cooler-color choice, keyed by zone; the choice is never sent to the
   * server.
   */
  private ZonePreferenceDatabase coolingSettings;
  private static final String EXTRA_HUBS = "extra_hubs";
  private static final String EXTRA_HAS_BR_30S = "extra_has_br_30s";
  private static final String EXTRA_IS_ADMIN = "is_admin";

  // Other
  private boolean sleepMode;

  /**
   * Hubs, the BR30 flag and the admin flag ride in the arguments next to the zone. getArguments()
   * is used directly, so putZoneArgument must have created the Bundle.
   */
  public static SettingsFragment newInstance(Light2 zone, ArrayList<Hub2> hubs,
                                             boolean hasBr30, boolean isAdmin) {
    SettingsFragment fragment = new SettingsFragment();
    ZoneFragment.putZoneArgument(fragment, zone);
    fragment.getArguments().putParcelableArrayList(EXTRA_HUBS, hubs);
    fragment.getArguments().putBoolean(EXTRA_HAS_BR_30S, hasBr30);
    fragment.getArguments().putBoolean(EXTRA_IS_ADMIN, isAdmin);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Read once per view creation, so the sleep-mode rebuild below can switch layouts.
    sleepMode = listener.isSleepMode();
    int layoutId = sleepMode
        ? R.layout.zone_settings_fragment_sleep
        : R.layout.zone_settings_fragment;
    return inflater.inflate(layoutId, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Non-admins cannot open the name editor because the row ignores taps; it still shows the
    // name.
    if (!getArguments().getBoolean(EXTRA_IS_ADMIN)) {
      nameText.setClickable(false);
    }
    coolingSettings = new ZonePreferenceDatabase(getContext());
    // A single listener is shared by the ambient and cooler rows: expanding either one scrolls
    // down to show the revealed text.
    InfoItemView.OnInfoExpandedListener expandedListener = new InfoItemView.OnInfoExpandedListener() {
      @Override
      public void onInfoExpanded(boolean expanded) {
        if (expanded) {
          SettingsFragment.this.scrollToBottom();
        }
      }
    };
    ambientView.setOnInfoExpandedListener(expandedListener);
    // The ambient switch passes its value to coolerSetter, whose consumer calls setAutoDim, which
    // sends an ALS-adjust update for the zone.
    ambientView.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
            coolerSetter.emit(isChecked);
          }
        }
    );
    // Without BR30 lights, the cooler row and its divider are both hidden so no stray divider
    // remains.
    if (!getArguments().getBoolean(EXTRA_HAS_BR_30S)) {
      for (View v : coolerViews) {
        v.setVisibility(View.GONE);
      }
    }
    coolerView.setOnInfoExpandedListener(expandedListener);
    // The cooler switch only writes the local preference for this zone and makes no server call.
    coolerView.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
            coolingSettings.setCooler(zone, isChecked);
          }
        }
    );
    nightlightView.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
            nightlightSetter.emit(isChecked);
          }
        }
    );
    // The cooler state comes from the local store, whereas the other switches are set from the
    // zone in refreshViews.
    boolean isCooler = coolingSettings.isCooler(zone);
    coolerView.setChecked(isCooler);
    // Both setters exist before refreshViews, the first call here that sets the ambient and
    // nightlight switches whose listeners call emit.
    coolerSetter = new DelayedEmitter<>(
        new DelayedEmitter.ValueConsumer<Boolean>() {
          @Override
          public void accept(Boolean value) {
            setAutoDim(value);
          }
        }
    );
    nightlightSetter = new DelayedEmitter<>(
        new DelayedEmitter.ValueConsumer<Boolean>() {
          @Override
          public void accept(Boolean value) {
            setNightlightMode(value);
          }
        }
    );

    Assert.assertTrue(getArguments().containsKey(EXTRA_HUBS));
    // Without controller support, hide the auto and sleep settings and offer nightlight mode
    if (!JalvaLixUtils.allControllersSupport(getArguments().getParcelableArrayList(EXTRA_HUBS),
        JalvaLixUtils.VERSION_1_0_4)) {
      autoView.setVisibility(View.GONE);
      nightlightView.setVisibility(View.VISIBLE);
      sleepView.setVisibility(View.GONE);
    }
    refreshViews();
  }

  private void setNightlightMode(boolean value) {
    Light2.LightUpdate nightlightMode = new Light2.LightUpdate.Builder()
        .setNightlightModeOn(value)
        .build();
    // Only the nightlight flag is sent. On failure the callback reports the error_sleep_s message,
    // and the switch is not reset here.
    JalvaLixManager.update(zone, nightlightMode,
        new FailureReportingCallback<Light2>(R.string.error_sleep_s) {
          @Override
          public void onSuccess(Light2 obj) {
            onZoneSaved(obj);
          }

          public void onZoneSaved(Light2 value) {

          }
        });
  }

  /**
   * Scrolls to the bottom of the scroll view after a short delay.
   */
  private void scrollToBottom() {
    // Posting runs the scroll later on the view's thread, 250 ms from now, instead of during the
    // expand callback.
    scrollView.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            scrollView.fullScroll(View.FOCUS_DOWN);
          }
        },
        250L
    );
  }

  @Override
  public void onStart() {
    super.onStart();
    listener.addSleepModeListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    listener.removeSleepModeListener(this);
  }

  /**
   * These click handlers only forward to the host; each target row's id must exist in both
   * layouts.
   */
  @OnClick(R.id.zone_settings_name)
  public void onNameClick() {
    listener.onNameSelected();
  }

  @OnClick(R.id.zone_settings_sleep)
  public void onSleepClick() {
    listener.onSleepSelected();
  }

  @OnClick(R.id.zone_settings_auto)
  public void onAutoClick() {
    listener.onAutoSelected();
  }

  @OnClick(R.id.zone_settings_occupancy)
  public void onOccupancyClick() {
    listener.onOccupancySelected();
  }

  @Override
  public void onZoneChanged(Light2 zone) {
    refreshViews();
  }

  /**
   * Every field here is read from the current zone, so calling this again after a zone change
   * brings all rows up to date.
   */
  private void refreshViews() {
    nameText.setActionText(zone.getName());
    typeText.setActionText(zone.getType());
    ambientView.setChecked(zone.isAlsAdjustOn());
    nightlightView.setChecked(zone.isNightlightModeOn());
    occupancyView.setActionText(occupancyText(zone));
  }

  private String occupancyText(Light2 zone) {
    String value;
    // MANUAL shows the motion timeout as a duration, for example 300 seconds passed to
    // formatDuration. AUTO shows a fixed auto label. Any other value, null included, shows the off
    // label.
    if (zone.getRespondToMotion() == LightMode.MANUAL) {
      long seconds = zone.getMotionTimeout(TimeUnit.SECONDS);
      value = UiUtils.formatDuration(getContext(), TimeUnit.SECONDS, seconds);
    } else if (zone.getRespondToMotion() == LightMode.AUTO) {
      value = getString(R.string.zone_settings_occupancy_timeout_auto);
    } else {
      value = getString(R.string.zone_settings_occupancy_timeout_off);
    }
    return value;
  }


  /**
   * Sends only the ALS-adjust flag and reports failures with error_auto_dim_s; the ambient switch
   * keeps whatever state the user left it in.
   */
  private void setAutoDim(boolean value) {
    Light2.LightUpdate autoDim = new Light2.LightUpdate.Builder()
        .setAlsAdjustOn(value)
        .build();
    JalvaLixManager.update(zone, autoDim,
        new FailureReportingCallback<Light2>(R.string.error_auto_dim_s) {
          @Override
          public void onSuccess(Light2 obj) {
            onZoneSaved(obj);
          }

          public void onZoneSaved(Light2 value) {

          }
        });
  }

  @Override
  public void onSleepModeChanged(boolean inSleepMode) {
    // Rebuild UI if necessary
    if (sleepMode != inSleepMode) {
      sleepMode = inSleepMode;
      // Detach and attach recreate the view, so onCreateView reads the mode again and inflates the
      // matching layout. This fragment adds no menu, so nothing needs to be invalidated.
      getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }
  }

  /**
   * Host callbacks for the four clickable rows, plus the sleep-mode access inherited from
   * SleepModeHost.
   */
  interface Actions extends SleepModeHost {
    void onAutoSelected();

    void onSleepSelected();

    void onNameSelected();

    void onOccupancySelected();
  }

}
