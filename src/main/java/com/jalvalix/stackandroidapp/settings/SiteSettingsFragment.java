/*
 * Per-site settings screen. It shows the site's name and postal code, a locally stored
 * room-occupancy toggle and a delete row, and routes the other rows to the SiteSettingsNavigator
 * host. A connectivity listener registered in configureListeners tracks the site's connection mode
 * in currentRole and switches the online-only rows on or off. Most taps check that mode first and
 * show an online-required dialog otherwise. Name and postal-code edits go through EdittextActivity
 * and come back in onActivityResult, which updates the label at once and sends a partial site
 * update.
 */
package com.jalvalix.stackandroidapp.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Listener;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.EdittextActivity;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SiteFragment;
import com.jalvalix.stackandroidapp.home_awareness.HomeAwarenessDatabase;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.view.InfoItemView;
import com.jalvalix.stackandroidapp.view.ItemView;

import java.util.List;

import junit.framework.Assert;

public class SiteSettingsFragment extends SiteFragment<SiteSettingsFragment.SiteSettingsNavigator> {

    @BindView(R.id.settings_site_name)
    ItemView nameView;
    @BindView(R.id.settings_site_zip)
    InfoItemView zipView;
    @BindView(R.id.settings_site_room_occupancy)
    InfoItemView occupancyView;
    @BindView(R.id.settings_site_delete)
    TextView siteDelete;

    /**
     * Local per-site occupancy store; the toggle reads from and writes to it rather than the
     * server.
     */
    private HomeAwarenessDatabase occupancyStore;
    /**
     * Latest connection mode from siteListener2; it stays null until the first connectivity
     * callback arrives.
     */
    private Site2.ConnectionMode currentRole;
    /**
     * Built in onCreate and registered in configureListeners; it is the only writer of
     * currentRole.
     */
    private Listener<Site2.ConnectionMode> siteListener2;

    /**
     * The delete row and its two dividers, hidden together for non-admins.
     */
    @BindViews({
            R.id.settings_site_delete,
            R.id.settings_site_delete_divider,
            R.id.settings_site_delete_divider_2})
    List<View> deleteViews;

    /**
     * Rows whose availability follows the connection mode through setViewsAvailability.
     */
    @BindViews({
            R.id.settings_site_name,
            R.id.settings_site_zip,
            R.id.settings_site_users,
            R.id.settings_site_sleep,
            R.id.settings_site_away,
            R.id.settings_site_room_occupancy})
    List<View> onlineOnlyViews;

    /**
     * Host callbacks: a loading indicator, navigation to sub-screens, and a notice that the site
     * was deleted.
     */
    interface SiteSettingsNavigator {
        void setLoading3(boolean loading);
        void openUsers();
        void openHub();
        void openSleep();
        void openAway();
        void onSiteDeleted();
    }

    /**
     * Relies on newInstance(fragment, site) having set an arguments bundle, then adds the admin
     * flag to that same bundle.
     */
    public static SiteSettingsFragment newInstance(Site2 site, boolean isAdmin) {
        SiteSettingsFragment fragment = new SiteSettingsFragment();
        newInstance(fragment, site);
        fragment.getArguments().putBoolean("extra_is_admin", isAdmin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        occupancyStore = new HomeAwarenessDatabase(getActivity());
        // Each change records the mode and refreshes the online-only rows together, so the gating
        // checks and the row states agree.
        siteListener2 = new NoOpValueListener<Site2.ConnectionMode>() {
            @Override
            public void onValueChange(Site2.ConnectionMode value) { updateRole(value); }
            public void updateRole(Site2.ConnectionMode newRole) {
                currentRole = newRole;
                JalvaLixUtils.setViewsAvailability(onlineOnlyViews, newRole);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_site_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fails fast if the fragment was built without the "extra_is_admin" argument.
        Assert.assertTrue(getArguments().containsKey("extra_is_admin"));
        final boolean isAdmin = getArguments().getBoolean("extra_is_admin");

        // Only admins may edit the name or postal code; for others the rows stay visible but are
        // not clickable.
        if (!isAdmin) {
            nameView.setClickable(false);
            zipView.setClickable(false);
        }

        // Offline toggles are reverted to the previous state and explained with a dialog instead
        // of being saved.
        occupancyView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (JalvaLixUtils.isStatusAvailable(currentRole)) {
                    setOccupancy(isChecked);
                } else {
                    // Site is not reachable: undo the toggle and tell the user
                    occupancyView.setChecked(!isChecked);
                    DialogHelper.showOnlineRequiredDialog(getActivity());
                }
            }
        });
        // Restores the toggle from the local store; a missing record counts as off.
        HomeAwarenessDatabase.HomeAwarenessRecord homeAwarenessRecord = occupancyStore.getRecord(site.getId());
        boolean occupancyIsOn = homeAwarenessRecord != null && homeAwarenessRecord.isEnabled();
        occupancyView.setChecked(occupancyIsOn);

        // Non-admins cannot delete the site, so the row and its dividers are removed from the
        // layout.
        if (!isAdmin) {
            for (View v : deleteViews) {
                v.setVisibility(View.GONE);
            }
        }

        refreshSiteDetails();
    }

    /**
     * Stores a record keyed by site id with the new state and the current time in milliseconds.
     */
    private void setOccupancy(boolean occupancyIsOn) {
        HomeAwarenessDatabase.HomeAwarenessRecord newRecord = new HomeAwarenessDatabase.HomeAwarenessRecord(
                site.getId(),
                occupancyIsOn,
                System.currentTimeMillis());
        occupancyStore.saveRecord(newRecord);
        occupancyView.setChecked(occupancyIsOn);
    }

    /**
     * Opens the text editor prefilled with the current name; request code 876 routes the reply to
     * updateName.
     */
    @OnClick(R.id.settings_site_name)
    public void onNameClick() {
        if (JalvaLixUtils.isStatusAvailable(currentRole)) {
            Intent intent = new Intent(getActivity(), EdittextActivity.class);
            intent.putExtra("extra_title", getString(R.string.settings_site_name));
            intent.putExtra("extra_text_hint", getString(R.string.settings_site_name_hint));
            intent.putExtra("extra_starting_text", site.getName());
            startActivityForResult(intent, 876);
        } else {
            DialogHelper.showOnlineRequiredDialog(getActivity());
        }
    }

    /**
     * Same flow as the name row, but with the postal code and request code 543, which leads to
     * updateZip.
     */
    @OnClick(R.id.settings_site_zip)
    public void onZipClick() {
        if (JalvaLixUtils.isStatusAvailable(currentRole)) {
            Intent intent = new Intent(getActivity(), EdittextActivity.class);
            intent.putExtra("extra_title", getString(R.string.settings_zip));
            intent.putExtra("extra_text_hint", getString(R.string.settings_site_zip_hint));
            intent.putExtra("extra_starting_text", site.getPostalCode());
            startActivityForResult(intent, 543);
        } else {
            DialogHelper.showOnlineRequiredDialog(getActivity());
        }
    }

    /**
     * Adds the connectivity listener to whatever SiteFragment registers; this keeps currentRole up
     * to date.
     */
    @Override
    protected void configureListeners(ListenerBundle.ListenerBundleBuilder builder) {
        super.configureListeners(builder);
        builder.putSiteConnectivityListener(site, siteListener2);
    }

    @OnClick(R.id.settings_site_users)
    public void onUsersClick() {
        if (JalvaLixUtils.isStatusAvailable(currentRole)) {
            listener.openUsers();
        } else {
            DialogHelper.showOnlineRequiredDialog(getActivity());
        }
    }

    /**
     * The hub row opens regardless of the connection mode.
     */
    @OnClick(R.id.settings_site_hub)
    public void onHubClick() {
        listener.openHub();
    }

    @OnClick(R.id.settings_site_sleep)
    public void onSleepClick() {
        if (JalvaLixUtils.isStatusAvailable(currentRole)) {
            listener.openSleep();
        } else {
            DialogHelper.showOnlineRequiredDialog(getActivity());
        }
    }

    @OnClick(R.id.settings_site_away)
    public void onAwayClick() {
        if (JalvaLixUtils.isStatusAvailable(currentRole)) {
            listener.openAway();
        } else {
            DialogHelper.showOnlineRequiredDialog(getActivity());
        }
    }

    /**
     * Deletion starts only when the positive button is pressed; cancel just closes the dialog.
     */
    @OnClick(R.id.settings_site_delete)
    public void onDeleteClick() {
        new ConfirmDialogBuilder(getActivity())
                .withTitle(R.string.dialog_delete_site_t)
                .withPositiveText(R.string.dialog_yes)
                .withNegativeText(R.string.dialog_cancel)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createListeners();
                    }
                }).build().show();
    }

    /**
     * Deletes the site on the server and shows the host's loading state until the call ends. On
     * success the host is told the site is gone; on failure the base callback reports it with
     * error_delete_site_s.
     */
    private void createListeners() {
        listener.setLoading3(true);
        JalvaLixManager.delete(site, new FailureReportingCallback<Void>(R.string.error_delete_site_s) {
            @Override
            public void onSuccess(Void result) {
                listener.onSiteDeleted();
                listener.setLoading3(false);
            }

            @Override
            public void onFailure(ApiError apiError) {
                super.onFailure(apiError);
                listener.setLoading3(false);
            }
        });
    }

    /**
     * Keeps the labels in step whenever SiteFragment delivers a newer site.
     */
    @Override
    protected void onSiteUpdated(Site2 site) {
        refreshSiteDetails();
    }

    /**
     * Calls methods on site directly, so a site must be set whenever this runs.
     */
    private void refreshSiteDetails() {
        nameView.setActionText(site.getName());
        zipView.setActionText(site.getPostalCode());
        siteDelete.setText(getString(R.string.settings_site_delete_format, site.getName()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only OK results with a known code; for example, 876 with RESULT_CANCELED falls
        // through to the superclass.
        if (requestCode == 876 && resultCode == Activity.RESULT_OK) {
            updateName(data.getStringExtra("extra_text_submitted"));
        } else if (requestCode == 543 && resultCode == Activity.RESULT_OK) {
            updateZip(data.getStringExtra("extra_text_submitted"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the new name at once, ahead of the server reply, then sends an update that sets only
     * the name.
     */
    private void updateName(String newName) {
        nameView.setActionText(newName);
        Site2.SiteUpdate update = new Site2.SiteUpdate.SiteUpdateBuilder()
                .setName(newName)
                .build();
        saveSiteUpdate(update);
    }

    /**
     * Same as updateName, but the update sets only the postal code.
     */
    private void updateZip(String newZip) {
        zipView.setActionText(newZip);
        Site2.SiteUpdate update = new Site2.SiteUpdate.SiteUpdateBuilder()
                .setPostalCode(newZip)
                .build();
        saveSiteUpdate(update);
    }

    /**
     * Success needs no work here; failures are reported by the base callback with
     * error_site_settings_update_s.
     */
    private void saveSiteUpdate(Site2.SiteUpdate update) {
        JalvaLixManager.update(site, update, new FailureReportingCallback<Site2>(R.string.error_site_settings_update_s) {
            @Override
            public void onSuccess(Site2 site) {}
        });
    }
}
