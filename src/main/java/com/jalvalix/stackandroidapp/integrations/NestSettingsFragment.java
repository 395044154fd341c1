/*
 * Shows the Nest home/away and Protect alert switches, a delete action and an entry to room
 * temperature variation, and reports navigation to its host through NestSettingsCallbacks. Each
 * switch's changes pass through its own DelayedEmitter before becoming Site updates via
 * JalvaLixManager.update, and bindNestInfo sets the switches from the current Nest info. Deleting
 * asks for confirmation, issues the delete and then tells the host the settings are done.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.Light2;
import com.jalvalix.model.Site;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.InfoItemView;

import java.util.ArrayList;
import java.util.List;

public class NestSettingsFragment extends NestFragment<NestSettingsFragment.NestSettingsCallbacks> {

	@BindView(R.id.integrations_nest_home_away)
	InfoItemView homeAwayView;

	@BindView(R.id.integrations_nest_protect)
	InfoItemView protectView;

	@BindView(R.id.integrations_nest_delete)
	TextView deleteButton;

	/**
	 * Each gate receives the check changes of its switch and passes the values on to the matching
	 * update method.
	 */
	private DelayedEmitter<Boolean> homeAwayGate;
	private DelayedEmitter<Boolean> protectGate;

	/**
	 * NestSettingsActivity implements this. It receives onSettingsDone after a delete, and
	 * onRoomVariationRequested when the variation row is clicked while zones exist.
	 */
	public interface NestSettingsCallbacks {

		void onSettingsDone();

		void onRoomVariationRequested();

	}

	public static NestSettingsFragment newInstance(Site2 site, Site nestInfo, ArrayList<Light2> zones) {
		NestSettingsFragment fragment = new NestSettingsFragment();
		newArguments(fragment, site, nestInfo, zones);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.integrations_nest_settings_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		homeAwayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				homeAwayGate.emit(isChecked);
			}
		});
		protectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When no Protect devices are listed, turning the switch sends no update;
				// onAddZone shows a notice and unchecks it instead.
				if (nestInfo.getProtects() == null || nestInfo.getProtects().isEmpty()) {
					onAddZone();
				} else {
					protectGate.emit(isChecked);
				}
			}
		});

		// Both gates are created before bindNestInfo runs below, so any check-change callback that
		// the binding triggers finds them set.
		protectGate = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<Boolean>() {
			@Override
			public void accept(Boolean checked) {
				updateProtect(checked);
			}
		});

		homeAwayGate = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<Boolean>() {
			@Override
			public void accept(Boolean checked) {
				updateHomeAway(checked);
			}
		});

		bindNestInfo(nestInfo);
	}

	private void onAddZone() {
		new ConfirmDialogBuilder(getContext()).withTitle(R.string.alert_protect_required_t)
		                                   .withMessage(R.string.alert_protect_required_m)
		                                   .build()
		                                   .show();
		// Resets the switch so it does not stay on without a Protect to back it.
		protectView.setChecked(false);
	}

	@Override
	protected void bindNestInfo(Site nestInfo) {
		// A null value leaves the switches as they are.
		if (nestInfo != null) {
			homeAwayView.setChecked(nestInfo.isHomeAwaySyncOn());
			protectView.setChecked(nestInfo.isProtectAlertsOn());
		}
	}

	private void updateHomeAway(boolean homeAwaySyncOn) {
		updateNest(new Site.SiteUpdate.SiteUpdateBuilder().setHomeAwaySyncOn(homeAwaySyncOn).build());
	}

	private void updateProtect(boolean protectAlertsOn) {
		updateNest(new Site.SiteUpdate.SiteUpdateBuilder().setProtectAlertsOn(protectAlertsOn).build());
	}

	/**
	 * Only sends the change; the switches are rebound when new info arrives through
	 * bindNestInfo.
	 */
	private void updateNest(Site.SiteUpdate update) {
		// Success needs no handling here; only failures show the error_nest_settings_s message.
		FailureReportingCallback<Site> callback = new FailureReportingCallback<Site>(R.string.error_nest_settings_s) {
			@Override
			public void onSuccess(Site nestInfo) {
			}
		};
		JalvaLixManager.update(site, update, callback);
	}

	@Override
	protected void onZonesLoaded(List<Light2> zones) {

	}

	@OnClick(R.id.integrations_nest_delete)
	public void onDeleteNest() {
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getContext());
		Dialog dialog = builder.withMessage(R.string.nest_settings_delete)
		                       .withPositiveText(R.string.dialog_yes)
		                       .withNegativeText(R.string.dialog_cancel)
		                       .withPositiveListener(new View.OnClickListener() {
			                       @Override
			                       public void onClick(View v) {
				                       deleteNest();
			                       }
		                       })
		                       .build();
		dialog.show();
	}

	private void deleteNest() {
		FailureReportingCallback<Void> callback = new FailureReportingCallback<Void>(R.string.error_nest_delete_s) {
			@Override
			public void onSuccess(Void updated) {
			}
		};
		// The host is told the settings are done right after the delete is issued, without waiting
		// for its callback; in NestSettingsActivity, this sets the result and finishes.
		JalvaLixManager.delete(nestInfo, callback);
		listener.onSettingsDone();
	}

	@OnClick(R.id.integrations_nest_variation)
	public void onRoomTempVariationClick() {
		// With no zones there is nothing to vary, so a notice is shown instead of asking the host
		// to open the temperature screen.
		if (zones.isEmpty()) {
			new ConfirmDialogBuilder(getContext()).withTitle(R.string.alert_nest_no_zones_t)
			                                   .withMessage(R.string.alert_nest_no_zones_m)
			                                   .build()
			                                   .show();
		} else {
			listener.onRoomVariationRequested();
		}
	}

}
