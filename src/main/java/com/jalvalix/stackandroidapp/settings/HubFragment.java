/*
 * Shows one hub taken from the extra_hub argument and keeps it current through onHubsUpdated from
 * the HubsListFragment base. Each update either swaps in the fresh copy with the same id and
 * redraws the rows through showHub, or pops back to the list once that id is missing. Clicks are
 * handed to listener, the host's HubSettingsFragment.Callbacks, for troubleshooting; log upload
 * and hub deletion go to JalvaLixManager with a FailureReportingCallback carrying the error
 * string.
 */
package com.jalvalix.stackandroidapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.HubsListFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.ItemView;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * One hub's details: connection state, model, software version and network addresses. It uploads
 * the hub logs, and, only when the site has another hub, removes this hub from the site. An offline
 * hub's status row leads to troubleshooting.
 */
public class HubFragment extends HubsListFragment<HubSettingsFragment.Callbacks> {

    @BindView(R.id.settings_hub_status)
    ItemView statusView;
    @BindView(R.id.settings_hub_model)
    ItemView modelView;
    @BindView(R.id.settings_hub_version)
    ItemView versionView;
    @BindView(R.id.settings_hub_ip)
    ItemView ipView;
    @BindView(R.id.settings_hub_mac)
    ItemView macView;
    @BindView(R.id.settings_hub_remove)
    View removeView;

    private Hub2 hub;

    /**
     * Relies on the base newInstance running first, since the extras below are put into the
     * arguments bundle it leaves on the fragment.
     */
    public static HubFragment newInstance(Site2 site, ArrayList<Hub2> hubs, Hub2 hub, boolean showResetAppNetwork) {
        HubFragment fragment = new HubFragment();
        newInstance(fragment, site, hubs);
        fragment.getArguments().putParcelable("extra_hub", hub);
        fragment.getArguments().putBoolean("extra_show_reset_app_network", showResetAppNetwork);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing hub argument fails here at creation instead of later as a null hub.
        Assert.assertTrue(getArguments().containsKey("extra_hub"));
        // Read in onCreate so the hub is set before onViewCreated calls showHub.
        hub = getArguments().getParcelable("extra_hub");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_hub_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Assert.assertTrue(getArguments().containsKey("extra_show_reset_app_network"));
        // The boolean stored under extra_show_reset_app_network decides whether the remove row is
        // shown; GONE also removes it from the layout.
        boolean showRemove = getArguments().getBoolean("extra_show_reset_app_network");
        removeView.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        // First draw uses the argument copy; later hubs updates redraw it.
        showHub();
    }

    /**
     * Follows the hub by id through every hubs update; once it is gone from the site, the screen
     * goes back to the hubs list.
     */
    @Override
    protected void onHubsUpdated(List<Hub2> items) {
        for (Hub2 item : items) {
            if (item.getId().equals(hub.getId())) {
                // Replacing the field means later status and remove clicks act on the latest
                // state, such as the current isConnected value.
                hub = item;
                showHub();
                return;
            }
        }
        // Reached when no hub in the update has this id, for example after removeHub succeeds.
        getFragmentManager().popBackStack();
    }

    private void showHub() {
        statusView.setActionText(hub.isConnected() ? R.string.settings_hub_online : R.string.settings_hub_offline);
        modelView.setActionText(hub.getModel());
        // A hub without a software version leaves the row's action text null instead of calling
        // toString on null.
        versionView.setActionText(hub.getSoftwareVersion() == null ? null : hub.getSoftwareVersion().toString());
        ipView.setActionText(hub.getIpAddress());
        macView.setActionText(hub.getMacAddress());
    }

    @OnClick(R.id.settings_hub_status)
    public void onStatusClick() {
        // Clicking the status of an online hub does nothing.
        if (!hub.isConnected()) {
            listener.openTroubleshoot();
        }
    }

    @OnClick(R.id.settings_hub_upload_logs)
    public void onUploadLogsClick() {
        // The upload is requested for the whole site, not for this hub; a confirmation dialog
        // follows success.
        JalvaLixManager.uploadHubLogs(site, new FailureReportingCallback<Void>(R.string.error_hub_logs_s) {
            @Override
            public void onSuccess(Void result) {
                new ConfirmDialogBuilder(getContext())
                        .withMessage(R.string.settings_hub_logs_sent_m)
                        .build()
                        .show();
            }
        });
    }

    @OnClick(R.id.settings_hub_remove)
    public void onRemoveClick() {
        // Nothing is deleted until the positive button of this dialog is pressed; cancel just
        // closes it.
        new ConfirmDialogBuilder(getContext())
                .withMessage(R.string.settings_hub_remove_m)
                .withPositiveText(R.string.dialog_yes)
                .withNegativeText(R.string.dialog_cancel)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeHub();
                    }
                })
                .build()
                .show();
    }

    /**
     * Success needs no action here: the hubs update that follows takes the screen back.
     */
    private void removeHub() {
        // Deletes the hub object last stored in the field, which onHubsUpdated may have replaced
        // since the screen opened.
        JalvaLixManager.delete(hub, new FailureReportingCallback<Void>(R.string.error_hub_remove_s) {
            @Override
            public void onSuccess(Void result) {
            }
        });
    }
}
