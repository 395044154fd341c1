/*
 * Shows a loading screen while the home presenter's data is incomplete, and hides it once the data
 * is ready, an error arrives or five seconds pass. The fragment registers with the presenter in
 * onStart() and records the sites, site, zones, hubs, connectivity and any error the presenter
 * reports. A LoadingChecker, posted every 500 ms on the Handler created in onCreate(), decides
 * visibility from those fields. setLoadingVisible() shows or hides the fragment with fragment
 * transactions, and showing it restarts the timeout window through setUserVisibleHint(true). A
 * null site list or a switch to a different site brings the screen back through resetLoading().
 */
package com.jalvalix.stackandroidapp.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Occupancy;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.NotificationItem;
import com.jalvalix.stackandroidapp.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingFragment extends ListenerFragment<LoadingFragment.HomeProvider> implements HomePresenter.HomeView {
	private List<Hub2> rooms;
	private List<Light2> zones;
	private List<Site2> sites;
	private Site2 site;
	/**
	 * Holds the latest error stored by onError2. Any non-null value makes LoadingChecker treat
	 * loading as finished.
	 */
	private ApiError overview;
	private long loadStartTime;
	private Handler pollHandler;
	private Runnable pollTask;

	interface HomeProvider {
		HomePresenter getHomePresenter();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pollHandler = new Handler();
		pollTask = new LoadingChecker();
		// Starts the timeout window. setUserVisibleHint(true) restarts it.
		loadStartTime = System.currentTimeMillis();
	}

	private Site2.ConnectionMode connectionStatus;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_loading_fragment, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listener registration and polling start here and are undone together in onStop().
		listener.getHomePresenter().addListener(this);
		schedulePoll();
	}

	private void schedulePoll() {
		pollHandler.postDelayed(pollTask, 500);
	}

	private void cancelPoll() {
		pollHandler.removeCallbacks(pollTask);
	}

	@Override
	public void onStop() {
		super.onStop();
		listener.getHomePresenter().removeListener(this);
		cancelPoll();
	}

	@Override
	public void onSites(final List<Site2> sites) {
		this.sites = sites;
		if (sites == null) {
			resetLoading();
		}
	}

	/**
	 * cancelPoll() first removes any pending post of pollTask, so the reschedule leaves one tick
	 * queued instead of two. Showing the screen here also restarts the five-second window.
	 */
	private void resetLoading() {
		cancelPoll();
		setLoadingVisible(true);
		schedulePoll();
	}

	@Override
	public void onSite(final Site2 site) {
		// The first site received never triggers a reset. Only a change from one site to a
		// different one, compared with equals(), shows the loading screen again.
		if (this.site != null && !this.site.equals(site)) {
			resetLoading();
		}
		this.site = site;
	}

	@Override
	public void onZones(final List<Light2> zones) {
		this.zones = zones;
	}

	@Override
	public void onZoneTypes(ArrayList<Site2.SiteOptions.ZoneType> zoneTypes) {

	}

	@Override
	public void onHubs(final List<Hub2> rooms) {
		this.rooms = rooms;
	}

	@Override
	public void onError2(final ApiError error, final HomePresenter.LoadTarget loadTarget) {
		// A null target and each of the five listed targets store the error. Any other target
		// leaves overview unchanged.
		if (loadTarget == null) {
			overview = error;
		} else {
			switch (loadTarget) {
				case HUBS:
				case ZONES:
				case SITES:
				case CONNECTIVITY_STATUS:
				case SITE:
					overview = error;
					break;
			}
		}
	}

	@Override
	public void onNotifications(final List<NotificationItem> notifications) {
	}

	@Override
	public void onOccupancy(final List<Occupancy> schedules) {
	}

	@Override
	public void onConnectivity(final Site2.ConnectionMode connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	@Override
	public void onBulbs(final List<Fixture> bulbs) {
	}

	@Override
	public void setUserVisibleHint(final boolean visible) {
		super.setUserVisibleHint(visible);
		if (visible) {
			loadStartTime = System.currentTimeMillis();
		}
	}

	private void setLoadingVisible(final boolean visible) {
		// Does nothing when getUserVisibleHint() already matches the request, so the poll can call
		// this every 500 ms.
		if (getUserVisibleHint() != visible) {
			setUserVisibleHint(visible);
			if (visible) {
				getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
			} else {
				getFragmentManager().beginTransaction().setCustomAnimations(0, android.R.anim.slide_out_right).hide(this).commitAllowingStateLoss();
			}
		}
	}

	private class LoadingChecker implements Runnable {
		@Override
		public void run() {
			// Example: overview null, five sites, site, hubs and zones all set, and a connection
			// that is not OFFLINE gives false, so the screen hides. An empty site list also gives
			// false. A null site list, a missing site, hubs, zones or connectivity, or an OFFLINE
			// connection gives true.
			final boolean isLoading = overview == null && (sites == null || (!sites.isEmpty() && (site == null || rooms == null || zones == null
			                                                                                      || connectionStatus == null
			                                                                                      || connectionStatus == Site2.ConnectionMode.OFFLINE)));
			// Measured from loadStartTime, so 5001 ms after the last show the screen hides even if
			// data is still incomplete.
			final boolean timedOut = System.currentTimeMillis() - loadStartTime > 5000;
			setLoadingVisible(!timedOut && isLoading);
			// The task reposts itself on every run, so polling continues until onStop() removes
			// it.
			schedulePoll();
		}
	}
}
