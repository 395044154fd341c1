/*
 * Hosts the Nest integration settings screen for a site. It reads the Nest info from its launching
 * intent, shows NestSettingsFragment on a fresh start, and swaps in NestTemperatureFragment when
 * room variation is requested. While started, it registers a listener with JalvaLixManager that
 * feeds new Nest info into onNestInfoChanged. That method closes the screen when the info is gone,
 * or on the first run picks a thermostat and pushes initial settings. Thermostat choices and
 * settings are sent as Site updates through JalvaLixManager.update, and FailureReportingCallback
 * reports any failures.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.Site;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SelectableItemAdapter;
import com.jalvalix.stackandroidapp.SelectionDialogBuilder;
import com.jalvalix.stackandroidapp.SiteZonesActivity;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class NestSettingsActivity extends SiteZonesActivity
                                  implements NestSettingsFragment.NestSettingsCallbacks,
                                             NestTemperatureFragment.ThermostatSelectListener {

	/**
	 * Required intent extra holding the parcelable Site with the Nest info; onCreate asserts it is
	 * present.
	 */
	public static final String EXTRA_NEST_INFO = "extra_nest_info";
	/**
	 * Optional boolean extra. When it is true on a fresh start, the first info update triggers
	 * thermostat selection and the initial settings.
	 */
	public static final String EXTRA_NEST_FIRST = "extra_nest_first";

	/**
	 * True only until the first non-null info update consumes it. It stays false after recreation
	 * from saved state, because it is only read from the intent when savedInstanceState is null.
	 */
	private boolean firstRun;

	private Listener<Site> nestListener;
	/**
	 * Latest Nest info, replaced on each non-null update and read by the thermostat and
	 * room-variation handlers.
	 */
	private Site nestInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nest_control_activity);
		ButterKnife.bind(this);

		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		Assert.assertTrue(intent.hasExtra(EXTRA_NEST_INFO));
		nestInfo = intent.getParcelableExtra(EXTRA_NEST_INFO);

		// Only on a fresh start are the settings fragment shown and firstRun read; after
		// recreation both steps are skipped.
		if (savedInstanceState == null) {
			Fragment nestFragment = NestSettingsFragment.newInstance(site, nestInfo, zones);
			showFragment(nestFragment, null, false);
			firstRun = getIntent().getBooleanExtra(EXTRA_NEST_FIRST, false);
		}

		// Created here but registered only in onStart, so updates arrive only while the activity
		// is started.
		nestListener = new NoOpValueListener<Site>() {
			@Override
			public void onValueChange(Site nestInfo) {
				onNestInfoChanged(nestInfo);
			}
		};

	}

	private void onNestInfoChanged(Site nestInfo) {
		// A null value means the Nest integration is gone. The dialog cannot be cancelled, so its
		// positive button, which finishes the activity, is the way out.
		if (nestInfo == null) {
			ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
			Dialog dialog = builder.withMessage(R.string.alert_nest_deleted_m)
			                       .withPositiveListener(new View.OnClickListener() {
				                       @Override
				                       public void onClick(View v) {
					                       finish();
				                       }
			                       })
			                       .withCancelable(false)
			                       .build();
			dialog.show();
		} else {
			this.nestInfo = nestInfo;
			// Cleared before acting, so later updates do not repeat the first-run setup. With two
			// or more thermostats, the selection dialog opens with the integrated one (if any)
			// preselected. With exactly one, it is sent directly. With none or a null list, no
			// thermostat is sent. Initial settings are applied in every case.
			if (firstRun) {
				firstRun = false;
				List<Site.Thermostat> thermostats = nestInfo.getThermostats();
				if (thermostats != null) {
					if (thermostats.size() > 1) {
						onThermostatSelected(JalvaLixUtils.findIntegratedThermostat(nestInfo));
					} else if (!thermostats.isEmpty()) {
						selectThermostat(thermostats.get(0));
					}
				}
				applyInitialSettings();
			}
		}
	}

	@Override
	protected void onZonesLoaded(ArrayList<Light2> zones) {
	}

	@Override
	public void onStart() {
		super.onStart();

		// A fresh bundle is built on each start; onStop builds one from the same site and
		// nestListener to remove it again.
		ListenerBundle listenerBundle = buildNestListener();
		JalvaLixManager.addListeners(listenerBundle);
	}

	private ListenerBundle buildNestListener() {
		ListenerBundle listenerBundle = new ListenerBundle.ListenerBundleBuilder().putNestIntegrationListener(site, nestListener)
		                                                                          .build();
		return listenerBundle;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so no updates reach the listener while stopped.
		ListenerBundle listenerBundle = buildNestListener();
		JalvaLixManager.removeListeners(listenerBundle);
	}

	@Override
	public void onRoomVariationRequested() {
		// With a null or empty thermostat list, the user gets a non-cancellable notice instead of
		// the temperature screen.
		List<Site.Thermostat> thermostats = nestInfo.getThermostats();
		if (thermostats == null || thermostats.isEmpty()) {
			ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
			Dialog dialog = builder.withTitle(R.string.dialog_integrations_thermostat_none)
			                       .withMessage(R.string.dialog_integrations_thermostat_none_m)
			                       .withCancelable(false)
			                       .build();
			dialog.show();
		} else {
			Fragment tempFragment = NestTemperatureFragment.newInstance(site, nestInfo, zones);
			showFragmentWithSlide(tempFragment, null, true);
		}
	}

	@Override
	public void onSettingsDone() {
		setResult(915);
		finish();
	}

	@Override
	public void onThermostatSelected(Site.Thermostat target) {
		// A null target means no thermostat is integrated yet, so the dialog cannot be dismissed
		// without a choice.
		boolean cancellable = target != null;
		List<Site.Thermostat> thermostats = nestInfo.getThermostats();
		String[] thermostatText = new String[thermostats.size()];
		String selectedText = target == null ? null : target.getName();
		int selectedPosition = -1;
		// Preselects the row whose name equals the target's name and leaves -1 when none matches.
		// Example: names "Hall" and "Den" with target "Den" give position 1. With duplicate names,
		// the last match wins.
		for (int i = 0; i < thermostatText.length; i++) {
			thermostatText[i] = thermostats.get(i).getName();
			if (thermostatText[i].equals(selectedText)) {
				selectedPosition = i;
			}
		}

		SelectionDialogBuilder builder = new SelectionDialogBuilder(this,
		                                                            thermostatText,
		                                                            selectedPosition,
		                                                            new SelectableItemAdapter.OnItemSelectedListener() {
			                                                            @Override
			                                                            public void onItemSelected(int position) {
				                                                            // Indexes the same list the names were built from,
				                                                            // so the clicked position maps back to that
				                                                            // thermostat.
				                                                            Site.Thermostat selected = thermostats.get(
						                                                            position);
				                                                            selectThermostat(selected);
			                                                            }
		                                                            });
		builder.setCancelable(cancellable);
		Dialog dialog = builder.withTitle(R.string.dialog_integrations_thermostat)
		                       .build();
		dialog.show();
	}

	private void selectThermostat(Site.Thermostat target) {
		// Sends a Site update carrying only the chosen thermostat.
		updateNest(new Site.SiteUpdate.SiteUpdateBuilder().setThermostat(target).build());
	}

	private void updateNest(Site.SiteUpdate siteUpdate) {
		// The success callback does nothing; only failures are surfaced, using the
		// error_nest_settings_s message.
		FailureReportingCallback<Site> callback = new FailureReportingCallback<Site>(R.string.error_nest_settings_s) {
			@Override
			public void onSuccess(Site nestInfo) {
			}
		};
		JalvaLixManager.update(site, siteUpdate, callback);
	}

	/**
	 * Builds one update. Home/away sync is always turned on, Protect alerts only when at least one
	 * Protect is listed, and room temperature variation only when at least one thermostat is
	 * listed. Example: one thermostat and no Protects yields home/away on and variation on, with
	 * Protect alerts left unset.
	 */
	private void applyInitialSettings() {
		Site.SiteUpdate.SiteUpdateBuilder builder = new Site.SiteUpdate.SiteUpdateBuilder();
		builder.setHomeAwaySyncOn(true);

		if (nestInfo.getProtects() != null && !nestInfo.getProtects().isEmpty()) {
			builder.setProtectAlertsOn(true);
		}

		List<Site.Thermostat> thermostats = nestInfo.getThermostats();
		if (thermostats != null && !thermostats.isEmpty()) {
			builder.setRoomTemperatureVariationOn(true);
		}
		Site.SiteUpdate update = builder.build();

		FailureReportingCallback<Site> callback = new FailureReportingCallback<Site>(R.string.error_initializing_nest_s) {
			@Override
			public void onSuccess(Site updatedNest) {
			}
		};
		JalvaLixManager.update(site, update, callback);
	}

}
