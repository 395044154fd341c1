/*
 * Finds hubs reachable on the local network and reports the ids of those that answered. Each
 * change of Wi-Fi BSSID starts a discovery round: earlier results are cleared, services of type
 * "_stack._tcp." are resolved through NsdResolver, every resolved host is paired with every hub of
 * every stored site, candidates are ordered so likely matches go first, and each remaining
 * candidate is pinged over HTTPS with its site's tokens. Ping outcomes go into knownPings, which
 * the pipeline and the public queries share under a lock on that map. Successful pings are saved
 * to Database and trigger listener notification on the main thread. reset stops both the round and
 * the Wi-Fi watch.
 */
package com.jalvalix.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

class OfflineManager {
	private static final String TAG = "OfflineManager";
	/**
	 * RxJava's timeout counts from the previous item, so a round ends once this many seconds pass
	 * without a ping result reaching the end of the pipeline.
	 */
	private static final int SEARCH_TIMEOUT_SECONDS = 30;
	private static OfflineManager instance;
	private final Context context;
	/**
	 * Outcome of each ping tried in the current round: true answered, false failed, absent not yet
	 * tried. Keys compare by hub id, host and site id only.
	 */
	private final HashMap<PingCredential, Boolean> knownPings;
	private List<Listener<List<String>>> pingCredentialListeners;
	private Subscription offlineSubscription;
	private Subscription wifiSubscription;

	private OfflineManager(Context context) {
		knownPings = new HashMap<>();
		this.context = context;
		pingCredentialListeners = new LinkedList<>();

		// Subscribing registers the Wi-Fi receiver; kept so reset can unsubscribe, which also
		// unregisters the receiver.
		wifiSubscription = WifiStateReceiver.observe(context).subscribe(new Action1<WifiInfo>() {
			@Override public void call(WifiInfo wifiInfo) {
				Log.i(TAG, "Hub discovery started");
				gatherOfflineHubs();
			}
		});
	}

	static OfflineManager getInstance() {
		if (instance == null) {
			instance = new OfflineManager(AccountApi.getApplicationContext());
		}

		return instance;
	}

	static void reset() {
		if (instance != null && instance.offlineSubscription != null) {
			instance.offlineSubscription.unsubscribe();
		}

		if (instance != null && instance.wifiSubscription != null) {
			instance.wifiSubscription.unsubscribe();
		}

		instance = null;
	}

	/**
	 * The new listener is sent the current hub ids at once instead of waiting for the next
	 * successful ping.
	 */
	void addListener(Listener<List<String>> listener) {
		pingCredentialListeners.add(listener);

		listener.onValueChange(getKnownHubIds());
	}

	/**
	 * One id per successfully pinged credential, in the map's iteration order.
	 */
	private List<String> getKnownHubIds() {
		List<PingCredential> pingCredentials = getKnownCredentials();
		List<String> hubIds = new LinkedList<>();
		for (PingCredential knownCredential : pingCredentials) {
			hubIds.add(knownCredential.getHubId());
		}

		return hubIds;
	}

	boolean removeListener(Listener<List<String>> listener) {
		return pingCredentialListeners.remove(listener);
	}

	/**
	 * Cancelling the previous round first keeps its late results out of the new one; listeners are
	 * told only when something was known, and then receive an empty list.
	 */
	private void gatherOfflineHubs() {
		if (offlineSubscription != null) {
			offlineSubscription.unsubscribe();
		}

		synchronized (knownPings) {
			if (!knownPings.isEmpty()) {
				knownPings.clear();
				notifyCredentialListeners();
			}
		}

		// buffer(1s) groups services resolved within each second so they can be reordered before
		// pinging; hosts already stored in Database move to the front, and since isUnlikely is
		// always false no host is pushed to the back.
		offlineSubscription = NsdResolver.observe(context, "_stack._tcp.", "stackhub")
			.buffer(1L, TimeUnit.SECONDS)
			.doOnNext(new Action1<List<NsdServiceInfo>>() {
				@Override public void call(List<NsdServiceInfo> serviceInfos) {
					sortMostLikely(serviceInfos, new LikelihoodChecker<NsdServiceInfo>() {
						@Override public boolean isLikely(NsdServiceInfo serviceInfo) {
							String host = HubRepository.getHostAddress(serviceInfo);

							return isHostAlreadyKnown(host);
						}

						@Override public boolean isUnlikely(NsdServiceInfo serviceInfo) {
							return false;
						}
					});
				}
			})
			.flatMap(new Func1<List<NsdServiceInfo>, Observable<NsdServiceInfo>>() {
				@Override public Observable<NsdServiceInfo> call(List<NsdServiceInfo> list) {
					return Observable.from(list);
				}
			})
			.map(new Func1<NsdServiceInfo, List<PingCredential>>() {
				// One credential per hub of every stored site for this host, each carrying its
				// site's tokens; two sites with 3 and 2 hub ids yield 5 credentials for the host.
				@Override public List<PingCredential> call(NsdServiceInfo serviceInfo) {
					String host = HubRepository.getHostAddress(serviceInfo);
					List<Site2> sites = Database.querySites();
					List<PingCredential> newCredentials  = new LinkedList<>();

					for (Site2 site : sites) {
						for (String hubId : site.getHubIds()) {
							String offlineToken = site.getOfflineToken();
							String hubToken = site.getHubAccessToken();
							String siteId = site.getId();
							newCredentials.add(
								new PingCredential(offlineToken, hubToken, hubId, host, siteId)
							);
						}
					}

					return newCredentials;
				}
			})
			.doOnNext(new Action1<List<PingCredential>>() {
				@Override public void call(List<PingCredential> credentials) {
					// Within one host's credentials, hubs stored with this host go first, hubs
					// stored with another host go last, and unknown hubs keep their order in
					// between.
					sortMostLikely(credentials, new LikelihoodChecker<PingCredential>() {
						@Override public boolean isLikely(PingCredential credential) {
							// The host was the same in hub database
							return isHubLikely(credential);
						}

						@Override public boolean isUnlikely(PingCredential credential) {
							// The hub was in the hub database, but host was different
							return isHubUnlikely(credential);
						}
					});
				}
			})
			.flatMap(new Func1<List<PingCredential>, Observable<PingCredential>>() {
				@Override public Observable<PingCredential> call(List<PingCredential> pingCredentials) {
					return Observable.from(pingCredentials);
				}
			})
			.filter(new Func1<PingCredential, Boolean>() {
				// Skips credentials already tried this round, hosts that already answered for some
				// hub, and hubs already found at some host; once hub h1 answers at host A, nothing
				// else is pinged at A and h1 is not pinged elsewhere.
				@Override public Boolean call(PingCredential pingCredential) {
					synchronized (knownPings) {
						Boolean isHostKnown = knownPings.get(pingCredential);

						return isHostKnown == null
							&& !isHostKnownInCurrentSession(pingCredential.hostName)
							&& !isHubKnownInCurrentSession(pingCredential.hubId);
					}
				}
			})
			.flatMap(new Func1<PingCredential, Observable<?>>() {
				@Override public Observable<?> call(final PingCredential pingCredential) {
					final String hostName = pingCredential.hostName;

					HubPingService pingService = RetrofitHelper.createInsecureRxJavaCompat(context, hostName)
						.create(HubPingService.class);

					// The hub access token goes in the Authorization header as "Bearer <token>"
					// and the offline token in its own header.
					String auth = String.format("Bearer %s", pingCredential.hubAccessToken);
					String offlineToken = pingCredential.offlineToken;
					String hubId = pingCredential.hubId;

					return pingService.ping(auth, offlineToken, hubId)
						.lift(new ObservableMappers.OnErrorForwarder(new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								saveResult(pingCredential, false);
								Log.d(TAG, String.format("Unsuccessful ping (%s): %s",
									hostName, throwable.toString()));
							}
						}))
						.doOnNext(new Action1<Void>() {
							@Override public void call(Void aVoid) {
								saveResult(pingCredential, true);
							}
						})
						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext(new Action1<Void>() {
							@Override public void call(Void aVoid) {
								notifyCredentialListeners();
							}
						});
				}
			})
			.timeout(SEARCH_TIMEOUT_SECONDS, TimeUnit.SECONDS)
			.onErrorResumeNext(new Func1<Throwable, Observable<?>>() {
				@Override public Observable<?> call(Throwable throwable) {
					Log.i(TAG, "Hub discovery ended");
					return Observable.empty();
				}
			})
			.subscribe();
	}

	/**
	 * The same list instance goes to every listener.
	 */
	private void notifyCredentialListeners() {
		List<String> hubIds = getKnownHubIds();
		for (Listener<List<String>> listener : pingCredentialListeners) {
			listener.onValueChange(hubIds);
		}
	}

	private boolean isHostAlreadyKnown(String host) {
		return Database.queryHost(host) != null;
	}

	// Moves likely items to the front of the list and unlikely ones to its end
	private <T> void sortMostLikely(List<T> list, LikelihoodChecker<T> checker) {
		// Items that are neither likely nor unlikely stay in place, each group keeps its relative
		// order, and isLikely wins when both hold; [a,b,c,d] with b and d likely and a unlikely
		// becomes [b,d,c,a]. The list is changed in place, so it must support iterator removal and
		// addAll.
		List<T> likely = new LinkedList<>();
		List<T> unlikely = new LinkedList<>();
		Iterator<T> iterator = list.iterator();

		while (iterator.hasNext()) {
			T item = iterator.next();

			if (checker.isLikely(item)) {
				iterator.remove();
				likely.add(item);
			} else if (checker.isUnlikely(item)) {
				iterator.remove();
				unlikely.add(item);
			}
		}

		list.addAll(0, likely);
		list.addAll(unlikely);
	}

	/**
	 * Every outcome is kept for this round, but only successes are written to Database, linking
	 * hub id to host so later rounds rank that host first.
	 */
	private void saveResult(PingCredential credential, boolean result) {
		synchronized (knownPings) {
			knownPings.put(credential, result);
		}

		Database.HubDatabase.HubEntry hubEntry = credential.toHubEntry();

		if (result) Database.insert(hubEntry);
	}

	/**
	 * Both checks need a stored entry for the hub; a hub without one is neither likely nor
	 * unlikely.
	 */
	private boolean isHubLikely(PingCredential credential) {
		Database.HubDatabase.HubEntry hubEntry = Database.queryHubEntry(credential.hubId);

		return hubEntry != null && hubEntry.getHost().equals(credential.getHostName());
	}

	private boolean isHubUnlikely(PingCredential credential) {
		Database.HubDatabase.HubEntry hubEntry = Database.queryHubEntry(credential.hubId);

		return hubEntry != null && !hubEntry.getHost().equals(credential.getHostName());
	}

	/**
	 * Only successful pings count, so a failure at one host does not stop the hub being tried at
	 * other hosts.
	 */
	private boolean isHubKnownInCurrentSession(String hubId) {
		synchronized (knownPings) {
			Set<PingCredential> credentials = knownPings.keySet();

			for (PingCredential credential : credentials) {
				if (hubId.equals(credential.hubId) && knownPings.get(credential)) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Returns a new list of successful credentials for the given site; removing from it leaves
	 * knownPings untouched.
	 */
	List<PingCredential> getKnownCredentials(String siteId) {
		List<PingCredential> ret = getKnownCredentials();

		Iterator<PingCredential> iterator = ret.iterator();
		while (iterator.hasNext()) {
			if (!iterator.next().getSiteId().equals(siteId)) iterator.remove();
		}

		return ret;
	}

	/**
	 * Built under the map's lock so a concurrent saveResult cannot change the map mid-iteration.
	 */
	private List<PingCredential> getKnownCredentials() {
		List<PingCredential> ret = new LinkedList<>();
		synchronized(knownPings) {
			for (PingCredential credential : knownPings.keySet()) {
				if (knownPings.get(credential)) ret.add(credential);
			}
		}

		return ret;
	}

	private boolean isHostKnownInCurrentSession(String hostName) {
		synchronized (knownPings) {
			Set<PingCredential> credentials = knownPings.keySet();

			for (PingCredential credential : credentials) {
				if (hostName.equals(credential.hostName) && knownPings.get(credential)) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Remembers the last BSSID and notifies its listeners only when it changes.
	 */
	public static class WifiStateReceiver extends BroadcastReceiver {
		private List<WifiChangeListener> wifiChangeListeners;
		private String bssid;
		private WifiInfo wifiInfo;

		WifiStateReceiver() {
			wifiChangeListeners = new LinkedList<>();
		}

		/**
		 * Each subscription creates and registers its own receiver; the cleanup action, added
		 * before registration, removes the listener and unregisters the receiver on unsubscribe.
		 */
		static Observable<WifiInfo> observe(final Context context) {
			return Observable.create(new Observable.OnSubscribe<WifiInfo>() {
				@Override public void call(final Subscriber<? super WifiInfo> subscriber) {
					final WifiStateReceiver networkChangeReceiver = new WifiStateReceiver();
					final WifiChangeListener wifiChangeListener = new WifiChangeListener() {
						@Override public void onWifiChange(WifiInfo wifiInfo) {
							subscriber.onNext(wifiInfo);
						}
					};

					networkChangeReceiver.addListener(wifiChangeListener);

					subscriber.add(rx.subscriptions.Subscriptions.create(new Action0() {
						@Override public void call() {
							networkChangeReceiver.removeListener(wifiChangeListener);
							context.unregisterReceiver(networkChangeReceiver);
						}
					}));

					IntentFilter intentFilter = new IntentFilter(
						WifiManager.NETWORK_STATE_CHANGED_ACTION
					);
					context.registerReceiver(networkChangeReceiver, intentFilter);
				}
			});
		}

		void addListener(WifiChangeListener listener) {
			wifiChangeListeners.add(listener);
		}

		boolean removeListener(WifiChangeListener listener) {
			return wifiChangeListeners.remove(listener);
		}

		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				WifiInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

				String detectedBssid = netInfo == null ? null : netInfo.getBSSID();

				// Fires for null to a BSSID, one BSSID to another, and a BSSID to null, passing a
				// null WifiInfo in the last case; repeated broadcasts for the same access point
				// and the initial null to null are ignored.
				if ((bssid == null && detectedBssid != null)
					|| (bssid != null && !bssid.equals(detectedBssid))) {
					bssid = detectedBssid;
					wifiInfo = netInfo;

					for (WifiChangeListener listener : wifiChangeListeners) {
						listener.onWifiChange(wifiInfo);
					}

					Log.d("Network", "toggled: " + bssid);
				}
			}
		}

		interface WifiChangeListener {
			void onWifiChange(WifiInfo info);
		}
	}

	/**
	 * A ping candidate: the tokens that authorize the ping plus the hub, host and site it tests.
	 */
	static class PingCredential {
		private final String offlineToken;
		private final String hubAccessToken;
		private final String hubId;
		private final String hostName;
		private final String siteId;

		PingCredential(String offlineToken, String hubAccessToken, String hubId, String hostName, String siteId) {
			this.offlineToken = offlineToken;
			this.hubAccessToken = hubAccessToken;
			this.hubId = hubId;
			this.hostName = hostName;
			this.siteId = siteId;
		}

		String getHubAccessToken() {
			return hubAccessToken;
		}

		String getOfflineToken() {
			return offlineToken;
		}

		String getHubId() {
			return hubId;
		}

		String getHostName() {
			return hostName;
		}

		/**
		 * Tokens are left out of equality and hashing, so the same hub, host and site always map
		 * to one knownPings entry.
		 */
		@Override public boolean equals(Object obj) {
			if (this == obj) return true;

			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}

			PingCredential that = (PingCredential) obj;

			return getHubId().equals(that.getHubId())
				&& getHostName().equals(that.getHostName())
				&& getSiteId().equals(that.getSiteId());
		}

		@Override public int hashCode() {
			final int prime = 31;

			int result = getHubId().hashCode();
			result = prime * result + getHostName().hashCode();
			result = prime * result + getSiteId().hashCode();

			return result;
		}

		public String getSiteId() {
			return siteId;
		}

		Database.HubDatabase.HubEntry toHubEntry() {
			return new Database.HubDatabase.HubEntry(hubId, hostName);
		}
	}

	private interface LikelihoodChecker<T> {
		boolean isLikely(T item);
		boolean isUnlikely(T item);
	}

	/**
	 * GET of the hub's own resource on the hub's local address; any successful response counts as
	 * the hub being reachable there.
	 */
	private interface HubPingService {
		@retrofit2.http.GET("/hubs/{hub_id}")
		Observable<Void> ping(@retrofit2.http.Header("Authorization") String authorization,
					   @retrofit2.http.Header("Hub-Offline-Token") String token,
					   @retrofit2.http.Path("hub_id") String hubId);
	}
}
