/*
 * Shows room temperature variation settings for the Nest integration: a variation switch, a
 * thermostat row when more than one thermostat exists, and a list of zones with cool, mild and
 * warm choices. The variation switch feeds a DelayedEmitter whose values become Site updates. Each
 * zone row feeds its own emitter whose values become Light2 updates, and both kinds go through
 * JalvaLixManager.update. Thermostat changes are delegated to the host through
 * ThermostatSelectListener, and bindNestInfo refreshes the views when new Nest info is bound.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Light2;
import com.jalvalix.model.Site;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.DividerItemDecoration;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.view.InfoItemView;

import java.util.ArrayList;
import java.util.List;

public class NestTemperatureFragment extends NestFragment<NestTemperatureFragment.ThermostatSelectListener> {

	@BindView(R.id.integrations_nest_variation)
	InfoItemView variationView;

	@BindView(R.id.integrations_nest_thermostat)
    InfoItemView thermostatView;

	/**
	 * The thermostat row and its divider, which are shown or hidden together.
	 */
	@BindViews({R.id.integrations_nest_thermostat, R.id.integrations_nest_thermostat_divider})
	List<View> thermostatSelectViews;

	@BindView(R.id.integrations_nest_temperature)
	View temperatureLabelsView;

	@BindView(R.id.integrations_nest_temperature_list)
	RecyclerView temperatureList;

	/**
	 * The temperature labels and the zone list, which toggleVariationViews shows only while
	 * variation is on.
	 */
	@BindViews({R.id.integrations_nest_temperature,
			R.id.integrations_nest_temperature_list})
	List<View> toggleViews;

	/**
	 * Created in onViewCreated; onZonesLoaded relies on it, so it needs the view to exist first.
	 */
	private ZoneTemperatureAdapter zoneAdapter;

	/**
	 * Created in onCreate rather than with the view, so it belongs to the fragment instance and is
	 * in place before any switch listener can fire.
	 */
	private DelayedEmitter<Boolean> variationGate;

	public static NestTemperatureFragment newInstance(Site2 site, Site nestInfo, ArrayList<Light2> zones) {
		NestTemperatureFragment fragment = new NestTemperatureFragment();
		newArguments(fragment, site, nestInfo, zones);
		return fragment;
	}

	@Override
	protected void bindNestInfo(Site nestInfo) {
		bindTemperatureInfo(nestInfo);
	}

	@Override
	protected void onZonesLoaded(List<Light2> zones) {
		zoneAdapter.setZones(zones);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		variationGate = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<Boolean>() {
			@Override
			public void accept(Boolean enabled) {
				updateVariation(enabled);
			}
		});
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.integrations_nest_temperature_fragment, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Commercial sites get a different explanatory text for the variation row.
		int infoRes = site.isCommercial() ? R.string.integrations_nest_room_variation_info_commercial
		                                     : R.string.integrations_nest_room_variation_info_residential;
		variationView.setInfo(infoRes);
		variationView.setOnInfoExpandedListener(new InfoItemView.OnInfoExpandedListener() {
			@Override
			public void onInfoExpanded(boolean expanded) {
				// The labels view is also in toggleViews, so both expanding the info and flipping
				// the switch set its visibility, and whichever runs last wins.
				temperatureLabelsView.setVisibility(expanded ? View.VISIBLE : View.GONE);
			}
		});
		variationView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The dependent views follow the switch at once, while the update itself goes
				// through the gate.
				toggleVariationViews(isChecked);
				variationGate.emit(isChecked);
			}
		});

		zoneAdapter = new ZoneTemperatureAdapter();
		// Seeds the adapter with the zones known at view creation; later lists arrive through
		// onZonesLoaded.
		zoneAdapter.setZones(zones);
		temperatureList.addItemDecoration(new DividerItemDecoration(getContext(), 1));
		temperatureList.setAdapter(zoneAdapter);

		temperatureList.setNestedScrollingEnabled(false);

		// Binds the current info now that all views exist.
		bindTemperatureInfo(nestInfo);
	}

	private void bindTemperatureInfo(Site nestInfo) {
		// Without an integrated thermostat nothing is rebound, and the views keep their current
		// state.
		Site.Thermostat thermostat = JalvaLixUtils.findIntegratedThermostat(nestInfo);
		if (thermostat != null) {
			// Example: two thermostats show the thermostat row and divider, while one thermostat
			// or a null list hides them.
			boolean multipleThermostats = (nestInfo.getThermostats() != null && nestInfo.getThermostats().size() > 1);
			for (View thermostatSelectView : thermostatSelectViews) {
				thermostatSelectView.setVisibility(multipleThermostats ? View.VISIBLE : View.GONE);
			}

			thermostatView.setActionText(thermostat.getName());

			boolean variationOn = nestInfo.isRoomTemperatureVariationOn();
			variationView.setChecked(variationOn);
			// Called directly so the labels and list match the bound value, whatever the switch
			// listener does.
			toggleVariationViews(variationOn);
		}
	}

	private void toggleVariationViews(boolean on) {
		for (View view : toggleViews) {
			view.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	@OnClick(R.id.integrations_nest_thermostat)
	public void onThermostatClick() {
		// Passes the currently integrated thermostat, possibly null, as the preselection; the host
		// makes its dialog non-cancellable when it is null.
		Site.Thermostat thermostat = JalvaLixUtils.findIntegratedThermostat(nestInfo);
		listener.onThermostatSelected(thermostat);
	}

	private void updateVariation(boolean roomTemperatureVariationOn) {
		updateNest(new Site.SiteUpdate.SiteUpdateBuilder().setRoomTemperatureVariationOn(roomTemperatureVariationOn).build());
	}

	private void updateNest(Site.SiteUpdate update) {
		// Only failures are reported, using the error_nest_settings_s message; success is ignored.
		FailureReportingCallback<Site> callback = new FailureReportingCallback<Site>(R.string.error_nest_settings_s) {
			@Override
			public void onSuccess(Site nestInfo) {
			}
		};
		JalvaLixManager.update(site, update, callback);
	}

	/**
	 * Implemented by the host, which makes the thermostat choice; target is the current choice or
	 * null.
	 */
	interface ThermostatSelectListener {

		void onThermostatSelected(Site.Thermostat target);

	}

	/**
	 * Keeps its own copy of the zone list and shows one TemperateViewHolder row per zone.
	 */
	static class ZoneTemperatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final List<Light2> zones = new ArrayList<>();

		public ZoneTemperatureAdapter() {}

		public void setZones(List<Light2> zones) {
			// Compared before copying, so an equal list still replaces the contents but skips
			// notifyDataSetChanged. Example: passing a list equal to the current one leaves the
			// rows untouched.
			boolean changed = !this.zones.equals(zones);
			this.zones.clear();
			this.zones.addAll(zones);

			if (changed) {
				notifyDataSetChanged();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
			                          .inflate(R.layout.integrations_nest_temperature_item, parent, false);
			return new TemperateViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			TemperateViewHolder vh = (TemperateViewHolder)holder;
			Light2 zone = zones.get(position);
			// The old listener is removed first because checking a radio button makes the
			// RadioGroup report a change, which would otherwise send the bound value back as an
			// update.
			vh.radioGroup.setOnCheckedChangeListener(null);
			vh.title.setText(zone.getName());
			vh.coolButton.setChecked(zone.getTempSetting() == Light2.TempSetting.COOL);
			vh.neutralButton.setChecked(zone.getTempSetting() == Light2.TempSetting.MILD);
			vh.warmButton.setChecked(zone.getTempSetting() == Light2.TempSetting.WARM);
			// Each bind creates a new listener with its own gate, so a recycled holder targets the
			// zone it now shows.
			TemperatureChangeListener listener = new TemperatureChangeListener(zone);
			vh.radioGroup.setOnCheckedChangeListener(listener);
		}

		@Override
		public int getItemCount() {
			return zones.size();
		}

		/**
		 * One row: a title plus a radio group with cool, neutral and warm buttons, bound in the
		 * constructor.
		 */
		static class TemperateViewHolder extends RecyclerView.ViewHolder {

			@BindView(R.id.integrations_temperature_title)        TextView   title;
			@BindView(R.id.integrations_nest_temperature_group)   RadioGroup radioGroup;
			@BindView(R.id.integrations_nest_cool)                RadioButton coolButton;
			@BindView(R.id.integrations_nest_neutral)             RadioButton neutralButton;
			@BindView(R.id.integrations_nest_warm)                RadioButton warmButton;

			public TemperateViewHolder(View itemView) {
				super(itemView);
				ButterKnife.bind(this, itemView);
			}
		}

		/**
		 * Maps a checked radio id to a TempSetting, passes it through its own DelayedEmitter, and
		 * sends the accepted value as a Light2 update for its zone.
		 */
		private static class TemperatureChangeListener implements RadioGroup.OnCheckedChangeListener, DelayedEmitter.ValueConsumer<Light2.TempSetting> {
			private final Light2 zone;
			private final DelayedEmitter<Light2.TempSetting> gate;

			public TemperatureChangeListener(Light2 zone) {
				this.zone = zone;
				gate = new DelayedEmitter<>(this);
			}

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Light2.TempSetting setting;
				// Neutral maps to MILD, and any id other than the three buttons throws.
				switch (checkedId) {
					case R.id.integrations_nest_cool:
						setting = Light2.TempSetting.COOL;
						break;
					case R.id.integrations_nest_neutral:
						setting = Light2.TempSetting.MILD;
						break;
					case R.id.integrations_nest_warm:
						setting = Light2.TempSetting.WARM;
						break;
					default:
						throw new RuntimeException("Unknown id: " + checkedId);
				}

				gate.emit(setting);
			}

			@Override
			public void accept(Light2.TempSetting setting) {
				// The update carries only the temperature setting; success needs no handling, and
				// failures show error_nest_settings_s.
				Light2.LightUpdate update = new Light2.LightUpdate.Builder().setTempSetting(setting).build();
				FailureReportingCallback<Light2> callback = new FailureReportingCallback<Light2>(R.string.error_nest_settings_s) {
					@Override
					public void onSuccess(Light2 updatedZone) {
					}
				};
				JalvaLixManager.update(zone, update, callback);
			}
		}
	}
}
