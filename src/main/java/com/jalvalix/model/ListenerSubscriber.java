/*
 * Fans each value or error from an Rx stream out to a list of Listener callbacks, and remembers
 * the latest outcome so a listener added later gets it replayed on the main thread. onNext and
 * onError set a flag while they loop over the listeners; addListener and removeListener check it
 * and queue changes made during that loop, which handlePendingListeners applies once the loop
 * ends. The owner keeps the Rx subscription here so it can unsubscribe later.
 */
package com.jalvalix.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Class which implements actual subscriber for the specified observable and handles
 * callbacks back to listeners.
 */
class ListenerSubscriber<T> extends rx.Subscriber<T> {

  /**
   * Listeners are notified in insertion order; the list given to the second constructor is used as
   * is rather than copied.
   */
  private final List<Listener<T>> jalvaLixListeners;
  private List<Listener<T>> pendingAddListeners;
  private List<Listener<T>> pendingRemoveListeners;
  /**
   * True only while onNext or onError loops over the listeners; changing the list then would make
   * the LinkedList iterator throw ConcurrentModificationException.
   */
  private boolean isIteratingListeners;
  private rx.Subscription subscription;
  /**
   * At most one of lastValue and error is non-null: onNext clears error and onError clears
   * lastValue.
   */
  private T lastValue;
  private ApiError error;

  ListenerSubscriber(Listener<T> jalvaLixListener) {
    jalvaLixListeners = new LinkedList<Listener<T>>();
    jalvaLixListeners.add(jalvaLixListener);
    init();
  }

  ListenerSubscriber(List<Listener<T>> jalvaLixListeners) {
    this.jalvaLixListeners = jalvaLixListeners;
    init();
  }

  private void init() {
    pendingAddListeners = new LinkedList<Listener<T>>();
    pendingRemoveListeners = new LinkedList<Listener<T>>();
  }

  @Override
  public void onCompleted() {
    Log.e("Completed", "lolzers");
  }

  @Override
  public void onError(Throwable throwable) {
    error = ApiError.from(throwable);
    lastValue = null;

    isIteratingListeners = true;
    for (Listener<T> jalvaLixListener : jalvaLixListeners) {
      jalvaLixListener.onFailure(error);
    }
    isIteratingListeners = false;

    handlePendingListeners();
  }

  @Override
  public void onNext(T t) {
    lastValue = t;

    error = null;

    isIteratingListeners = true;
    for (Listener<T> jalvaLixListener : jalvaLixListeners) {
      jalvaLixListener.onValueChange(t);
    }
    isIteratingListeners = false;

    handlePendingListeners();
  }

  /**
   * Removals run before additions, so a listener that is removed and then added again during one
   * dispatch stays registered.
   */
  private void handlePendingListeners() {
    for (Listener<T> jalvaLixListener : pendingRemoveListeners) {
      jalvaLixListeners.remove(jalvaLixListener);
    }
    pendingRemoveListeners.clear();
    jalvaLixListeners.addAll(pendingAddListeners);
    pendingAddListeners.clear();
  }

  public void addListener(final Listener<T> jalvaLixListener) {
    if (isIteratingListeners) {
      pendingAddListeners.add(jalvaLixListener);
    } else {
      jalvaLixListeners.add(jalvaLixListener);
    }

    // The replay is posted to the main looper, so it runs after addListener returns and reads the
    // fields at that time; an error wins over a value.
    if (lastValue != null || error != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if (error != null) {
            jalvaLixListener.onFailure(error);
          } else if (lastValue != null) {
            jalvaLixListener.onValueChange(lastValue);
          }
        }
      });
    }
  }

  public boolean removeListener(Listener<T> jalvaLixListener) {
    boolean foundAndRemoved;
    if (isIteratingListeners) {
      pendingRemoveListeners.add(jalvaLixListener);
      // While dispatching, the real removal is deferred, so the result only says whether the
      // listener is currently registered.
      foundAndRemoved = jalvaLixListeners.contains(jalvaLixListener);
    } else {
      foundAndRemoved = jalvaLixListeners.remove(jalvaLixListener);
    }
    return foundAndRemoved;
  }

  /**
   * Listeners still waiting in pendingAddListeners are not counted.
   */
  boolean hasNoListeners() {
    return jalvaLixListeners.isEmpty();
  }

  public rx.Subscription getSubscription() {
    return subscription;
  }

  public void setSubscription(rx.Subscription subscription) {
    this.subscription = subscription;
  }

}
