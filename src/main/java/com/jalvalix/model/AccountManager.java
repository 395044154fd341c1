/*
 * Lazily created singleton that watches the current account's permissions record in Firebase and
 * switches per-site motion alerts on or off over a REST service. addListener builds an observable
 * on "/accounts/<userId>", maps each snapshot to Account.AccountPermissions, stamps each mood with
 * its map key as its ID, and registers it in subscriptionMap under the user ID. removeListener
 * looks the listener up again by the current account's ID. update turns each site in a
 * motion-alerts map into a POST or DELETE call, merges them and reports to one callback on the
 * main thread. reset drops all subscriptions and the instance, so the next getInstance builds a
 * fresh manager.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Manages the current {@link Account} by updating its {@link Listener}s about changes to the
 * {@link Account}'s state.
 */
/* package */ class AccountManager {

    /**
     * Shared instance; null before the first getInstance call and again after reset.
     */
    private static AccountManager instance;
    /**
     * Firebase path of one account's record, e.g. user "u1" gives "/accounts/u1".
     */
    private static final String FIREBASE_ACCOUNT_FORMAT = "/accounts/%s";

    private final Firebase firebase;
    /**
     * Keyed by user ID, so add and remove must compute the same ID to reach the same entry.
     */
    private final SubscriptionMap<Account.AccountPermissions> subscriptionMap;
    private final AccountService stackAccountService;


    /* package */ static AccountManager getInstance() {
        // Built on first use from the Retrofit and Firebase clients that AccountApi hands out.
        if (instance == null) {
            instance = new AccountManager(AccountApi.getRetrofit(), AccountApi.getFirebase());
        }
        return instance;
    }

    /* package */ static void reset() {
        if (instance != null) {
            // Subscriptions are reset before the reference is dropped, since after that nothing
            // can reach this map.
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    private AccountManager(retrofit2.Retrofit retrofit, Firebase firebase) {
        // overall account service
        this.stackAccountService = retrofit.create(AccountService.class);
        this.firebase = firebase;

        subscriptionMap = new SubscriptionMap<>();
    }

    /**
     * Adds the {@link Listener} to this Manager for the current {@link Account}.
     * @param listener The listener to add.
     */
    /* package */ void addListener(final Listener<Account.AccountPermissions> listener) {
        Utils.managerCheck(true, listener);

        // We only have one Account to receive info about: the active account.
        final String userId = AccountApi.getCurrentAccount().getId();

        // Only the current account is observed, so every listener added here watches the same
        // path.
        final String path = getPath(userId);

        rx.Observable<Account.AccountPermissions> accountPermissionsObservable =
                FirebaseObservables
                        .observe(firebase.child(path))
                        .map(new ObservableMappers.SnapshotValueMapper<>(Account.AccountPermissions.class))
                        .doOnNext(new rx.functions.Action1<Account.AccountPermissions>() {
                            @Override
                            public void call(Account.AccountPermissions moods) {
                                // Each mood in the map gets its map key as its ID
                                Map<String, Light> moodsMap = moods.getMoodsMap();
                                // A record without a moods map is passed on unchanged.
                                if (moodsMap == null) {
                                    return;
                                }
                                for (String lightId : moodsMap.keySet()) {
                                    // doOnNext runs before the listener sees the value, so each
                                    // Light already carries its key as ID, e.g. key "abc" gives
                                    // setId("abc").
                                    moodsMap.get(lightId).setId(lightId);
                                }
                            }
                        });
        // Stored under the user ID read at add time; removeListener reads the current account
        // again, so it finds this entry only while that account is still current.
        subscriptionMap.put(userId, listener, accountPermissionsObservable);
    }

    /* package */ boolean removeListener(Listener<Account.AccountPermissions> listener) {
        String userId;
        // With no current account there is no key to look up, so every subscription is cleared and
        // false is returned.
        if (AccountApi.getCurrentAccount() == null) {
            // Without a current account, drop all subscriptions.
            subscriptionMap.clear();
            return false;
        }
        else {
            userId = AccountApi.getCurrentAccount().getId();
            return subscriptionMap.remove(userId, listener);
        }
    }

    private String getPath(String userId) {
        return String.format(FIREBASE_ACCOUNT_FORMAT, userId);
    }

    /* package */ void update(final Account.MotionAlertsUpdate update,
                                                     final Callback<Void> callback) {
        Utils.managerCheck(true, update, callback);

        AccountApi.getCurrentAccount();
        String bearerToken = Account.getBearerToken();

        List<rx.Observable<Void>> requests = new LinkedList<>();
        // Each site maps to its wanted state, e.g. {A: true, B: false} sends POST
        // /sites/A/motion-alerts and DELETE /sites/B/motion-alerts.
        HashMap<Site2, Boolean> motionAlerts = update.getMotionAlertsMap();
        // A null map adds no requests; merging an empty list gives an observable that completes at
        // once without emitting.
        if (motionAlerts !=null) {
            for (Site2 key : motionAlerts.keySet()) {
                boolean newMotionAlertStatus = motionAlerts.get(key);
                String siteId = key.getId();

                if (newMotionAlertStatus) {
                    requests.add(stackAccountService.enableMotionAlerts(bearerToken, siteId));
                } else {
                    requests.add(stackAccountService.disableMotionAlerts(bearerToken, siteId));
                }
            }
        }
        // merge runs all requests together and feeds one CallbackSubscriber; network work runs on
        // the io scheduler and results arrive on the Android main thread.
        rx.Observable.merge(requests).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new CallbackSubscriber(callback, true));
    }

    /**
     * Service for interacting with sites motion alert setting
     */
    private interface AccountService {

        /**
         * POST turns motion alerts on for one site; the bearer token goes in the Authorization
         * header.
         */
        @retrofit2.http.POST("/sites/{site_id}/motion-alerts")
        rx.Observable<Void> enableMotionAlerts(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId);

        /**
         * DELETE on the same path turns motion alerts off for that site.
         */
        @retrofit2.http.DELETE("/sites/{site_id}/motion-alerts")
        rx.Observable<Void> disableMotionAlerts(
                @retrofit2.http.Header("Authorization") String bearerToken,
                @retrofit2.http.Path("site_id") String siteId);
    }
}
