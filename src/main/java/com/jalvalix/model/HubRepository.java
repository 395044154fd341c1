/*
 * Serves hub data for a site: live Firebase reads of one hub or of a site's whole hub list, and
 * Retrofit calls that delete a hub or ask the backend to upload a site's logs. Firebase reads are
 * wrapped as observables, each snapshot is turned into Hub2 objects stamped with id, site id and
 * time zone, and the result is handed to the subscription map together with the caller's listener.
 * The instance is a lazily built singleton; reset discards it and also resets the offline and
 * commissioning managers. It also turns a resolved network service into an https base URL that
 * OfflineManager uses.
 */
package com.jalvalix.model;

import android.net.nsd.NsdServiceInfo;
import android.util.Pair;

import com.firebase.client.Firebase;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Func1;

class HubRepository {
	/**
	 * Filled with a site id, or a site id and hub id; site "s1" and hub "h9" give
	 * "/sites/s1/hubs/h9".
	 */
	private static final String FIREBASE_HUBS_FORMAT = "/sites/%s/hubs";
	private static final String FIREBASE_HUB_FORMAT = "/sites/%s/hubs/%s";

	private static HubRepository instance;

	private final Firebase firebase;
	private final HubService backendService;
	/**
	 * Single-hub listeners are stored under the hub id and site listeners under the site id, both
	 * in this one map.
	 */
	private final SubscriptionMap subscriptionMap;

	private HubRepository(Firebase firebase, retrofit2.Retrofit retrofit) {
		this.firebase = firebase;
		backendService = retrofit.create(HubService.class);
		subscriptionMap = new SubscriptionMap<>();
	}

	/**
	 * Built from AccountApi's Retrofit and Firebase on first use; later calls return the same
	 * object until reset clears it.
	 */
	static HubRepository getInstance() {
		if (instance == null) {
			retrofit2.Retrofit retrofit = AccountApi.getRetrofit();
			Firebase firebase = AccountApi.getFirebase();
			instance = new HubRepository(firebase, retrofit);
		}

		return instance;
	}

	/**
	 * The two other managers are reset even when no instance exists, so the next getInstance and
	 * their next use start fresh.
	 */
	static void reset() {
		if (instance != null) {
			instance.subscriptionMap.reset();
			instance = null;
		}

		OfflineManager.reset();
		HubCommissionManager.reset();
	}

	private static final String HOST_PORT_FORMAT = "https://%s:%d";
	private static final String INET_6_HOST_FORMAT = "[%s]";

	static String getHostAddress(NsdServiceInfo serviceInfo) {
		InetAddress host = serviceInfo.getHost();
		String hostAddress = host.getHostAddress();

		if (host instanceof Inet6Address) {
			hostAddress = String.format(INET_6_HOST_FORMAT, hostAddress);
		}

		return String.format(Locale.US, HOST_PORT_FORMAT, hostAddress, serviceInfo.getPort());
	}

	void addListener(final Hub2 hub, Listener<Hub2> listener) {
		Utils.managerCheck(true, hub, listener);

		String hubPath = getHubPath(hub);
		// Captured from the caller's hub and stamped onto every emitted hub, because the mapped
		// snapshot only supplies the hub fields and its key.
		final String timeZone = hub.getTimeZone();
		final String siteId = hub.getSiteId();

		Observable<Pair<Hub2, String>> observable = FirebaseObservables.observe(
			firebase.child(hubPath)
		).map(new ObservableMappers.KeyedSnapshotMapper(Hub2.class));

		Observable<Hub2> mapped = observable.map(new Func1<Pair<Hub2, String>, Hub2>() {
			@Override public Hub2 call(Pair<Hub2, String> pair) {
				Hub2 hub = pair.first;
				hub.setId(pair.second);
				hub.setSiteId(siteId);
				hub.setTimeZone(timeZone);

				return hub;
			}
		});

		subscriptionMap.put(hub.getId(), listener, mapped);
	}

	private String getHubPath(Hub2 hub) {
		String siteId = hub.getSiteId();
		String hubId = hub.getId();

		return String.format(FIREBASE_HUB_FORMAT, siteId, hubId);
	}

	/**
	 * Removal is keyed by hub id, so the same listener registered for another hub stays attached.
	 */
	boolean removeListener(Hub2 hub, Listener<Hub2> listener) {
		String hubId = hub.getId();

		return subscriptionMap.remove(hubId, listener);
	}

	private String getHubsPath(Site2 site) {
		return String.format(FIREBASE_HUBS_FORMAT, site.getId());
	}

	void addListener(final Site2 site, Listener<List<Hub2>> listener) {
		Utils.managerCheck(true, site, listener);

		String siteId = site.getId();
		Observable<List<Hub2>> observable = getHubsObservable(site);

		subscriptionMap.put(siteId, listener, observable);
	}

	/**
	 * Returns an unsubscribed observable; each emission is the full hub list under the site, each
	 * hub stamped with its snapshot key, the site id and time zone, and wrapped as unmodifiable.
	 */
	Observable<List<Hub2>> getHubsObservable(final Site2 site) {
		final String timeZone = site.getTimeZone();
		final String siteId = site.getId();

		String hubsPath = getHubsPath(site);
		Firebase firebaseRef = firebase.child(hubsPath);
		Observable<List<Pair<Hub2, String>>> hubSource = FirebaseObservables.observe(firebaseRef)
			.map(new ObservableMappers.KeyedSnapshotListMapper(Hub2.class));

		return hubSource.map(new Func1<List<Pair<Hub2, String>>, List<Hub2>>() {
			@Override public List<Hub2> call(List<Pair<Hub2, String>> pairs) {
				List<Hub2> hubs = new LinkedList<>();

				for (Pair<Hub2, String> pair : pairs) {
					Hub2 hub = pair.first;
					hub.setId(pair.second);
					hub.setSiteId(siteId);
					hub.setTimeZone(timeZone);
					hubs.add(hub);
				}

				return Collections.unmodifiableList(hubs);
			}
		});
	}

	boolean removeListener(Site2 site, Listener<List<Hub2>> listener) {
		String siteId = site.getId();

		return subscriptionMap.remove(siteId, listener);
	}

	/**
	 * Sends an authenticated DELETE for the hub's site id and hub id; the enqueued response is
	 * handed to the callback through ApiCallback.Passthrough.
	 */
	@SuppressWarnings("unchecked") void delete(Hub2 hub, Callback<Void> callback) {
		Utils.managerCheck(true, hub, callback);

		String auth = Account.getBearerToken();
		String siteId = hub.getSiteId();
		String hubId = hub.getId();

		backendService.deleteHub(auth, siteId, hubId).enqueue(
			new ApiCallback.Passthrough(callback)
		);
	}

	@SuppressWarnings("unchecked") void uploadLogs(Site2 site, Callback<Void> callback) {
		Utils.managerCheck(true, site, callback);

		String bearerToken = Account.getBearerToken();

		backendService.uploadLogs(bearerToken, site.getId()).enqueue(
			new ApiCallback.Passthrough(callback)
		);
	}

	/**
	 * Relative paths resolved against the base URL of AccountApi's Retrofit instance.
	 */
	private interface HubService {
		@retrofit2.http.DELETE("/sites/{site_id}/hubs/{hub_id}")
		retrofit2.Call<Void> deleteHub(@retrofit2.http.Header("Authorization") String auth,
							@retrofit2.http.Path("site_id") String siteId,
							@retrofit2.http.Path("hub_id") String hubId);

		@retrofit2.http.POST("/sites/{site_id}/upload-logs")
		retrofit2.Call<Void> uploadLogs(@retrofit2.http.Header("Authorization") String auth,
							 @retrofit2.http.Path("site_id") String siteId);
	}
}
