/*
 * Wraps Firebase value listeners as RxJava observables. observe registers a listener on each
 * subscription, forwards every snapshot to the subscriber, turns a cancellation into an error, and
 * removes that listener on unsubscribe. observeAndDebounce shares one such listener between two
 * branches. The first snapshot passes straight through, while later ones are debounced and then
 * delivered on the Android main thread.
 */
package com.jalvalix.model;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.FirebaseException;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

class FirebaseObservables {

    static Observable<DataSnapshot> observeAndDebounce(Query query) {

        // Emit the first snapshot at once and debounce the ones after it.
        Observable<DataSnapshot> future = observe(query).share();

        // share() keeps a single Firebase listener behind both branches. first() takes snapshot
        // one, and skip(1) sends the rest to debounce, so a burst of changes within 250 ms yields
        // only its last snapshot.
        return Observable.merge(future.first(), future.skip(1).debounce(250, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()));
    }

    static Observable<DataSnapshot> observe(final Query query) {
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {

                // addValueEventListener returns the listener it was given, and it is kept so the
                // unsubscribe action removes exactly that one.
                final ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        subscriber.onNext(snapshot);
                    }

                    @Override
                    public void onCancelled(FirebaseError error) {
                        subscriber.onError(new FirebaseException(error.getMessage()));
                    }
                });

                // Without this removal the listener would keep calling onNext after the subscriber
                // is gone.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        query.removeEventListener(listener);
                    }
                }));
            }
        });
    }

}
