/*
 * Debounces values pushed through emit and hands the consumer only the last value after a quiet
 * spell of delay milliseconds, on the main thread. Subscribing in the constructor runs the
 * OnSubscribe at once, which stores sink, so emit works as soon as construction ends.
 */
package com.jalvalix.stackandroidapp;

import java.util.concurrent.TimeUnit;

public class DelayedEmitter<T> {

    private ValueSink<T> sink;

    public DelayedEmitter(final ValueConsumer<T> consumer, int delay) {
        rx.Observable.create(new rx.Observable.OnSubscribe<T>() {
            @Override
            public void call(rx.Subscriber<? super T> subscriber) {
                final rx.Subscriber<? super T> sink = subscriber;
                DelayedEmitter.this.sink = new ValueSink<T>() {
                    @Override
                    public void accept(T value) {
                        sink.onNext(value);
                    }
                };
            }
        })
        .debounce(delay, TimeUnit.MILLISECONDS)
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new rx.functions.Action1<T>() {
            @Override
            public void call(T value) {
                consumer.accept(value);
            }
        });
    }

    public DelayedEmitter(final ValueConsumer<T> consumer) {
        // With the 750 ms default, emitting a at 0 ms and b at 300 ms delivers only b, about 1050
        // ms in.
        this(consumer, 750);
    }

    public void emit(T value) {
        sink.accept(value);
    }

    private interface ValueSink<T> {

        void accept(T value);
    }

    public interface ValueConsumer<T> {

        void accept(T value);
    }
}
