/*
 * Reads and writes a site's notifications under the Firebase path /sites/<siteId>/notifications.
 * addListener turns the live snapshot stream at that path into unmodifiable lists of Notification
 * objects. Each notification gets its Firebase key as id and the site's id, and the stream is
 * stored with the listener in a SubscriptionMap keyed by site id; removeListener takes it out
 * again. deleteNotification and update write to a single-notification path built from a
 * notification's site id and id, so both must be set first, as addListener does. One shared
 * instance is created lazily by getInstance and dropped by reset, which also clears its
 * subscriptions.
 */
package com.jalvalix.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.firebase.client.Firebase;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class NotificationManager2 {
    /**
     * Formatted with a site id. The single-notification format below appends the notification key,
     * so site "s1" and id "n7" give "/sites/s1/notifications/n7".
     */
    private static final String FIREBASE_NOTIFICATIONS_FORMAT = "/sites/%s/notifications";
    private static final String FIREBASE_NOTIFICATION_FORMAT = FIREBASE_NOTIFICATIONS_FORMAT + "/%s";
    private static final String NOTIFICATION_IS_READ = "is_read";

    private final Firebase firebase;
    /**
     * Created on the first getInstance call and set back to null by reset, so the next getInstance
     * builds a new manager around a Firebase reference obtained again from AccountApi.
     */
    private static NotificationManager2 instance;

    private final SubscriptionMap<List<Notification>> subscriptionMap;

    private NotificationManager2(Firebase firebase) {
        this.firebase = firebase;
        this.subscriptionMap = new SubscriptionMap<>();
    }

    /**
     * Returns an instance of {@link com.jalvalix.model.NotificationManager2}.
     *
     * @return The {@link com.jalvalix.model.NotificationManager2} instance.
     */
    static NotificationManager2 getInstance() {
        if (instance == null) {
            final Firebase firebase = AccountApi.getFirebase();
            instance = new NotificationManager2(firebase);
        }
        return instance;
    }

    /**
     * Does nothing if no instance has been created yet.
     */
    static void reset() {
        if (instance != null) {
            instance.subscriptionMap.reset();
            instance = null;
        }
    }

    /**
     * Each snapshot of the site's notifications node is mapped by KeyedSnapshotListMapper into
     * pairs of a Notification and its key. A second map turns those pairs into the list that the
     * listener receives.
     */
    void addListener(Site2 site, Listener<List<Notification>> listener) {
        Utils.managerCheck(true, site, listener);
        // Held in a final local so the anonymous mapper can stamp it onto every notification in
        // every snapshot.
        final String siteId = site.getId();
        String siteNotificationsPath = getNotificationsPath(site);
        Observable<List<Notification>> siteNotificationsObservable = FirebaseObservables.observe(firebase.child(siteNotificationsPath))
                .map(new ObservableMappers.KeyedSnapshotListMapper<>(Notification.class))
                .map(new Func1<List<Pair<Notification, String>>, List<Notification>>() {
                    @Override
                    public List<Notification> call(List<Pair<Notification, String>> pairs) {
                        List<Notification> result = new LinkedList<>();
                        for (Pair<Notification, String> pair : pairs) {
                            Notification withKey = pair.first;
                            // Without the key as id and the site id, getNotificationPath would
                            // format null into the path for later deletes and updates, and
                            // notifications with null ids would all compare equal.
                            withKey.setId(pair.second);
                            withKey.setSiteId(siteId);
                            result.add(withKey);
                        }
                        // Listeners get a read-only view, so an attempt to add or remove elements
                        // throws instead of changing the delivered list.
                        return Collections.unmodifiableList(result);
                    }
                });
        // Stored under the site id together with the listener, which is the same pair that
        // removeListener later uses to find it.
        subscriptionMap.put(siteId, listener, siteNotificationsObservable);
    }

    boolean removeListener(Site2 site, Listener<List<Notification>> listener) {
        String siteId = site.getId();

        // The result is simply what SubscriptionMap.remove reports for this site id and listener.
        if (subscriptionMap.remove(siteId, listener)) {
            return true;
        } else {
            return false;
        }
    }

    private String getNotificationsPath(Site2 site) {
        return String.format(FIREBASE_NOTIFICATIONS_FORMAT, site.getId());
    }

    private String getNotificationPath(Notification notification) {
        return String.format(FIREBASE_NOTIFICATION_FORMAT, notification.getSiteId(),
                notification.getId());
    }

    /**
     * Deletes an existing notification.
     *
     * @param notification The notification object to be deleted.
     */
    void deleteNotification(Notification notification, Callback<Void> jalvaLixCallback) {
        Utils.managerCheck(true, notification, jalvaLixCallback);

        String path = getNotificationPath(notification);
        // The callback is posted to the main looper with null straight after removeValue is
        // issued. It does not wait for or depend on the outcome of the write.
        firebase.child(path).removeValue();

        // TODO Handle deletion failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                jalvaLixCallback.onSuccess(null);
            }
        });
    }

    /**
     * Updates the state of an existing notification.
     *
     * @param notification          The notification object to be updated.
     * @param update                The update containing new notification information.
     * @param jalvaLixCallback Callback that receives the updated notification.
     */
    public void update(Notification notification,
                       Notification.NotificationUpdate update,
                       Callback<Notification> jalvaLixCallback) {
        // Only the is_read child is written, so title and message stay untouched in Firebase. The
        // notification passed in is not modified either; a new one carries the new flag.
        Utils.managerCheck(true, notification, notification, jalvaLixCallback);
        String path = getNotificationPath(notification);
        firebase.child(path)
                .child(NOTIFICATION_IS_READ)
                .setValue(update.isRead);
        // Copies every field from the argument except the read flag, which comes from the update.
        // A caller still holding the old object keeps seeing the previous flag.
        final Notification finalNotification = new Notification(
                notification.getTitle(),
                notification.getMessage(),
                update.isRead,
                notification.getSiteId(),
                notification.getId()
        );
        // TODO Handle update failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, right after setValue is issued, without waiting for the
                // write to finish.
                jalvaLixCallback.onSuccess(finalNotification);
            }
        });
    }
}
