/*
 * Merges three live model streams for one site into a single list of NotificationItem and pushes
 * each new list to registered listeners. The three streams are the account's admin permission, the
 * site's fixtures and its hub notifications. startListening builds and subscribes the combined
 * stream, and stopListening unsubscribes it. The last delivered list is cached, so a listener
 * added later is handed it on the main thread. Any stream error becomes an ApiError passed to
 * every listener's onFailure.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvalix.model.Account;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Notification;
import com.jalvalix.model.Site2;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;

public class NotificationsManager {

    private final Context context;
    private final List<Listener<List<NotificationItem>>> listeners;
    private Site2 site;
    private List<NotificationItem> notifications;
    private Subscription subscription;

    public NotificationsManager(Context context) {
        this.context = context;
        this.listeners = new LinkedList<>();
    }

    /**
     * Replays the cached list only when it is non-null and non-empty. The replay is posted to the
     * main looper, so it runs after this call returns even on the main thread. It also reads the
     * field at run time, so it delivers whichever list is cached by then.
     */
    public void addListener(final Listener<List<NotificationItem>> listener) {
        listeners.add(listener);
        if (notifications != null && !notifications.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onValueChange(notifications);
                }
            });
        }
    }

    public void startListening(final Site2 site) {
        // While subscribed, a call with an equal site does nothing and a different site throws.
        // this.site is set whenever subscription is non-null. After stopListening, any site is
        // accepted.
        if (subscription != null && !this.site.equals(site)) {
            throw new RuntimeException("Multiple site listeners are currently not supported (call stopListen first)");
        }
        if (subscription == null) {
            this.site = site;

            Observable<Boolean> adminPermissionsObservable = RxAdapters
                .toObservableWithListener(new RxAdapters.ListenerRegistration<Account.AccountPermissions>() {
                    @Override
                    public void registerListener(Listener<Account.AccountPermissions> listener, ListenerBundle.ListenerBundleBuilder builder) {
                        builder.putAccountListener(listener);
                    }
                })
                .map(new Func1<Account.AccountPermissions, Boolean>() {
                    @Override
                    public Boolean call(Account.AccountPermissions account) {
                        return account.isAdmin(site);
                    }
                });

            // Yields at most one item: the first fixture with a null zone id produces one generic
            // item. It yields null when every fixture has a zone, and combineLatest passes that
            // null through.
            Observable<NotificationItem> unassignedLightBulbsNotification = RxAdapters
                .toObservableWithListener(new RxAdapters.ListenerRegistration<List<Fixture>>() {
                    @Override
                    public void registerListener(Listener<List<Fixture>> listener, ListenerBundle.ListenerBundleBuilder builder) {
                        builder.putBulbsListener(site, listener);
                    }
                })
                .map(new Func1<List<Fixture>, NotificationItem>() {
                    @Override
                    public NotificationItem call(List<Fixture> lightBulbs) {
                        for (Fixture each : lightBulbs) {
                            if (each.getZoneId() == null) {
                                String title = context.getString(R.string.notifications_unassigned_t);
                                String description =  context.getString(R.string.notifications_unassigned_m);
                                return new NotificationItem(title, description);
                            }
                        }
                        return null;
                    }
                });

            Observable<List<NotificationItem>> hubNotifications = RxAdapters
                .toObservableWithListener(new RxAdapters.ListenerRegistration<List<Notification>>() {
                    @Override
                    public void registerListener(Listener<List<Notification>> listener, ListenerBundle.ListenerBundleBuilder builder) {
                        builder.putNotificationsListener(site, listener);
                    }
                })
                .map(new Func1<List<Notification>, List<NotificationItem>>() {
                    @Override
                    public List<NotificationItem> call(List<Notification> notifications) {
                        List<NotificationItem> items = new LinkedList<>();
                        for (Notification notification : notifications) {
                            items.add(new NotificationItem(notification));
                        }
                        return items;
                    }
                });

            // combineLatest emits only once all three sources have emitted. After that it emits on
            // every update, using the latest of the others. Non-admins get an empty list, which
            // listeners still receive. For example, an admin with one unzoned bulb and two hub
            // notifications gets three items, with the unassigned one first.
            subscription = Observable.combineLatest(adminPermissionsObservable, unassignedLightBulbsNotification, hubNotifications, new Func3<Boolean, NotificationItem, List<NotificationItem>, List<NotificationItem>>() {
                @Override
                public List<NotificationItem> call(Boolean isAdmin, NotificationItem unassignedNotification, List<NotificationItem> hubNotifications) {
                    List<NotificationItem> combined = new LinkedList<>();
                    if(isAdmin) {
                        if (unassignedNotification != null) {
                            combined.add(unassignedNotification);
                        }
                        combined.addAll(hubNotifications);
                    }
                    return combined;
                }
            }).subscribe(new Action1<List<NotificationItem>>() {
                @Override
                public void call(List<NotificationItem> notifications) {
                    // The list is cached before the fan-out, so a listener added from inside a
                    // callback is replayed the newest list.
                    NotificationsManager.this.notifications = notifications;
                    for (Listener<List<NotificationItem>> listener : listeners) {
                        listener.onValueChange(NotificationsManager.this.notifications);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // An error ends the combined subscription, but the field stays non-null.
                    // stopListening must run before startListening will subscribe again.
                    ApiError error = ApiError.from(throwable);
                    notifyFailure(error);
                }
            });
        }
    }

    private void notifyFailure(ApiError result) {
        for (Listener<List<NotificationItem>> listener : listeners) {
            listener.onFailure(result);
        }
    }

    public void stopListening() {
        // Clearing the field makes repeated calls harmless and lets startListening accept a new
        // site.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

}
