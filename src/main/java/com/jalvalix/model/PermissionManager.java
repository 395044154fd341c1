/*
 * Manages a site's permissions. It exposes the site's live Firebase permission list as lists of
 * User handed to listeners, and adds, updates and deletes permissions through a Retrofit REST
 * service using the account's bearer token. Listeners are tracked in a SubscriptionMap keyed by
 * site id and listener. reset() clears that map together with the lazily created singleton. Users
 * returned by REST calls get the site id stamped on before reaching the callback on the main
 * thread, and an email change is carried out as a delete followed by an add.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;
import com.google.gson.annotations.SerializedName;
import com.jalvalix.model.ApiCallback.Passthrough;
import com.jalvalix.model.ObservableMappers.SnapshotListMapper;
import com.jalvalix.model.ObservableMappers.UnmodifiableListMapper;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

class PermissionManager {

    private static final String FIREBASE_PERMISSIONS_FORMAT = "/sites/%s/permissions";

    /**
     * Lazily created singleton; reset() sets it back to null so the next getInstance builds a
     * fresh one from AccountApi.
     */
    private static PermissionManager instance;

    /**
     * The Retrofit service.
     */
    private final PermissionService stackPermissionService;

    /**
     * The Firebase.
     */
    private final Firebase firebase;

    /**
     * Subscriptions by site id and listener.
     */
    private final SubscriptionMap subscriptionMap;

    private PermissionManager(Retrofit retrofit, Firebase firebase) {
        stackPermissionService = retrofit.create(PermissionService.class);
        this.firebase = firebase;
        subscriptionMap = new SubscriptionMap<>();
    }

    /**
     * Builds the instance from AccountApi's Retrofit and Firebase on the first call; later calls
     * return that same instance until reset.
     */
    static PermissionManager getInstance() {
        if (instance == null) {
            Retrofit retrofit = AccountApi.getRetrofit();
            Firebase firebase = AccountApi.getFirebase();
            instance = new PermissionManager(retrofit, firebase);
        }
        return instance;
    }

    /**
     * The old instance's subscription map is reset before the reference is dropped, since nothing
     * holds the instance afterwards to clean it up.
     */
    static void reset() {
        if (instance != null) {
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    /**
     * Each snapshot of the site's permission node becomes a list of User; no debounce or thread
     * switch is applied here.
     */
    void addListener(Site2 site, Listener<List<User>> listener) {
        Utils.managerCheck(true, site, listener);

        final String siteId = site.getId();
        String permissionsPath = getPermissionsPath(site);

        Observable<List<User>> observable = FirebaseObservables.observe(firebase.child(permissionsPath))
                .map(new SnapshotListMapper(User.class))
                .doOnNext(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        // The site id is set in place before UnmodifiableListMapper wraps the
                        // list, so listeners can tell which site each User belongs to.
                        for (User user : users) {
                            user.setSiteId(siteId);
                        }
                    }
                })
                .map(new UnmodifiableListMapper());

        // The observable is stored under the site id and listener pair, the same key
        // removeListener uses.
        subscriptionMap.put(siteId, listener, observable);
    }

    /**
     * Returns whatever the subscription map reports for the site id and listener pair; unlike
     * addListener, no argument checks run here.
     */
    boolean removeListener(Site2 site, Listener<List<User>> listener) {
        String siteId = site.getId();
        return subscriptionMap.remove(siteId, listener);
    }

    /**
     * Example: a site id of "abc" gives "/sites/abc/permissions".
     */
    private String getPermissionsPath(Site2 site) {
        return String.format(FIREBASE_PERMISSIONS_FORMAT, site.getId());
    }

    void addPermissionAdmin(Site2 site, String email, Callback<User> callback) {
        Utils.managerCheck(true, site, email, callback);
        addPermission(site.getId(), email, User.AccessLevel.ADMIN, null, callback);
    }

    void addPermissionUser(Site2 site, String email, List<String> zoneIds, Callback<User> callback) {
        Utils.managerCheck(true, site, email, zoneIds, callback);
        addPermission(site.getId(), email, User.AccessLevel.USER, zoneIds, callback);
    }

    /**
     * The body holds one entry in exactly one of the two lists. ADMIN goes into admins with the
     * email only, any other level goes into users with the zone ids, and the other list stays
     * null. The POST runs on the io scheduler, and the returned User, with its site id set,
     * reaches the callback on the main thread.
     */
    private void addPermission(String siteId, String email, User.AccessLevel accessLevel,
            List<String> zoneIds, Callback<User> callback) {
        String bearerToken = Account.getBearerToken();

        List<PermissionEntry> admins = null;
        List<PermissionEntry> users = null;
        if (accessLevel == User.AccessLevel.ADMIN) {
            admins = Collections.singletonList(new PermissionEntry(email));
        } else {
            users = Collections.singletonList(new PermissionEntry(email, zoneIds));
        }

        PermissionBody body = new PermissionBody(admins, users);
        stackPermissionService.addPermission(bearerToken, siteId, body)
                .doOnNext(new SiteIdSetter(siteId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber(callback));
    }

    /**
     * Picks the endpoint by comparing the current account id with the user's account id. Removing
     * oneself uses the account-scoped endpoint with site_id as a query parameter, while removing
     * someone else deletes by site id and permission id.
     */
    void deletePermission(User user, Callback<Void> callback) {
        Utils.managerCheck(true, user, callback);

        String bearerToken = Account.getBearerToken();

        Call<Void> deleteCall;

        final String currentAccountId = AccountApi.getCurrentAccount().getId();
        // In the self case the site is dropped from SiteManager as soon as the call is built,
        // before the server replies.
        if (currentAccountId.equals(user.getAccountId())) {
            // Current account deleted itself from a site.
            deleteCall = stackPermissionService.deletePermissionSelf(
                    bearerToken, currentAccountId, user.getSiteId());
            // Delete site from list.
            SiteManager.getInstance().deleteSiteSelf(user.getSiteId());
        } else {
            // Another account was deleted from a site.
            deleteCall = stackPermissionService.deletePermission(
                    bearerToken, user.getSiteId(), user.getId());
        }

        // The call runs asynchronously through enqueue, with the callback wrapped in Passthrough.
        deleteCall.enqueue(new Passthrough(callback));
    }

    void updatePermission(final User user, final User.UserUpdate update, final Callback<User> callback) {
        Utils.managerCheck(true, user, update, callback);

        String bearerToken = Account.getBearerToken();

        final String email = update.getEmail();
        final String siteId = user.getSiteId();

        // An email change counts only when the update has a non-null email different from the
        // current one. Zone ids and access level then come from the update when set and from the
        // user otherwise. Example: update {email: new, accessLevel: null} on a USER keeps that
        // user's zone ids and USER level.
        if (email != null && !user.getEmail().equals(email)) {
            // Email is changing, so delete and re-add permission.
            List<String> zoneIds = update.zoneIds != null ? update.zoneIds : user.getZoneIds();

            final List<String> updatedZoneIds = zoneIds;
            final User.AccessLevel accessLevel = update.accessLevel != null ? update.accessLevel : user.getAccessLevel();

            // The add runs only after the delete succeeds, so a failed delete goes to the callback
            // and no second permission is created.
            deletePermission(user, new Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    addPermission(siteId, email, accessLevel, updatedZoneIds, callback);
                }

                @Override
                public void onFailure(ApiError error) {
                    callback.onFailure(error);
                }
            });
        } else {
            // Any other update, including one repeating the same email, is sent as a PUT of the
            // update object.
            stackPermissionService.updatePermission(bearerToken, siteId, user.getId(), update)
                    .doOnNext(new SiteIdSetter(siteId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CallbackSubscriber(callback));
        }
    }

    /**
     * Stamps the fixed site id onto each User emitted by a REST call, since every call here is
     * made for one site.
     */
    private static class SiteIdSetter implements Action1<User> {

        private final String siteId;

        public SiteIdSetter(String siteId) {
            this.siteId = siteId;
        }

        @Override
        public void call(User user) {
            user.setSiteId(siteId);
        }
    }

    /**
     * Retrofit interface; every call carries the bearer token in the Authorization header.
     */
    private interface PermissionService {

        @POST("/sites/{site_id}/permissions")
        Observable<User> addPermission(@Header("Authorization") String bearerToken,
                                       @Path("site_id") String siteId, @Body PermissionBody body);

        @DELETE("/sites/{site_id}/permissions/{permission_id}")
        Call<Void> deletePermission(@Header("Authorization") String bearerToken,
                                    @Path("site_id") String siteId,
                                    @Path("permission_id") String permissionId);

        /**
         * Self-removal is addressed by account id, with the site passed as the site_id query
         * parameter.
         */
        @DELETE("/accounts/{account_id}/permissions")
        Call<Void> deletePermissionSelf(@Header("Authorization") String bearerToken,
                                        @Path("account_id") String accountId,
                                        @Query("site_id") String siteId);

        @PUT("/sites/{site_id}/permissions/{permission_id}")
        Observable<User> updatePermission(@Header("Authorization") String bearerToken,
                                          @Path("site_id") String siteId, @Path("permission_id") String permissionId,
                                          @Body User.UserUpdate userUpdate);

    }

    /**
     * Request body for adding a permission; addPermission fills one list and leaves the other
     * null.
     */
    private static class PermissionBody {

        @SerializedName("admins")
        List<PermissionEntry> admins;

        @SerializedName("users")
        List<PermissionEntry> users;

        PermissionBody(List<PermissionEntry> admins, List<PermissionEntry> users) {
            this.admins = admins;
            this.users = users;
        }
    }

    /**
     * One email plus optional zone ids; the email-only constructor, used for admins, leaves
     * zoneIds null.
     */
    private static class PermissionEntry {

        @SerializedName("email")
        String email;

        @SerializedName("zone_ids")
        List<String> zoneIds;

        PermissionEntry(String email) {
            this.email = email;
        }

        PermissionEntry(String email, List<String> zoneIds) {
            this.email = email;
            this.zoneIds = zoneIds;
        }

    }
}
