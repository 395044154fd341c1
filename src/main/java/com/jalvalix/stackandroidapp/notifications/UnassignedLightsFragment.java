/*
 * Lets the user deal with a site's fixtures that have no zone, either by opening assignment or by
 * deleting them all. While the fragment is started, a bulbs listener and a connectivity listener
 * are registered through JalvaLixManager. The bulbs listener keeps only the fixtures whose zone id
 * is null, and the connectivity listener stores the mode and sets both buttons' availability from
 * it. Each button first checks the stored mode and shows an online-required dialog if it is not
 * available. An empty unassigned list, or a successful delete, ends loading and tells the host
 * through onLightsEmptied.
 */
package com.jalvalix.stackandroidapp.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.view.LoadingButton;

import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class UnassignedLightsFragment extends ListenerFragment<UnassignedLightsHost> {


    /**
     * Argument key for the site; onCreate fails its assertion if the key is missing.
     */
    private static final String STATE_SITE = "extra_site";
    private Site2 site;

    @BindView(R.id.notifications_button_no)
    LoadingButton loadingButton;

    /**
     * Both buttons, whose availability is set together from the connectivity mode.
     */
    @BindViews({R.id.notifications_button, R.id.notifications_button_no})
    List<View> onlineOnlyViews;

    private Listener<List<Fixture>> bulbsListener;

    /**
     * Null until the first bulbs value arrives; after that it holds only fixtures without a zone.
     */
    private List<Fixture> unassignedLights;

    private Listener<Site2.ConnectionMode> connectivityListener;
    /**
     * The last mode reported, which stays null until the connectivity listener first fires.
     */
    private Site2.ConnectionMode siteConnectivity;

    public static UnassignedLightsFragment newInstance(Site2 site) {
        Bundle args = new Bundle();
        args.putParcelable(STATE_SITE, site);

        UnassignedLightsFragment fragment = new UnassignedLightsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Assert.assertTrue(getArguments().containsKey(STATE_SITE));
        site = getArguments().getParcelable(STATE_SITE);

        bulbsListener = new Listener<List<Fixture>>() {

            @Override
            public void onValueChange(List<Fixture> value) {
                updateUnassignedLights(value);
            }

            @Override
            public void onFailure(ApiError error) {
                DialogHelper.showErrorDialog(getActivity(), R.string.error_bulb_assignment_load_m);
            }
        };

        connectivityListener = new NoOpValueListener<Site2.ConnectionMode>() {
            @Override
            public void onValueChange(Site2.ConnectionMode value) {
                siteConnectivity = value;
                JalvaLixUtils.setViewsAvailability(onlineOnlyViews, siteConnectivity);
            }
        };
    }

    private void updateUnassignedLights(List<Fixture> value) {
        unassignedLights = new LinkedList<>();
        // Example: fixtures with zone ids 3 and null leave a one-element list, so the host is not
        // called.
        for (Fixture fixture : value) {
            if (fixture.getZoneId() == null) {
                unassignedLights.add(fixture);
            }
        }

        // An empty result ends any loading state and tells the host that no unassigned lights
        // remain.
        if (unassignedLights.isEmpty()) {
            setLoading(false);
            listener.onLightsEmptied();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_unassigned_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop build the bundle from the same listener objects, so the listeners
        // removed in onStop are the ones registered here.
        JalvaLixManager.addListeners(createListeners());
    }

    private ListenerBundle createListeners() {
        return new ListenerBundle.ListenerBundleBuilder().putBulbsListener(site, bulbsListener)
                .putSiteConnectivityListener(site, connectivityListener).build();
    }

    @Override
    public void onStop() {
        super.onStop();
        JalvaLixManager.removeListeners(createListeners());
    }

    @OnClick(R.id.notifications_button)
    public void onAssignClick() {
        if (JalvaLixUtils.isStatusAvailable(siteConnectivity)) {
            listener.openAssignment();
        } else {
            DialogHelper.showOnlineRequiredDialog(getContext());
        }
    }

    @OnClick(R.id.notifications_button_no)
    public void onRemoveClick() {
        if (JalvaLixUtils.isStatusAvailable(siteConnectivity)) {
            // If no bulbs value has arrived yet, the click does nothing.
            if (unassignedLights != null) {
                setLoading(true);
                JalvaLixManager.delete(unassignedLights, new FailureReportingCallback<Void>(
                        R.string.error_remove_lights_s) {
                    @Override
                    public void onSuccess(Void removed) {
                        setLoading(false);
                        if (listener != null) {
                            listener.onLightsEmptied();
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // super reports the error, and loading is then cleared so the button can
                        // be pressed again.
                        super.onFailure(error);
                        setLoading(false);
                    }
                });
            }
        } else {
            DialogHelper.showOnlineRequiredDialog(getContext());
        }
    }

    /**
     * The button and the host are updated separately, and each is skipped when absent.
     */
    private void setLoading(boolean isLoading) {
        if (loadingButton != null) {
            loadingButton.setLoading(isLoading);
        }
        if (listener != null) {
            listener.setProgressVisible(isLoading);
        }
    }
}
