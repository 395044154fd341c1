/*
 * Runs a hands-off commissioning loop. While the toggle is on, a hub scan feeds discovered
 * services into a queue. Each queued hub is checked, given a newly created site and commissioned
 * before the next one is taken. Alongside this, the fragment keeps a live site list, and a hub
 * list for each site, through listeners registered with the manager; these feed the counters, the
 * email report and the bulk site deletion. The queue, the paused and processing flags, the log
 * lines and the totals are shared fields that every step reads and updates. The sites listener
 * lives from onStart to onStop, while the hub listeners and the scan are torn down in onDetach.
 */
package com.jalvalix.stackandroidapp.infi_commission;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.Callback;
import com.jalvalix.model.Commissioner;
import com.jalvalix.model.DiscoveredHub;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Version;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.ErrorManager;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.model.ApiError;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

/**
 * Needs the arguments that newInstance sets, since onCreate reads the bundle without a null check.
 */
public class InfiCommissionFragment extends ListenerFragment<InfiCommissionFragment.InfiCommissionFragmentCallbacks> {

    @BindView(R.id.infi_logs)
    TextView logs;

    @BindView(R.id.infi_status)
    TextView status;

    @BindView(R.id.infi_toggle)
    Switch commissionToggle;

    @BindView(R.id.infi_scroll_toggle)
    Switch scrollToggle;

    @BindView(R.id.infi_scroll)
    ScrollView infiScroll;

    @BindView(R.id.infi_site_count)
    TextView siteCount;

    @BindView(R.id.infi_success_count)
    TextView successCount;

    @BindView(R.id.infi_failure_count)
    TextView failureCount;

    private String siteName;
    private String country;
    private String zip;
    private String email;

    /**
     * A first-in, first-out queue of scanned services waiting to be handled: the scan subscriber
     * appends and processNextHub takes from the head. Entries left when the toggle goes off stay
     * queued and are resumed when it is turned back on.
     */
    private List<NsdServiceInfo> discoveredHubs;
    /**
     * True from onCreate until the toggle is switched on; processNextHub does nothing while it is
     * set.
     */
    private boolean paused;
    /**
     * True while one hub is between getHubInfo and its final success or failure callback, so hubs
     * are handled strictly one at a time.
     */
    private boolean processing;
    private List<String> logLines;
    private Map<Object, Object> tags;

    /**
     * Numbers new site names. It is bumped on each creation attempt and never reset, so a failed
     * creation still uses up a number.
     */
    private int siteCounter;
    private int failureTotal;
    private int successTotal;

    /**
     * Filled only as each per-site listener reports, and emptied whenever the site list changes,
     * so it can hold fewer sites than sites does.
     */
    private Map<Site2, List<Hub2>> hubsBySite;
    /**
     * Keeps the exact listener instance registered for each site so that the same instances can be
     * handed back for removal.
     */
    private Map<Site2, Listener<List<Hub2>>> hubListeners;
    private Listener<List<Site2>> sitesListener;
    private List<Site2> sites;

    /**
     * Stores the four setup values under the keys onCreate reads back; email may be null when the
     * user left it blank.
     */
    public static InfiCommissionFragment newInstance(String siteName, String country, String zip, String email) {
        Bundle args = new Bundle();
        args.putString("extra_site_name", siteName);
        args.putString("extra_country", country);
        args.putString("extra_zip", zip);
        args.putString("extra_email", email);
        InfiCommissionFragment fragment = new InfiCommissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Starts paused, so the status reads "paused" and nothing is processed until the toggle is
        // switched on.
        paused = true;

        Bundle args = getArguments();
        siteName = args.getString("extra_site_name");
        country = args.getString("extra_country");
        zip = args.getString("extra_zip");
        email = args.getString("extra_email");

        logLines = new LinkedList<>();
        tags = new HashMap<>();

        hubListeners = new HashMap<>();
        hubsBySite = new HashMap<>();

        // Created once, so that onStart and onStop add and remove the same instance.
        sitesListener = new Listener<List<Site2>>() {
            @Override
            public void onValueChange(List<Site2> sites) {
                onSitesChanged(sites);
            }

            @Override
            public void onFailure(ApiError error) {

            }
        };

        discoveredHubs = new LinkedList<>();
    }

    /**
     * Each new list replaces the old one, refreshes the site count and rebuilds all per-site hub
     * listeners.
     */
    private void onSitesChanged(List<Site2> sites) {
        this.sites = sites;
        updateCounts();
        subscribeHubListeners();

    }

    private void subscribeHubListeners() {
        // Clearing first drops registrations for sites that are no longer listed and empties
        // hubsBySite, which then refills as the new listeners report.
        clearHubListeners();
        if (!sites.isEmpty()) {
            ListenerBundle.ListenerBundleBuilder builder = new ListenerBundle.ListenerBundleBuilder();
            for (final Site2 site : sites) {
                // Each listener captures its own site, so its reports land under that site's key
                // in hubsBySite.
                Listener<List<Hub2>> hubsListener = new Listener<List<Hub2>>() {
                    @Override
                    public void onValueChange(List<Hub2> hubs) {
                        storeHubs(hubs);
                    }

                    private void storeHubs(List<Hub2> hubs) {
                        hubsBySite.put(site, hubs);
                    }

                    @Override
                    public void onFailure(ApiError error) {

                    }
                };
                hubListeners.put(site, hubsListener);
                builder.putHubsListener(site, hubsListener);
            }
            JalvaLixManager.addListeners(builder.build());
        }
    }

    private void clearHubListeners() {
        hubsBySite.clear();
        if (!hubListeners.isEmpty()) {
            ListenerBundle.ListenerBundleBuilder builder = new ListenerBundle.ListenerBundleBuilder();
            // The bundle is rebuilt from the stored instances, because removal has to name the
            // same listeners that were added.
            for (Site2 site : hubListeners.keySet()) {
                builder.putHubsListener(site, hubListeners.get(site));
            }
            ListenerBundle listeners = builder.build();
            JalvaLixManager.removeListeners(listeners);
            hubListeners.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so site updates arrive only while the fragment is started.
        JalvaLixManager.addListeners(buildSitesRequest());

    }

    private ListenerBundle buildSitesRequest() {
        return new ListenerBundle.ListenerBundleBuilder()
                .putSitesListener(sitesListener).build();
    }

    @Override
    public void onStop() {
        super.onStop();
        JalvaLixManager.removeListeners(buildSitesRequest());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.infi_commission_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Besides onDetach, this toggle is the only caller of setCommissioning.
        commissionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCommissioning(isChecked);
            }
        });
        updateStatus();
        updateCounts();

    }

    /**
     * Holds the running scan so a later toggle can unsubscribe it; unsubscribing runs the
     * registered action that stops the hub scan.
     */
    private Subscription scanSubscription;

    private void setCommissioning(boolean commissioning) {
        paused = !commissioning;
        // Dropping any earlier scan first means switching on twice never leaves two scans running,
        // and switching off stops the scan.
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }
        if (commissioning) {
            scanSubscription = Observable.create(
                    new Observable.OnSubscribe<NsdServiceInfo>() {
                        @Override
                        public void call(final Subscriber<? super NsdServiceInfo> subscriber) {
                            final Listener<NsdServiceInfo> hubListener = new Listener<NsdServiceInfo>() {
                                @Override
                                public void onValueChange(NsdServiceInfo hub) {
                                    onHubFound(hub);
                                }

                                private void onHubFound(NsdServiceInfo hub) {
                                    subscriber.onNext(hub);
                                }

                                @Override
                                public void onFailure(ApiError error) {
                                    subscriber.onError(error.toThrowable());
                                }
                            };
                            // The stop action is attached before the scan starts, so an
                            // unsubscribe always has a teardown to run.
                            subscriber.add(Subscriptions.create(new Action0() {
                                @Override
                                public void call() {
                                    Commissioner.stopHubScan();
                                }
                            }));
                            Commissioner.startHubScan(hubListener);
                        }
                    }
            ).subscribe(new Action1<NsdServiceInfo>() {
                @Override
                public void call(NsdServiceInfo hubInfo) {
                    onHubDiscovered(hubInfo);
                }

                private void onHubDiscovered(NsdServiceInfo hubInfo) {
                    // Queues the hub, then tries to process it; if another hub is in flight,
                    // processNextHub returns and this one waits its turn.
                    discoveredHubs.add(hubInfo);
                    processNextHub();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    appendLog("Hub scan failed: " + throwable.getMessage());
                }
            });
            // Hubs left in the queue from before a pause are resumed here without waiting for a
            // new scan result.
            if (!discoveredHubs.isEmpty()) {
                processNextHub();
            }
        }

        updateStatus();
    }

    /**
     * Keeps every line in logLines and redraws the whole text. Scrolling happens only while a view
     * exists, because scrollToggle and infiScroll are bound to it.
     */
    private void appendLog(String message) {
        logLines.add(message);
        refreshLogView();
        if (getView() != null) {
            if (scrollToggle.isChecked()) {
                // Posted so the scroll runs after the new text has been laid out; an immediate
                // scroll could stop short of the last line.
                infiScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        infiScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    /**
     * Takes the head of the queue only when no hub is in flight and not paused. Every path that
     * finishes a hub clears processing and calls back here, so the queue drains one hub at a time
     * until it is empty or paused. The status is refreshed on every call, including calls that do
     * nothing.
     */
    private void processNextHub() {
        if (!processing && !paused) {
            if (!discoveredHubs.isEmpty()) {
                processing = true;
                appendLog("---------Hub Found--------");
                appendLog("Checking if hub can be commissioned...");
                final NsdServiceInfo nsdServiceInfo = discoveredHubs.remove(0);
                Commissioner.getHubInfo(nsdServiceInfo, new Callback<DiscoveredHub>() {
                    @Override
                    public void onSuccess(DiscoveredHub hub) {
                        onHubInfo(hub);
                    }

                    private void onHubInfo(DiscoveredHub hub) {
                        String ip = nsdServiceInfo.getHost().toString();
                        // A hub that can't be commissioned counts as a failure, and the loop moves
                        // straight on to the next queued hub.
                        if (hub.isAbleToBeCommissioned()) {
                            createSiteForHub(hub);
                            appendLog("Can commission: " + ip + ". Creating site for hub...");
                            refreshLogView();
                        } else {
                            countFailure();
                            appendLog("Hub already setup: " + ip);
                            processing = false;
                            processNextHub();
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        onCommissionError(error);
                    }
                });
            }
        }
        updateStatus();
    }

    private void countFailure() {
        failureTotal++;
        updateCounts();
    }

    /**
     * Shared failure path for the hub info, site creation and commissioning steps: one failure is
     * counted, processing is released and the loop continues.
     */
    private void onCommissionError(ApiError error) {
        countFailure();
        appendLog(error.toString());
        processing = false;
        updateStatus();
        processNextHub();
    }

    private void createSiteForHub(final DiscoveredHub hub) {
        // Example: with siteName "Lab" and siteCounter at 2 before this call, the new site is
        // named "Lab (3)".
        siteCounter++;
        JalvaLixManager.createSite(String.format("%s (%d)", siteName, siteCounter), country, zip, null, new Callback<Site2>() {
            @Override
            public void onSuccess(Site2 site) {
                onSiteCreated(site);
            }

            private void onSiteCreated(Site2 site) {
                commissionHub(site, hub);
                refreshLogView();
            }

            @Override
            public void onFailure(ApiError error) {
                onCommissionError(error);
            }
        });
    }

    /**
     * Last step of a hub: success is counted only here, and processing is released before the next
     * hub is taken.
     */
    private void commissionHub(final Site2 site, DiscoveredHub hub) {
        appendLog("Site created. Commissioning hub...");
        Commissioner.commissionHub(site, hub, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                onHubCommissioned(aVoid);
            }

            private void onHubCommissioned(Void aVoid) {
                countSuccess();
                appendLog("Success! Hub added to: " + site.getName());
                processing = false;
                processNextHub();
            }

            @Override
            public void onFailure(ApiError error) {
                onCommissionError(error);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_infi_commission, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Exit goes through a confirmation; only its positive button calls the host's
        // onExitConfirmed.
        if (item.getItemId() == R.id.action_done) {
            new ConfirmDialogBuilder(getContext())
                    .withMessage("Are you sure you would like to exit infi-commission?")
                    .withPositiveText(R.string.dialog_yes)
                    .withNegativeText(R.string.dialog_no)
                    .withPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onExitConfirmed();
                        }
                    }).build()
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.infi_reset_logs)
    public void resetLogs() {
        // Clears the totals and the log, but siteCounter and hubsBySite are kept, so new site
        // names keep counting up.
        failureTotal = successTotal = 0;
        logLines.clear();
        refreshLogView();
        tags.clear();
        updateCounts();
    }

    private void refreshLogView() {
        StringBuilder logBuilder = new StringBuilder();
        for (String line : logLines) {
            logBuilder.append(line).append("\n");
        }
        if (logs != null) {
            logs.setText(logBuilder.toString());
        }
    }

    private void updateStatus() {
        // processing takes precedence over paused. If the toggle goes off mid-hub, the status
        // shows "processing" until that hub finishes, then processNextHub's refresh shows
        // "paused".
        String statusString = processing ? "processing" : paused ? "paused" : "scanning";
        if (status != null) {
            status.setText("Status: " + statusString);
        }
    }

    private void updateCounts() {
        // sites stays null until the first site list arrives, so the count shows 0 until then.
        int siteCount = sites == null ? 0 : sites.size();
        // The three count views are bound and cleared together, so checking one covers the other
        // two.
        if (this.siteCount != null) {
            this.siteCount.setText(String.format("Sites: %d", siteCount));
            this.successCount.setText("Success count: " + successTotal);
            this.failureCount.setText("Failure count: " + failureTotal);
        }
    }

    private void countSuccess() {
        successTotal++;
        updateCounts();
    }

    @OnClick(R.id.infi_email_data)
    public void emailData() {
        StringBuilder emailBody = new StringBuilder();

        // Only sites whose hub listener has already reported appear. Each entry reads like "Lab
        // (3): <site id>", followed by indented Hub 1, Hub 2… blocks with id, ip address and
        // version, then a blank line.
        for (Site2 site : hubsBySite.keySet()) {
            emailBody.append(site.getName()).append(": ").append(site.getId());
            List<Hub2> hubs = hubsBySite.get(site);
            if (hubs.isEmpty()) {
                emailBody.append("\n").append("   --No hubs--");
            } else {
                int hubNumber = 1;
                for (Hub2 hub : hubs) {
                    emailBody.append("\n").append("   Hub ").append(hubNumber);
                    emailBody.append("\n").append("      id: ").append(hub.getId()).append("\n");
                    emailBody.append("      ip address: ").append(hub.getIpAddress()).append("\n");
                    emailBody.append("      version: ").append(hub.getSoftwareVersion() == null ? "" : hub.getSoftwareVersion().toString());
                    hubNumber++;
                }
            }
            emailBody.append("\n").append("\n");
        }
        // ACTION_SENDTO with bare "mailto:" data limits the choice to email apps; the recipient is
        // the setup email, which may be null.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, siteName + " info");
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());
        // Starting only when an activity resolves avoids an exception when no email app is
        // installed.
        if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(sendIntent);
        }
    }

    @OnClick(R.id.infi_delete_sites)
    public void deleteSites() {
        final View versionView = LayoutInflater.from(getContext()).inflate(R.layout.infi_dialog_version, null, false);
        new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.ProgressDialogTheme)
                .setMessage("Sites with no hubs AND sites with all hub versions >= specified version will be deleted.")
                .setView(versionView)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CharSequence versionA = ((TextView) versionView.findViewById(R.id.infi_version_a)).getText();
                        CharSequence versionB = ((TextView) versionView.findViewById(R.id.infi_version_b)).getText();
                        CharSequence versionC = ((TextView) versionView.findViewById(R.id.infi_version_c)).getText();

                        // The three fields are joined as "a.b.c", e.g. 2, 1 and 0 give "2.1.0". If
                        // any field is empty, the toast shows the partial string, e.g. "2..0", and
                        // nothing is deleted.
                        String versionString = String.format("%s.%s.%s", versionA, versionB, versionC);
                        if (TextUtils.isEmpty(versionA) || TextUtils.isEmpty(versionB) || TextUtils.isEmpty(versionC)) {
                            Toast.makeText(getContext(), "Invalid version: " + versionString, Toast.LENGTH_SHORT).show();
                        } else {
                            Version version = new Version(versionString);
                            deleteSitesBelowVersion(version);
                        }
                    }
                }).create().show();
    }

    /**
     * A site is marked for deletion when its hub list is empty or every hub's version is at least
     * the minimum. A hub with no version, or one that compareTo places below the minimum, keeps
     * the site. With a minimum of 2.1.0, hubs at 2.1.0 and 3.0.0 mark their site, while any hub at
     * 2.0.5 keeps it. Sites whose hubs have not been reported yet are never considered.
     */
    private void deleteSitesBelowVersion(Version minimumVersion) {
        List<Site2> sitesToDelete = new LinkedList<>();
        for (Site2 site : hubsBySite.keySet()) {
            List<Hub2> hubs = hubsBySite.get(site);
            if (hubs != null) {
                boolean allMinimumVersions = true;
                for (final Hub2 hub : hubs) {
                    if (hub.getSoftwareVersion() == null || minimumVersion.compareTo(hub.getSoftwareVersion()) > 0) {
                        allMinimumVersions = false;
                        break;
                    }
                }
                if (allMinimumVersions) {
                    sitesToDelete.add(site);
                }
            }
        }
        // Not cancelable, so the dialog stays up until deleteNextSite dismisses it when done or on
        // the first failure.
        final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.ProgressDialogTheme);
        dialog.setMessage(String.format("Deleting %d sites...", sitesToDelete.size()));
        dialog.setCancelable(false);
        dialog.show();
        deleteNextSite(dialog, sitesToDelete);
    }

    /**
     * Deletes the sites one at a time from the head of the list, waiting 3000 ms on a Handler
     * after each success before the next delete. A failure reports the error and dismisses the
     * dialog, leaving the rest undeleted. An empty list dismisses at once.
     */
    private void deleteNextSite(final ProgressDialog dialog, final List<Site2> remaining) {
        if (remaining.isEmpty()) {
            dialog.dismiss();
        } else {
            Site2 site = remaining.remove(0);
            JalvaLixManager.delete(site, new Callback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    onSiteDeleted(aVoid);
                }

                private void onSiteDeleted(Void aVoid) {
                    Log.e("Deleted", String.valueOf(System.currentTimeMillis()));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteNextSite(dialog, remaining);
                        }
                    }, 3000L);
                }

                @Override
                public void onFailure(ApiError error) {
                    ErrorManager.getInstance().report(new ErrorManager.ErrorEvent(
                            R.string.error_delete_site_s, error, false));
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onDetach() {
        // Stops the scan and unregisters the hub listeners when the fragment leaves its activity;
        // setCommissioning(false) also sets paused, so no further queued hub is started.
        super.onDetach();
        clearHubListeners();
        setCommissioning(false);
    }

    /**
     * Implemented by the host and called only after the exit confirmation.
     */
    interface InfiCommissionFragmentCallbacks {
        void onExitConfirmed();
    }
}
