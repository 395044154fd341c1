/*
 * Bridges the model's callback and listener APIs to RxJava 1 observables. toObservable turns a
 * one-shot Callback into a single-item observable; toObservableWithListener turns a
 * JalvaLixManager listener into a stream that registers on subscribe and unregisters on
 * unsubscribe. subscribeMoods uses the second adapter with first() to read the account's moods
 * once.
 */
package com.jalvalix.stackandroidapp;

import android.os.Handler;
import android.os.Looper;

import com.jalvalix.model.Account;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.Light;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.JalvaLixManager;

import java.util.List;

public class RxAdapters {

    /**
     * Cold: source.subscribe runs again for each subscriber, so two subscriptions make two
     * requests.
     */
    public static <T> rx.Observable<T> toObservable(final CallbackSource<T> source) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<T>() {
            @Override
            public void call(rx.Subscriber<? super T> subscriber) {
                final rx.Subscriber<? super T> sink = subscriber;
                Callback<T> adapted = new Callback<T>() {
                    @Override
                    public void onSuccess(T item) {
                        // One value, then completion, since a Callback answers once.
                        sink.onNext(item);
                        sink.onCompleted();
                    }

                    @Override
                    public void onFailure(ApiError apiError) {
                        // The ApiError becomes a Throwable to travel as an Rx error;
                        // subscribeMoods converts it back with ApiError.from.
                        sink.onError(apiError.toThrowable());
                    }
                };
                source.subscribe(adapted);
            }
        });
    }

    /**
     * Emits each value change and does not complete on its own; it ends on a failure or on
     * unsubscribe.
     */
    public static <T> rx.Observable<T> toObservableWithListener(final ListenerRegistration<T> source) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<T>() {
            @Override
            public void call(rx.Subscriber<? super T> subscriber) {
                final rx.Subscriber<? super T> sink = subscriber;
                Listener<T> adapted = new Listener<T>() {
                    @Override
                    public void onValueChange(T item) {
                        sink.onNext(item);
                    }

                    @Override
                    public void onFailure(ApiError apiError) {
                        sink.onError(apiError.toThrowable());
                    }
                };
                ListenerBundle.ListenerBundleBuilder builder = new ListenerBundle.ListenerBundleBuilder();
                // The source puts the adapter into the builder, choosing which data it listens to.
                source.registerListener(adapted, builder);
                final ListenerBundle bundle = builder.build();
                // The removal hook is attached before the bundle is registered, and removal is
                // posted to the main looper so it runs on the main thread whatever thread
                // unsubscribes.
                subscriber.add(rx.subscriptions.Subscriptions.create(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                JalvaLixManager.removeListeners(bundle);
                            }
                        });
                    }
                }));
                JalvaLixManager.addListeners(bundle);
            }
        });
    }

    public static void subscribeMoods(final Callback<List<Light>> callback) {
        // Listens for account permissions; first() takes the first value and then unsubscribes,
        // which removes the listener again.
        RxAdapters.toObservableWithListener(new ListenerRegistration<Account.AccountPermissions>() {
            @Override
            public void registerListener(Listener<Account.AccountPermissions> listener,
                                         ListenerBundle.ListenerBundleBuilder bundle) {
                bundle.putAccountListener(listener);
            }
        })
                .first()
                .subscribe(new rx.functions.Action1<Account.AccountPermissions>() {
                    @Override
                    public void call(Account.AccountPermissions permissions) {
                        callback.onSuccess(permissions.getMoods());
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Listener failures arrive here as Throwables and are turned back into an
                        // ApiError.
                        callback.onFailure(ApiError.from(throwable));
                    }
                });
    }

    /**
     * Starts the work for one subscriber and answers the given Callback.
     */
    public interface CallbackSource<T> {

        void subscribe(Callback<T> callback);
    }

    public interface ListenerRegistration<T> {

        void registerListener(Listener<T> listener,
                              ListenerBundle.ListenerBundleBuilder bundle);
    }
}
