/*
 * Shows one settings row per zone light, each with a nightlight switch and a brightness slider,
 * and sends each user change to that light through JalvaLixManager. The fragment builds a
 * NightlightAdapter in onViewCreated and uses the hubs argument to decide whether brightness
 * controls appear. It feeds the adapter the inherited zones list then, and again whenever zones
 * load. Each bound row gets a fresh NightlightChangeListener. The row's switch and slider
 * listeners pass events to it, and it snapshots both widgets into a NightlightState that its
 * DelayedEmitter hands back to accept, which builds the LightUpdate.
 */
package com.jalvalix.stackandroidapp.settings;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SiteZonesFragment;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.SwitchCompatFix;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class NightlightFragment extends SiteZonesFragment {

  /**
   * Stores the hubs under extra_hubs next to the site and zones that newArguments writes;
   * onViewCreated asserts that key is present, so build the fragment here rather than with the
   * bare constructor.
   */
  public static NightlightFragment newInstance(Site2 site, ArrayList<Light2> zones, ArrayList<Hub2> hubs) {
    NightlightFragment fragment = new NightlightFragment();
    newArguments(fragment, site, zones);
    fragment.getArguments().putParcelableArrayList("extra_hubs", hubs);
    return fragment;
  }


  static class NightlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Light2> elements = new ArrayList<>();

    /**
     * Starts true and is turned off before the adapter is attached when some hub lacks
     * VERSION_1_0_4 support; it then both hides every row's toggle views and stops brightness
     * being sent.
     */
    private boolean togglesVisible = true;

    public NightlightAdapter() {
    }

    public void setTogglesVisible(boolean togglesVisible) {
      // Rebinds every row only on a real change, since each bind rebuilds the row's listeners.
      if (this.togglesVisible != togglesVisible) {
        this.togglesVisible = togglesVisible;
        notifyDataSetChanged();
      }
    }

    public void setLights(List<Light2> lights) {
      // List equality compares element by element, so a reload with equal lights in the same order
      // leaves the rows untouched.
      if (elements.equals(lights)) return;  // Don't notify for identical lists.
      this.elements.clear();
      this.elements.addAll(lights);
      notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Context context = parent.getContext();
      View view =
              LayoutInflater.from(context).inflate(R.layout.settings_nightlight_item, parent, false);
      return new NightlightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      NightlightViewHolder holder = (NightlightViewHolder) viewHolder;
      // Detach the listeners while values are set programmatically.
      holder.title.setOnCheckedChangeListener(null);
      holder.brightnessBar.setOnSeekBarChangeListener(null);

      Light2 light = elements.get(position);
      holder.title.setText(light.getName());
      holder.title.setCheckedDontAnimate(light.isNightlightModeOn());
      // Toggle views show only when the light's nightlight mode is on and the hubs allow them; for
      // example, mode on with togglesVisible false gives GONE.
      int toggleVisibility = light.isNightlightModeOn() && togglesVisible ? View.VISIBLE : View.GONE;
      final List<View> toggles = holder.toggleViews;
      for (View v : toggles) {
        v.setVisibility(toggleVisibility);
      }
      // The slider works in percent while the light stores a raw level, so the value is converted
      // here and converted back in currentState.
      int brightnessPercent = JalvaLixUtils.rawLevelToPercent(light.getNightlightBrightness());
      holder.brightnessBar.setProgress(brightnessPercent);

      // A new listener per bind ties updates to the light now at this position; togglesVisible is
      // passed on as sendBrightness.
      final NightlightChangeListener listener = new NightlightChangeListener(light, holder.title, holder.brightnessBar, togglesVisible);
      final TextView brightness = holder.brightness;
      holder.title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          listener.onCheckedChanged(buttonView, isChecked);
          // Show or hide the toggles to match the switch.
          int toggleVisibility = isChecked && togglesVisible ? View.VISIBLE : View.GONE;
          for (View v : toggles) {
            v.setVisibility(toggleVisibility);
          }
        }
      });
      holder.brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          listener.onProgressChanged(seekBar, progress, fromUser);
          // Only user drags rewrite the label, formatted from brightness_format with the slider
          // percent.
          if (fromUser) {
            Context context = brightness.getContext();
            String text = context.getString(R.string.brightness_format, progress);
            brightness.setText(text);
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          listener.onStartTrackingTouch(seekBar);
          UiUtils.fadeView(brightness,true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          listener.onStopTrackingTouch(seekBar);
          if (brightness != null) {
            UiUtils.fadeView(brightness,false);
          }
        }
      });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      super.onViewRecycled(holder);
      NightlightViewHolder viewHolder = (NightlightViewHolder) holder;
      // A recycled row may still be mid-fade or show the last percent, so its animation and text
      // are cleared before the row is reused.
      viewHolder.brightness.clearAnimation();
      viewHolder.brightness.setText(null);
    }

    @Override
    public int getItemCount() {
      return elements.size();
    }

    /**
     * Immutable snapshot of one row at emit time: the switch state plus the brightness already
     * converted to the raw level.
     */
    private static class NightlightState {
      final boolean enabled;
      final int brightness;

      public NightlightState(boolean enabled, int brightness) {
        this.enabled = enabled;
        this.brightness = brightness;
      }
    }

    /**
     * Turns switch and slider changes into light updates. Every change goes through the emitter,
     * which then calls accept.
     */
    private static class NightlightChangeListener implements CompoundButton.OnCheckedChangeListener,
            SeekBar.OnSeekBarChangeListener, DelayedEmitter.ValueConsumer<NightlightState> {
      private final CompoundButton titleSwitch;
      private final SeekBar brightnessBar;
      private final Light2 light;
      /**
       * Each listener owns its own emitter, so rows never share one.
       */
      private final DelayedEmitter<NightlightState> updater = new DelayedEmitter<>(this);
      private final boolean sendBrightness;

      public NightlightChangeListener(Light2 light,
                                      CompoundButton titleSwitch,
                                      SeekBar brightnessBar,
                                      boolean sendBrightness) {
        this.light = light;
        this.brightnessBar = brightnessBar;
        this.titleSwitch = titleSwitch;
        this.sendBrightness = sendBrightness;
      }

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both widgets are read, so toggling the switch also resends the slider's current
        // brightness when sendBrightness is set.
        updater.emit(currentState());
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored; only drags emit.
        if (fromUser) {
          updater.emit(currentState());
        }
      }

      private NightlightState currentState() {
        // Converts the slider percent back with the reverse of the rawLevelToPercent step in
        // onBindViewHolder, so the state carries the light's own unit.
        int rawBrightness = JalvaLixUtils.percentToRawLevel(brightnessBar.getProgress());
        return new NightlightState(titleSwitch.isChecked(), rawBrightness);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Not used
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Not used
      }

      @Override
      public void accept(NightlightState value) {
        Light2.LightUpdate.Builder builder =
                new Light2.LightUpdate.Builder().setNightlightModeOn(value.enabled);
        if (sendBrightness) {
          builder.setNightlightBrightness(value.brightness);
        }
        Light2.LightUpdate update = builder.build();
        // Success needs no UI change, since the row already shows the user's choice; failures are
        // left to FailureReportingCallback with error_sleep_s.
        JalvaLixManager.update(light, update,
                new FailureReportingCallback<Light2>(R.string.error_sleep_s) {
            @Override
            public void onSuccess(Light2 updatedLight) {
              // Do Nothing
            }
        });
      }
    }

    static class NightlightViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.nightlight_text)
      TextView brightness;

      @BindView(R.id.nightlight_title)
      SwitchCompatFix title;

      @BindView(R.id.sleep_nightlight_seek)
      SeekBar brightnessBar;

      /**
       * nightlight_text is also the brightness field, so the percent label is hidden and shown
       * together with the slider group.
       */
      @BindViews({R.id.nightlight_text, R.id.nightlight_slider_group})
      List<View> toggleViews;

      public NightlightViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
      }
    }
  }

  @BindView(R.id.settings_nightlight_list)
  RecyclerView nightlightList;
  private NightlightAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    return inflater.inflate(R.layout.settings_nightlight, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    adapter = new NightlightAdapter();
    Assert.assertTrue(getArguments().containsKey("extra_hubs"));
    if (!JalvaLixUtils.allControllersSupport(getArguments().getParcelableArrayList("extra_hubs"), JalvaLixUtils.VERSION_1_0_4)) {
      adapter.setTogglesVisible(false);
    }
    nightlightList.setAdapter(adapter);
    nightlightList.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        super.getItemOffsets(outRect, position, parent);
        int padding = 0;
        // Only the first row gets the settings_top_margin gap above it; every other row has zero
        // offsets on all sides.
        if (position == 0) {
          padding = getResources().getDimensionPixelSize(R.dimen.settings_top_margin);
        }
        outRect.set(0, padding, 0, 0);
      }
    });
    updateAdapter();
  }

  @Override
  protected void onZonesLoaded(List zones) {
    updateAdapter();
  }

  private void updateAdapter() {
    // setLights copies zones into its own list, so later changes to zones show only after the next
    // call here.
    adapter.setLights(zones);
  }
}
