package com.jalvalix.model;

import android.util.Log;

import java.util.HashMap;

import rx.Observable;

class SubscriptionMap<T> extends HashMap<String, ListenerSubscriber<T>> {

    private static final String TAG = "SubscriptionMap";

    /**
     * Adds a listener to a map from id to listeners, which is used to track how many listeners are
     * on a subscribed entity, such as the Zones on a Site or a Light in a Zone.  This handles the
     * additional, subsequent listeners for Listeners to the same entity.
     *
     * This handles the case when this is the first listener added to the entity and
     * synchronization for the entity.
     *
     * @param id       The Site, Zone or Light id
     * @param listener The Listener to add
     * @param observable The Observable for the Site, Zone or Light
     */
    public void put(String id, Listener listener,
                    Observable<T> observable) {
        if (containsKey(id)) {
            ListenerSubscriber listenerSubscriber = get(id);
            listenerSubscriber.addListener(listener);
        } else {
            ListenerSubscriber<T> listenerSubscriber =
                    new ListenerSubscriber<>(listener);
            listenerSubscriber.setSubscription(
                    observable.subscribe(listenerSubscriber));

            put(id, listenerSubscriber);
        }
    }

    /**
     * Removes a listener from a map from id to listeners, which is used to track how many listeners
     * are on a subscribed entity, such as the Zones on a Site or a Light in a Zone.  This handles
     * the additional, subsequent listeners for Listeners to the same entity.
     *
     * When no listeners remain on the entity, its subscription is stopped.
     *
     * @param id       The Site, Zone or Light id
     * @param listener The Listener to unattach
     * @return <code>true</code> if the listener is unattached
     */
    public boolean remove(String id, Listener listener) {
        boolean removedListener = false;

        if (containsKey(id)) {
            ListenerSubscriber<T> listenerSubscriber = get(id);
            removedListener = listenerSubscriber.removeListener(listener);

            if (listenerSubscriber.hasNoListeners()) {
                listenerSubscriber.getSubscription().unsubscribe();
                remove(id);
            }
        } else {
            Log.w(TAG, "Unable to remove listener: " + id);
        }

        return removedListener;
    }

    /**
     * Unsubscribes all tracked subscriptions.
     */
    public void reset() {
        for (ListenerSubscriber<T> entityEventListener : values()) {
            entityEventListener.unsubscribe();
        }
    }
}
