/*
 * Keeps the app's view of the user's sites in step with a REST site service and a Firebase
 * realtime database. Writes such as create, update and delete go through Retrofit calls, and their
 * success handlers patch the in-memory list curSites and the local Database. Reads come from
 * Observable pipelines: Firebase snapshots of a site or of the account's permissions trigger
 * mapping, REST refetches and filtering before results reach listeners on the Android main thread.
 * The single instance holds the shared state (the site list, the listener lists, the subscription
 * maps and the cached site configuration) until reset drops it.
 */
package com.jalvalix.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.firebase.client.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class SiteManager {
    private static final String FIREBASE_SITE_FORMAT = "/sites/%s";
    private static final String FIREBASE_ACCOUNT_FORMAT = "/accounts/%s";
    private static final String TAG = "SiteManager";

    /**
     * Built lazily by getInstance and set back to null by reset.
     */
    private static SiteManager instance;
    private final SiteService stackSiteService;
    private final Firebase firebase;
    /**
     * Both callbacks do nothing. Attaching it in synchPermissions only keeps a value listener
     * registered on the account path, and reset removes this exact instance, so it must stay one
     * shared object.
     */
    private final ValueEventListener keepSyncedSubstitute = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
        }
    };
    /**
     * Listeners for the whole site list. notifySitesChange sends them new lists and
     * notifySitesListeners sends them errors.
     */
    private final List<Listener<List<Site2>>> siteListeners;
    /**
     * Per-site Site2 observables registered with their listeners under the site id, emptied by
     * reset.
     */
    private final SubscriptionMap subscriptionMap;
    /**
     * Same layout as subscriptionMap, but holding connection-mode streams built by
     * addSiteConnectivityStatusListener.
     */
    private SubscriptionMap connectivityMap;
    /**
     * In-memory site list; null until the list addListener first loads it from Database. replace,
     * deleteSite and createSite change it only when it is non-null.
     */
    private List<Site2> curSites;
    /**
     * Set once the server list has arrived, so addListener can hand a new listener an empty list
     * that is real rather than not yet loaded.
     */
    private boolean haveSitesLoaded;
    /**
     * Non-null once the site-list pipeline has started; addListener uses this to start it only
     * once.
     */
    private Subscription sitesSubscription;
    private Firebase permissionsRef;
    /**
     * Filled after a successful metadata fetch; once set, getSiteConfig answers from it without
     * touching Database or the network.
     */
    private Site2.SiteOptions cachedSiteConfig;

    private SiteManager(Retrofit retrofit, Firebase firebase) {
        this.firebase = firebase;
        this.stackSiteService = retrofit.create(SiteService.class);
        siteListeners = new LinkedList<>();
        subscriptionMap = new SubscriptionMap<>();
        connectivityMap = new SubscriptionMap<>();
    }

    /**
     * Retrofit and Firebase are read from AccountApi only when the instance is built; later calls
     * reuse them until reset.
     */
    public static SiteManager getInstance() {
        if (instance == null) {
            Retrofit retrofit = AccountApi.getRetrofit();
            Firebase firebase = AccountApi.getFirebase();
            instance = new SiteManager(retrofit, firebase);
        }

        return instance;
    }

    /**
     * Clears the per-site, connectivity and site list subscriptions and the permission sync, then
     * drops the instance so the next getInstance() builds a new one.
     */
    static void reset() {
        if(instance != null) {
            instance.subscriptionMap.reset();
            instance.connectivityMap.reset();
            if (instance.sitesSubscription != null) {
                instance.sitesSubscription.unsubscribe();
            }
            if (instance.permissionsRef != null) {
                // Must be the same listener object that synchPermissions attached, or Firebase
                // would not remove it.
                instance.permissionsRef.removeEventListener(instance.keepSyncedSubstitute);
            }
            instance = null;
        }
    }

    /**
     * True as soon as any hub reports connected; a null or empty list gives false.
     */
    private static boolean isHubOnline(List<Hub2> hubs) {
        if (hubs != null) {
            for (Hub2 hub : hubs) {
                if (hub.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a map of option name to PrimaryHolder into SiteOptions. For example {"office":
     * ["lobby","hall"]} with commercial true gives one SiteOption "office" holding two commercial
     * ZoneTypes. Output order follows the map's key-set order.
     */
    private static List<Site2.SiteOptions.SiteOption> getSiteOptions(Map<String, Site2.SiteOptions.PrimaryHolder> options, boolean commercial) {
        Set<String> optionsNameSet = options.keySet();
        String[] optionsNames = optionsNameSet.toArray(new String[optionsNameSet.size()]);
        List<Site2.SiteOptions.SiteOption> residentialOptions = new LinkedList<>();
        for (String optionName : optionsNames) {
            Site2.SiteOptions.PrimaryHolder primaryHolder = options.get(optionName);
            String[] primaryZones = primaryHolder.getPrimary();
            List<Site2.SiteOptions.ZoneType> zoneTypes = new LinkedList<>();
            for (String primaryName : primaryZones) {
                zoneTypes.add(new Site2.SiteOptions.ZoneType(primaryName, commercial));
            }
            residentialOptions.add(new Site2.SiteOptions.SiteOption(optionName, commercial, zoneTypes));
        }
        return residentialOptions;
    }

    /**
     * Builds a debounced stream of one site's Firebase node and registers it with the listener.
     * Each snapshot becomes a Site2, gets its id filled in, passes only when its monitored fields
     * changed, and is then written back into curSites and Database on the main thread.
     */
    void addListener(final Site2 site, final Listener<Site2> listener) {
        Utils.managerCheck(true, site, listener);

        String siteId = site.getId();
        String path = getPath(site);

        Firebase firebaseRef = firebase.child(path);

        final String finalKey = siteId;

        Observable<Site2> ob = FirebaseObservables.observeAndDebounce(firebaseRef)
                .map(new ObservableMappers.SnapshotValueMapper<>(Site2.class))
                .doOnNext(new Action1<Site2>() {
                    // make sure id key is there so updates can work
                    @Override
                    public void call(Site2 site) {
                        if (site.getId() == null) {
                            site.setId(finalKey);
                        }
                    }
                })
                .filter(new ObservableMappers.DistinctFilter<Site2>(new SiteChangeComparator()))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Site2>() {
                    @Override
                    public void call(Site2 t1) {
                        replace(t1);
                    }
                });

        // Nothing here subscribes; the observable and listener are handed to subscriptionMap under
        // the site id.
        subscriptionMap.put(siteId, listener, ob);
    }

    /**
     * Finds the old entry through indexOf, which relies on Site2.equals. If the site is missing or
     * curSites is null, only Database is updated. List listeners are not notified.
     */
    private void replace(Site2 site) {
        if (curSites != null) {
            int siteIndex = curSites.indexOf(site);
            if (siteIndex >= 0) {
                curSites.set(siteIndex, site);
            }
        }

        Database.update(site);
    }

    /**
     * For example, id "abc" gives "/sites/abc".
     */
    private String getPath(Site2 site) {
        return String.format(FIREBASE_SITE_FORMAT, site.getId());
    }

    boolean removeListener(Site2 site, Listener<Site2> listener) {
        String siteId = site.getId();
        return subscriptionMap.remove(siteId, listener);
    }

    /**
     * Used for both the memory and the database value, so callers always get the config
     * asynchronously on the main looper.
     */
    private void postSiteConfig(final Site2.SiteOptions siteConfig, final Callback<Site2.SiteOptions> jalvaLixCallback) {
        // allow it to return before any callback is called
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        jalvaLixCallback.onSuccess(siteConfig);
                    }
                });
    }

    /**
     * Answers from three levels. With a memory cache it posts that value. Otherwise a stored
     * Database value is posted at once, and the network fetch still runs to refresh the cache and
     * Database, but its result or error reaches the callback only when no stored value was passed.
     * With no stored value the callback gets exactly one network result or one ApiError.
     */
    void getSiteConfig(final Callback<Site2.SiteOptions> jalvaLixCallback) {
        Utils.managerCheck(true, jalvaLixCallback);
        String token = Account.getBearerToken();

        if (cachedSiteConfig != null) {
            postSiteConfig(cachedSiteConfig, jalvaLixCallback);
        } else {
            Site2.SiteOptions siteConfig = Database.querySiteConfig();
            // Records whether the callback has already been answered, so the network branch does
            // not answer a second time.
            final boolean passCurrentValue = siteConfig != null;
            if(passCurrentValue) {
                postSiteConfig(siteConfig, jalvaLixCallback);
            }

            stackSiteService.getSiteMetaData(token)
                    .map(new Func1<SiteMetaResponse, Site2.SiteOptions>() {
                        @Override
                        public Site2.SiteOptions call(SiteMetaResponse siteMetaResponse) {
                            SiteMetaResponse.SiteConfigData config = siteMetaResponse.siteConfig;

                            // The residential map becomes non-commercial options and the
                            // commercial map becomes commercial ones.
                            List<Site2.SiteOptions.SiteOption> residentialOptions = getSiteOptions(config.residential, false);
                            List<Site2.SiteOptions.SiteOption> commercialOptions = getSiteOptions(config.commercial, true);

                            return new Site2.SiteOptions(residentialOptions, commercialOptions);
                        }
                    })
                    .doOnNext(new Action1<Site2.SiteOptions>() {
                        @Override
                        public void call(Site2.SiteOptions siteConfig) {
                            // Runs before observeOn, so the cache and Database are written on the
                            // io scheduler thread.
                            cachedSiteConfig = siteConfig;
                            Database.save(cachedSiteConfig);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Site2.SiteOptions>() {
                                   @Override
                                   public void call(Site2.SiteOptions stringListMap) {
                                       if (!passCurrentValue) {
                                           // Reads cachedSiteConfig, which doOnNext has just set
                                           // to this same value.
                                           jalvaLixCallback.onSuccess(cachedSiteConfig);
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable t) {
                                       if(!passCurrentValue) {
                                           ApiError error = ApiError.from(t);
                                           jalvaLixCallback.onFailure(error);
                                       }
                                   }
                               }
                    );
        }
    }

    /**
     * Only the success path is overridden: after the server deletes the site, it is removed from
     * curSites and Database.
     */
    void deleteSite(final Site2 site, Callback<Void> callback) {
        Utils.managerCheck(true, site, callback);
        String token = Account.getBearerToken();

        Call<Void> call = stackSiteService.deleteSite(token, site.getId());

        ApiCallback.Passthrough<Void> sCallback = new ApiCallback.Passthrough<Void>(callback) {
            @Override
            protected void onSuccess(Void aVoid) {
                if (curSites != null) {
                    curSites.remove(site);
                }

                Database.delete(site);

                // Called after the local cleanup, so a caller reading site state inside its
                // callback already sees the site gone.
                super.onSuccess(aVoid);
            }
        };

        call.enqueue(sCallback);
    }

    /**
     * The first call seeds curSites from Database and starts the server pipeline. Each new
     * listener gets the current list posted right away when it is non-empty or the server has
     * already answered. An empty cache before the first load posts nothing until the pipeline
     * emits.
     */
    void addListener(final Listener<List<Site2>> jalvaLixListener) {
        Utils.managerCheck(true, jalvaLixListener);

        if (sitesSubscription == null) {
            curSites = Database.querySites();

            refreshSitesListener();
        }

        if (!curSites.isEmpty() || haveSitesLoaded) {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            jalvaLixListener.onValueChange(Collections.unmodifiableList(curSites));
                        }
                    });
        }

        siteListeners.add(jalvaLixListener);
    }

    /**
     * curSites is read when the Runnable runs, not when it is posted, so each queued notification
     * delivers the list as it is at that moment.
     */
    private void notifySitesChange() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        List<Site2> currentSites = Collections.unmodifiableList(curSites);

                        for (Listener<List<Site2>> jalvaLixListener : siteListeners) {
                            jalvaLixListener.onValueChange(currentSites);
                        }
                    }
                });
    }

    /**
     * Watches the account's permission node, and on every change refetches the full site list over
     * REST. switchMap drops a fetch still in flight when permissions change again. New lists pass
     * a distinct filter, are saved to Database and then replace curSites. Calling it again
     * unsubscribes the old pipeline first.
     */
    void refreshSitesListener() {
        if (sitesSubscription != null) {
            sitesSubscription.unsubscribe();
        }

        Account account = AccountApi.getCurrentAccount();

        // For example, account id "42" gives "/accounts/42".
        String path = String.format(FIREBASE_ACCOUNT_FORMAT, account.getId());

        sitesSubscription = FirebaseObservables.observe(firebase.child(path))
                .observeOn(Schedulers.io())
                .map(new ObservableMappers.SnapshotListMapper<>(Account.AccountPermissions.SitePermission.class))
                .switchMap(new Func1<List<Account.AccountPermissions.SitePermission>, Observable<List<Site2>>>() {
                    @Override
                    public Observable<List<Site2>> call(List<Account.AccountPermissions.SitePermission> sites) {
                        // Read on each permission change, so every refetch uses the token current
                        // at that time.
                        String token = Account.getBearerToken();

                        return stackSiteService.getSites(token)
                                .lift(new ObservableMappers.OnErrorForwarder(new Action1<Throwable>() {
                                    @Override
                                    public void call(final Throwable throwable) {
                                        new Handler(Looper.getMainLooper())
                                                .post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifySitesListeners(throwable);
                                                    }
                                                });
                                    }
                                }))
                                .map(new Func1<SitesResponse, List<Site2>>() {
                                    @Override
                                    public List<Site2> call(SitesResponse sitesResponse) {
                                        return sitesResponse.sites;
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .filter(new ObservableMappers.DistinctListFilter<>(new SiteChangeComparator()))
                .doOnNext(new Action1<List<Site2>>() {
                    @Override
                    public void call(List<Site2> sites) {
                        Database.update(sites);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Site2>>() {
                    @Override
                    public void call(List<Site2> sites) {
                        haveSitesLoaded = true;
                        // Copied into a LinkedList owned here, because createSite, deleteSite and
                        // replace later change curSites in place.
                        curSites = new LinkedList<>(sites);
                        notifySitesChange();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        notifySitesListeners(throwable);
                    }
                });
    }

    /**
     * Converts once and gives the same ApiError to every list listener.
     */
    private void notifySitesListeners(Throwable throwable) {
        ApiError error = ApiError.from(throwable);
        for (Listener<List<Site2>> listener : siteListeners) {
            listener.onFailure(error);
        }
    }

    /**
     * Removing the last listener does not stop sitesSubscription; only reset or
     * refreshSitesListener does that.
     */
    boolean removeListener(Listener<List<Site2>> listener) {
        return siteListeners.remove(listener);
    }

    /**
     * Without a sitePreference, both the site type and the commercial flag are sent as null.
     */
    void createSite(String name, String country, String postalCode, @Nullable Site2.SiteOptions.SiteOption sitePreference, Callback<Site2> jalvaLixCallback) {
        Utils.managerCheck(true, name, country, postalCode, jalvaLixCallback);
        String token = Account.getBearerToken();

        String sitePrefName = sitePreference == null ? null : sitePreference.getName();
        // Boxed Boolean, so a missing preference stays null instead of becoming false.
        Boolean sitePrefResCom = sitePreference != null ? sitePreference.isCommercial() : null;

        SiteRequest siteRequest = new SiteRequest(name, country, postalCode, sitePrefResCom, sitePrefName);

        Call<Site2> call = stackSiteService.createSite(token, siteRequest);

        ApiCallback.Passthrough<Site2> sCallback = new ApiCallback.Passthrough<Site2>(jalvaLixCallback) {
            @Override
            protected void onSuccess(Site2 site) {
                // The new site is appended to curSites and inserted into Database before the
                // caller's callback, but list listeners are not notified here.
                if (curSites != null) {
                    curSites.add(site);
                }

                Database.insert(site);

                super.onSuccess(site);
            }
        };

        call.enqueue(sCallback);
    }

    /**
     * Forwards the server result unchanged; curSites and Database are not updated here.
     */
    void updateSite(Site2 site, Site2.SiteUpdate siteUpdate, Callback<Site2> jalvaLixCallback) {
        Utils.managerCheck(true, site, siteUpdate, jalvaLixCallback);
        String token = Account.getBearerToken();

        Call<Site2> call = stackSiteService.updateSite(token, site.getId(), siteUpdate);

        call.enqueue(new ApiCallback.Passthrough<>(jalvaLixCallback));
    }

    /**
     * Looks up the zone types for the site's type in the site configuration, so it may be answered
     * from the memory cache or Database. The commercial or residential option list is chosen by
     * site.isCommercial(), then searched for an option named site.getType(). For example, a
     * commercial site of type "office" searches the commercial options for "office". When nothing
     * matches, the callback gets CODE_UNKNOWN_ERROR.
     */
    void getZoneOptions(final Site2 site, final Callback<List<Site2.SiteOptions.ZoneType>> jalvaLixCallback) {
        Utils.managerCheck(true, site, jalvaLixCallback);

        getSiteConfig(new Callback<Site2.SiteOptions>() {
            @Override
            public void onSuccess(Site2.SiteOptions siteOptions) {
                List<Site2.SiteOptions.SiteOption> possibleTypes = site.isCommercial() ? siteOptions.getCommercialSiteOptions() : siteOptions.getResidentialSiteOptions();
                String siteType = site.getType();

                for (Site2.SiteOptions.SiteOption possibleType : possibleTypes) {
                    if (possibleType.getName().equals(siteType)) {
                        jalvaLixCallback.onSuccess(possibleType.getZoneTypes());
                        return;
                    }
                }

                String errMsg = "Unknown site type: " + siteType;
                ApiError error = new ApiError(ApiError.CODE_UNKNOWN_ERROR, errMsg);
                jalvaLixCallback.onFailure(error);
            }

            @Override
            public void onFailure(ApiError error) {
                jalvaLixCallback.onFailure(error);
            }
        });
    }

    /**
     * Requires a logged-in account; junit's assertTrue throws an AssertionFailedError otherwise.
     */
    void synchPermissions() {
        Assert.assertTrue(AccountApi.isLoggedIn());

        Account account = AccountApi.getCurrentAccount();
        String localPath = String.format(FIREBASE_ACCOUNT_FORMAT, account.getId());

        permissionsRef = firebase.child(localPath);
        permissionsRef.addValueEventListener(keepSyncedSubstitute);
    }

    /**
     * Local-only removal: no server call is made. curSites is reloaded from Database, replacing
     * the in-memory list, and list listeners are notified.
     */
    void deleteSiteSelf(String siteId) {
        Database.delete(siteId);
        curSites = Database.querySites();
        notifySitesChange();
    }

    boolean removeSiteConnectivityStatusListener(Site2 site, Listener<Site2.ConnectionMode> statusListener) {
        String siteId = site.getId();
        return connectivityMap.remove(siteId, statusListener);
    }

    /**
     * Combines three streams into one connection mode for the site: Firebase's own connection
     * flag, the site's hub list, and OfflineManager's list of online site ids. combineLatest emits
     * only after each of the three has emitted at least once.
     */
    void addSiteConnectivityStatusListener(Site2 site2, Listener<Site2.ConnectionMode> statusListener) {
        Utils.managerCheck(true, site2, statusListener);

        final String siteId = site2.getId();
        // Firebase's special location that reports whether this client is connected to the
        // database.
        final String directRef = ".info/connected";
        Firebase infoRef = AccountApi.getFirebase().child(directRef);

        Observable<Boolean> firebaseDirectConnectivity = FirebaseObservables.observe(infoRef)
                .map(new Func1<DataSnapshot, Boolean>() {
                    @Override
                    public Boolean call(DataSnapshot dataSnapshot) {
                        boolean value = dataSnapshot.getValue(Boolean.class);
                        Log.i(TAG, "Is database online? " + value);
                        return value;
                    }
                });

        Observable<List<Hub2>> hubConnectivity = HubRepository.getInstance().getHubsObservable(site2);

        // Wraps OfflineManager's add/remove listener pair as an Observable.
        Observable<List<String>> onlineSites = ListenerObservables.observe(new ListenerObservables.Listenable<List<String>>() {
            @Override
            public void addListener(Listener<List<String>> listener) {
                OfflineManager.getInstance().addListener(listener);
            }

            @Override
            public void removeListener(Listener<List<String>> listener) {
                OfflineManager.getInstance().removeListener(listener);
            }
        });

        Observable<Site2.ConnectionMode> ob = Observable.combineLatest(firebaseDirectConnectivity, hubConnectivity, onlineSites, new Func3<Boolean, List<Hub2>, List<String>, Site2.ConnectionMode>() {
            @Override
            public Site2.ConnectionMode call(Boolean fbOnline, List<Hub2> hubsOnline, List<String> onlineSites) {
                // No hubs gives NOT_APPLICABLE. With hubs, ONLINE needs Firebase online and at
                // least one hub connected; otherwise an empty online-site list gives OFFLINE and a
                // non-empty one gives OFFLINE_DIRECT. For example, Firebase online, two
                // disconnected hubs and online sites ["x"] gives OFFLINE_DIRECT.
                Site2.ConnectionMode connectionMode = !hubsOnline.isEmpty() ? ((fbOnline && isHubOnline(hubsOnline)) ? Site2.ConnectionMode.ONLINE : (onlineSites.isEmpty() ? Site2.ConnectionMode.OFFLINE : Site2.ConnectionMode.OFFLINE_DIRECT)) : Site2.ConnectionMode.NOT_APPLICABLE;
                return connectionMode;
            }
        })
        .filter(new ObservableMappers.DistinctFilter<Site2.ConnectionMode>(new ObservableMappers.DifferenceComparator<Site2.ConnectionMode>() {
            @Override
            public boolean isDifferent(Site2.ConnectionMode o, Site2.ConnectionMode t) {
                return o != t;
            }
        }));

        connectivityMap.put(siteId, statusListener, (Observable) ob);
    }

    /**
     * Retrofit endpoints. Each method takes the bearer token as the Authorization header. Call
     * methods are enqueued asynchronously, while the Observable ones feed the Rx pipelines.
     */
    private interface SiteService {
        @POST("/sites")
        Call<Site2> createSite(@Header("Authorization") String token, @Body SiteRequest siteRequest);

        @PUT("/sites/{site_id}")
        Call<Site2> updateSite(@Header("Authorization") String token, @Path("site_id") String siteId, @Body Site2.SiteUpdate stackSite);

        @DELETE("/sites/{site_id}")
        Call<Void> deleteSite(@Header("Authorization") String token, @Path("site_id") String siteId);

        @GET("/sites/.meta")
        Observable<SiteMetaResponse> getSiteMetaData(@Header("Authorization") String token);

        @GET("/sites")
        Observable<SitesResponse> getSites(@Header("Authorization") String token);
    }

    /**
     * Two sites count as different only when areSdkUserMonitoredFieldsEqual reports false.
     */
    private static class SiteChangeComparator implements ObservableMappers.DifferenceComparator<Site2> {
        @Override
        public boolean isDifferent(Site2 o1, Site2 o2) {
            return !o1.areSdkUserMonitoredFieldsEqual(o2);
        }
    }

    /**
     * JSON body of GET /sites, holding the "sites" array.
     */
    private static class SitesResponse {
        @SerializedName("sites")
        private List<Site2> sites;
    }

    /**
     * JSON body of POST /sites; the keys come from the SerializedName annotations.
     */
    private static class SiteRequest {
        @SerializedName("site_name")
        private final String siteName;
        @SerializedName("country")
        private final String country;
        @SerializedName("postal_code")
        private final String postalCode;
        @SerializedName("is_commercial")
        private final Boolean isCommercial;
        @SerializedName("site_type")
        private final String siteType;

        SiteRequest(String siteName, String country, String postalCode, Boolean isCommercial, String siteType) {
            this.siteName = siteName;
            this.postalCode = postalCode;
            this.isCommercial = isCommercial;
            this.siteType = siteType;
            this.country = country;
        }
    }

    /**
     * JSON body of GET /sites/.meta. Its residential and commercial maps are turned into
     * SiteOptions by getSiteOptions.
     */
    private static class SiteMetaResponse {
        @SerializedName("site_config")
        private SiteConfigData siteConfig;

        private static class SiteConfigData {
            @SerializedName("residential")
            private Map<String, Site2.SiteOptions.PrimaryHolder> residential;
            @SerializedName("commercial")
            private Map<String, Site2.SiteOptions.PrimaryHolder> commercial;
        }
    }
}
