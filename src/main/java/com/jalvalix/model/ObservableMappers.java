/*
 * Provides RxJava 1 functions and one operator for shaping Firebase snapshot streams. The mappers
 * turn a DataSnapshot into a typed value, a list, or value-key pairs. The two distinct filters
 * drop any emission that the supplied DifferenceComparator does not call different from the last
 * accepted one. UnmodifiableListMapper wraps lists in a read-only view, and OnErrorForwarder
 * diverts errors to a callback.
 */
package com.jalvalix.model;

import android.util.Pair;

import com.firebase.client.DataSnapshot;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

class ObservableMappers {

    private ObservableMappers() {
    }

    /**
     * Returns a read-only view, not a copy, so later changes to the original list still show
     * through.
     */
    static class UnmodifiableListMapper<T> implements Func1<List<T>, List<T>> {

        @Override
        public List<T> call(List<T> list) {
            return Collections.unmodifiableList(list);
        }
    }

    /**
     * Stateful: it remembers the last value it let through, so each stream needs its own instance,
     * or the histories of several streams get mixed.
     */
    static class DistinctFilter<T> implements Func1<T, Boolean> {

        private DifferenceComparator<T> differenceComparator;
        private T lastValue;

        DistinctFilter(DifferenceComparator<T> differenceComparator) {
            this.differenceComparator = differenceComparator;
        }

        @Override
        public Boolean call(T newValue) {

            boolean distinct;

            // The first value always passes. Only values that pass replace lastValue, so each new
            // value is compared with the last accepted value, not the last one seen. A null value
            // arriving while lastValue is still null also passes and leaves lastValue null.
            if (lastValue == null || differenceComparator.isDifferent(lastValue, newValue)) {
                distinct = true;
                lastValue = newValue;
            } else {
                distinct = false;
            }

            return distinct;
        }
    }

    /**
     * Compares each new list element by element with the last accepted list. For example, after
     * [a, b], another [a, b] is dropped, [a, b, c] passes because its size differs, and [a, c]
     * passes because c differs from b.
     */
    static class DistinctListFilter<T> implements Func1<List<T>, Boolean> {

        private DifferenceComparator<T> differenceComparator;
        private List<T> lastValues;

        public DistinctListFilter(DifferenceComparator<T> differenceComparator) {
            this.differenceComparator = differenceComparator;
        }

        @Override
        public Boolean call(List<T> newValues) {

            boolean distinct, sameSize, different = false;

            if (lastValues != null) {
                sameSize = lastValues.size() == newValues.size();
                if (sameSize) {
                    for (int i = 0; i < newValues.size(); i++) {
                        T newValue = newValues.get(i);
                        T oldValue = lastValues.get(i);
                        if (differenceComparator.isDifferent(newValue, oldValue)) {
                            different = true;
                            break;
                        } else {
                            different = false;
                        }
                    }
                }
            } else {
                sameSize = false;
            }

            if (lastValues == null || !sameSize || different) {
                distinct = true;
                // The filter keeps a reference to the list, not a copy. If the producer later
                // mutates that list, later comparisons use the mutated contents.
                lastValues = newValues;
            } else {
                distinct = false;
            }

            return distinct;
        }
    }

    /**
     * Forwards onNext and onCompleted to the child, but sends onError only to the callback, so the
     * child never receives the error.
     */
    static final class OnErrorForwarder<T> implements Observable.Operator<T, T> {

        final Action1<Throwable> onError;

        OnErrorForwarder(Action1<Throwable> onError) {
            this.onError = onError;
        }

        @Override
        public Subscriber<? super T> call(final Subscriber<? super T> child) {
            // Passing the child to the constructor shares its subscription list, so unsubscribing
            // the child also unsubscribes this wrapper.
            return new Subscriber<T>(child) {
                @Override
                public void onNext(T t) {
                    child.onNext(t);
                }

                @Override
                public void onError(Throwable e) {
                    onError.call(e);
                }

                @Override
                public void onCompleted() {
                    child.onCompleted();
                }
            };
        }
    }

    /**
     * Turns each child snapshot into a pair with the value first and the key second, in the order
     * getChildren yields them. An empty snapshot gives an empty list.
     */
    static class KeyedSnapshotListMapper<T> implements Func1<DataSnapshot, List<Pair<T, String>>> {

        private Class<T> clazz;

        KeyedSnapshotListMapper(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public List<Pair<T, String>> call(DataSnapshot dataSnapshot) {

            List<Pair<T, String>> list = new LinkedList<>();

            for (DataSnapshot child : dataSnapshot.getChildren()) {

                T value = child.getValue(clazz);
                String key = child.getKey();

                Pair<T, String> item = new Pair<T, String>(value, key);

                list.add(item);
            }

            return list;
        }
    }

    /**
     * Same as KeyedSnapshotListMapper but without keys, so entries can't be traced back to their
     * child key.
     */
    static class SnapshotListMapper<T> implements Func1<DataSnapshot, List<T>> {

        private Class<T> clazz;

        SnapshotListMapper(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public List<T> call(DataSnapshot dataSnapshot) {

            List<T> list = new LinkedList<>();

            for (DataSnapshot child : dataSnapshot.getChildren()) {
                T value = child.getValue(clazz);
                list.add(value);
            }

            return list;
        }
    }

    static class KeyedSnapshotMapper<T> implements Func1<DataSnapshot, Pair<T, String>> {

        private Class<T> clazz;

        KeyedSnapshotMapper(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public Pair<T, String> call(DataSnapshot dataSnapshot) {
            T t = dataSnapshot.getValue(clazz);
            String key = dataSnapshot.getKey();
            return new Pair<>(t, key);
        }
    }

    static class SnapshotValueMapper<T> implements Func1<DataSnapshot, T> {

        private Class<T> clazz;

        SnapshotValueMapper(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public T call(DataSnapshot dataSnapshot) {
            return dataSnapshot.getValue(clazz);
        }
    }

    /**
     * Returns true when two values count as different emissions; both distinct filters rely on it.
     */
    interface DifferenceComparator<T> {
        boolean isDifferent(T oldValue, T newValue);
    }

}
