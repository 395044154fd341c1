/*
 * Shows two away-mode switches for one site: motion alerts, read from the account's permissions,
 * and house sitting, read from the site. Each user toggle is handed to a DelayedEmitter whose
 * consumer sends the change through JalvaLixManager.update; failures go to
 * FailureReportingCallback and successes do nothing further. The motion state arrives through
 * accountListener, registered in configureListeners, while the house-sitting state is reapplied by
 * createListeners when the view is created and whenever the site updates. Non-admins who flip the
 * motion switch get a feature-unavailable dialog and the switch is set back.
 */
package com.jalvalix.stackandroidapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.jalvalix.model.Account;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SiteFragment;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.view.InfoItemView;

import junit.framework.Assert;

public class AwaySettingsFragment extends SiteFragment<AwaySettingsFragment.AwaySettingsHost> {
    @BindView(R.id.settings_away_motion_alerts)
    InfoItemView motionView;
    @BindView(R.id.settings_away_house_sitting)
    InfoItemView houseSittingView;
    /**
     * Receives account permission changes; its errors are reported through DedupingErrorListener
     * with the motion alerts message.
     */
    private Listener<Account.AccountPermissions> accountListener;

    /**
     * Both emitters are created in onCreate, before the view exists, so the switch listeners set
     * in onViewCreated can always use them.
     */
    private DelayedEmitter<Boolean> motionToggle;
    private DelayedEmitter<Boolean> houseSittingToggle;

    public interface AwaySettingsHost {
        void onMotionAlertsEnableRequested();
    }

    /**
     * Relies on SiteFragment.newInstance having set the arguments bundle, since the admin flag is
     * added to it right after; onViewCreated asserts that flag is present.
     */
    public static AwaySettingsFragment newInstance(Site2 site, boolean isAdmin) {
        AwaySettingsFragment fragment = new AwaySettingsFragment();
        SiteFragment.newInstance(fragment, site);
        fragment.getArguments().putBoolean("extra_is_admin", isAdmin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The consumer runs updateHouseSitting with each value the emitter passes on, rather than
        // the switch calling it directly.
        houseSittingToggle = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<Boolean>() {
            @Override
            public void accept(Boolean value) {
                updateHouseSitting(value);
            }
        });
        motionToggle = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<Boolean>() {
            @Override
            public void accept(Boolean value) {
                updateMotionAlerts(value);
            }
        });

        accountListener = new DedupingErrorListener(R.string.error_motion_alerts_s) {
            @Override
            public void onValueChange(Object o) {
                onPermissionsChanged((Account.AccountPermissions) o);
            }

            public void onPermissionsChanged(Account.AccountPermissions permissions) {
                showMotionAlerts(permissions);
            }
        };
    }

    private void showMotionAlerts(Account.AccountPermissions permissions) {
        motionView.setChecked(permissions.isMotionAlertsOn(site));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_away_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fails fast when the fragment was not built through newInstance, which is what stores the
        // admin flag.
        Assert.assertTrue(getArguments().containsKey("extra_is_admin"));
        final boolean isAdmin = getArguments().getBoolean("extra_is_admin");
        motionView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                // For admins every change is emitted for update, and turning the switch on also
                // notifies the host first; for non-admins nothing is sent, a dialog is shown and
                // the switch is reverted to its prior state.
                if (isAdmin) {
                    if (isOn) {
                        listener.onMotionAlertsEnableRequested();
                    }
                    motionToggle.emit(isOn);
                } else {
                    DialogHelper.showFeatureUnavailableDialog(getContext());
                    motionView.setChecked(!isOn);
                }
            }
        });

        houseSittingView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                houseSittingToggle.emit(isOn);
            }
        });

        // Applies the current house-sitting state once the view exists.
        createListeners();
    }

    @Override
    protected void onSiteUpdated(Site2 site) {
        // Reapplies house sitting from the updated site; motion alerts follow the account listener
        // instead.
        createListeners();
    }

    @Override
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        super.configureListeners(builder);
        // Adds accountListener on top of whatever the superclass puts into the builder.
        builder.putAccountListener(accountListener);
    }

    // Shows the site's current house-sitting state.
    private void createListeners() {
        houseSittingView.setChecked(site.isHouseSittingOn());
    }

    private void updateHouseSitting(boolean isHouseSitting) {
        // The update carries only the house-sitting flag.
        Site2.SiteUpdate update = new Site2.SiteUpdate.SiteUpdateBuilder()
                .setIsHouseSittingOn(isHouseSitting)
                .build();

        JalvaLixManager.update(site, update, new FailureReportingCallback(R.string.error_site_settings_update_s) {
            @Override
            public void onSuccess(Object o) {
                onUpdated((Site2) o);
            }

            // Empty on success: the switch already shows the new value.
            public void onUpdated(Site2 site) {

            }
        });
    }

    private void updateMotionAlerts(boolean isMotionAlertsOn) {
        // Built on Account rather than Site2, with the site passed alongside the flag so the
        // change applies to this site.
        Account.MotionAlertsUpdate update = new Account.MotionAlertsUpdate.Builder()
                .setMotionAlertsOn(site, isMotionAlertsOn)
                .build();

        JalvaLixManager.update(update, new FailureReportingCallback(R.string.error_motion_alerts_update_s) {
            @Override
            public void onSuccess(Object o) {
                onUpdated((Void) o);
            }

            public void onUpdated(Void output) {

            }
        });
    }
}
