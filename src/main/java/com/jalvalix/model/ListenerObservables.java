/*
 * Adapts any Listenable into an RxJava observable. Each subscription builds its own Listener,
 * which forwards value changes to onNext and failures, converted by ApiError.toThrowable, to
 * onError. Unsubscribing removes that listener again.
 */
package com.jalvalix.model;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

class ListenerObservables {

    private ListenerObservables() { }

    public static <T> Observable<T> observe(final Listenable<T> listenable) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {

                final Listener<T> listener = new Listener<T>() {
                    @Override
                    public void onValueChange(T item) {
                        subscriber.onNext(item);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        subscriber.onError(error.toThrowable());
                    }
                };

                // The removal action is registered before the listener is added, so it is in place
                // from the moment the listener can first emit.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        listenable.removeListener(listener);
                    }
                }));

                listenable.addListener(listener);
            }
        });
    }

    /**
     * Source the observable attaches to and detaches from; both methods are called with the same
     * Listener instance.
     */
    interface Listenable<T> {
        void addListener(Listener<T> listener);
        void removeListener(Listener<T> listener);
    }

}
