/*
 * Builds observables of zone-scoped Firebase data that show only what the current account may see
 * on a site. Each one combines the debounced data stream with the account's permission record for
 * that site and re-evaluates whenever either emits. Permission records pass on only when the admin
 * flag or zone ids change. List streams drop disallowed items, while single-item streams fail with
 * a RuntimeException when the item falls outside the requested zones or the account's permission.
 * Results arrive on the Android main thread.
 */
package com.jalvalix.model;

import com.firebase.client.Firebase;
import com.firebase.client.Query;
import com.firebase.client.annotations.Nullable;
import com.jalvalix.model.ObservableMappers.DifferenceComparator;
import com.jalvalix.model.ObservableMappers.DistinctFilter;
import com.jalvalix.model.ObservableMappers.SnapshotListMapper;
import com.jalvalix.model.ObservableMappers.SnapshotValueMapper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;

class PermissionObservables {

    private static final String FIREBASE_ACCOUNT_PERMISSIONS_FORMAT = "/accounts/%s/sites/%s";

    private PermissionObservables() {}

    /**
     * A null zone list means no zone narrowing: ZoneListFilter keeps every item and only the
     * permission check applies.
     */
    static <T extends ZoneScoped> Observable<List<T>> observeList(Query query, Class<T> type,
            String siteId) {
        return observeList(query, type, siteId, (List<String>) null);
    }

    static <T extends ZoneScoped> Observable<List<T>> observeList(Query query, Class<T> type,
            String siteId, String zoneId) {
        return observeList(query, type, siteId, Collections.singletonList(zoneId));
    }

    static <T extends ZoneScoped> Observable<List<T>> observeList(Query query, Class<T> type,
            String siteId, List<String> zoneIds) {

        Observable<Account.AccountPermissions.SitePermission> accountObservable =
                getAccountObservable(siteId);

        // ZoneListFilter removes items in place from the mapped list before it is combined,
        // keeping only items that share at least one zone with zoneIds.
        Observable<List<T>> future = FirebaseObservables.observeAndDebounce(query)
                .map(new SnapshotListMapper(type))
                .doOnNext(new ZoneListFilter<>(zoneIds));

        // combineLatest waits until both the data and the permission have emitted once, then
        // recomputes on each emission of either.
        return Observable.combineLatest(future, accountObservable,
                new Func2<List<T>, Account.AccountPermissions.SitePermission, List<T>>() {
                    @Override
                    public List<T> call(List<T> data, Account.AccountPermissions.SitePermission permission) {
                        // Working on a copy leaves the emitted list intact, because combineLatest
                        // may pass that same list again when only the permission changes.
                        List<T> allowedData = new LinkedList<>();
                        allowedData.addAll(data);

                        // Example: permission zones [z1] with items zoned [z1,z2], [z3] and null
                        // keeps the first and third and removes the second; a null permission
                        // removes every zoned item.
                        for (Iterator<T> iter = allowedData.iterator(); iter.hasNext(); ) {
                            T object = iter.next();
                            List<String> zoneIds = object.getZoneIds();

                            // Items with zones are only kept if the permission includes at least one of them.
                            if (zoneIds != null && (permission == null || !includesAtLeastOne(permission, zoneIds))) {
                                iter.remove();
                            }
                        }
                        return allowedData;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Convenience overload narrowing to a single zone, with no per-item action.
     */
    static <T extends ZoneScoped> Observable<T> observeItem(Firebase firebase, Class<T> type,
            String siteId, String zoneId) {
        return observeItem(firebase, type, siteId, Collections.singletonList(zoneId), null);
    }

    static <T extends ZoneScoped> Observable<T> observeItem(Firebase firebase, Class<T> type,
            String siteId, List<String> zoneIds, Action1<T> onItem) {

        Observable<Account.AccountPermissions.SitePermission> accountObservable =
                getAccountObservable(siteId);

        // TargetZoneCheck throws inside doOnNext, which ends the stream with onError when zoneIds
        // is non-empty and the item shares none of them.
        Observable<T> future = FirebaseObservables.observeAndDebounce(firebase)
                .map(new SnapshotValueMapper(type))
                .doOnNext(new TargetZoneCheck<T>(zoneIds));

        // onItem runs after the zone check, so it sees only items that passed it, and before the
        // permission check.
        if (onItem != null) {
            future = future.doOnNext(onItem);
        }

        return Observable.combineLatest(future, accountObservable,
                new Func2<T, Account.AccountPermissions.SitePermission, T>() {
                    @Override
                    public T call(T object, Account.AccountPermissions.SitePermission permission) {
                        // An item with zones fails unless the permission includes at least one of them.
                        List<String> zoneIds = object.getZoneIds();
                        if (zoneIds != null && (permission == null || !includesAtLeastOne(permission, zoneIds))) {
                            // Throwing inside the combine function ends the stream with onError,
                            // so a single-item subscriber learns that access has gone instead of
                            // just receiving nothing.
                            throw new RuntimeException("permission terminated");
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Checks if zones contain at least one of the targetZones.
     *
     * @param targetZones to check.
     * @param zones to check against.
     * @return if zones contain at least one of the targetZones.
     */
    private static boolean containsMatch(List<String> targetZones, List<String> zones) {
        // Null on either side counts as no match, so an item without zone ids never matches.
        if (targetZones == null || zones == null) {
            return false;
        }
        for (String id : targetZones) {
            if (zones.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if permission's zones contain at least one of the targetZones.
     *
     * @param permission to check against.
     * @param targetZones to check against permission.
     * @return if permission's zones contain at least one of the targetZones.
     */
    private static boolean includesAtLeastOne(Account.AccountPermissions.SitePermission permission,
            List<String> targetZones) {
        // A null target list counts as no match; permission is not null-checked here because both
        // callers test it first.
        if (targetZones == null) {
            return false;
        }
        for (String id : targetZones) {
            if (permission.includes(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Watches /accounts/{current account id}/sites/{siteId}. The account id is read when this
     * method runs, not when the observable is subscribed.
     */
    private static Observable<Account.AccountPermissions.SitePermission> getAccountObservable(
            String siteId) {
        String accountPermissionsPath = String.format(FIREBASE_ACCOUNT_PERMISSIONS_FORMAT,
                AccountApi.getCurrentAccount().getId(), siteId);

        return FirebaseObservables.observe(
                AccountApi.getFirebase().child(accountPermissionsPath))
                .map(new SnapshotValueMapper(
                        Account.AccountPermissions.SitePermission.class))
                .filter(new DistinctFilter(
                        new ZoneChangeComparator()));
    }

    private static class ZoneChangeComparator implements
            DifferenceComparator<Account.AccountPermissions.SitePermission> {
        @Override
        public boolean isDifferent(Account.AccountPermissions.SitePermission lhs,
                Account.AccountPermissions.SitePermission rhs) {
            // Records differ when the admin flag differs or the zone lists differ by equals, with
            // two null lists counting as equal; other fields are ignored. Example: [a,b] against
            // [b,a] counts as a change, since list equality depends on order.
            boolean adminChanged = lhs.isAdmin() != rhs.isAdmin();
            boolean zoneChanged = lhs.getZoneIds() == null ?
                    rhs.getZoneIds() != null : !lhs.getZoneIds().equals(rhs.getZoneIds());
            return adminChanged || zoneChanged;
        }
    }

    /**
     * For single items, a null or empty target list lets every item through; otherwise the item
     * must share a zone with the targets or the stream fails.
     */
    private static class TargetZoneCheck<T extends ZoneScoped> implements Action1<T> {

        private List<String> targetZones;

        TargetZoneCheck(List<String> targetZones) {
            this.targetZones = targetZones;
        }

        @Override
        public void call(T object) {
            // Targeted objects are those that contain at least one of the targetZones.
            if (targetZones == null || targetZones.isEmpty()) {
                return;
            }

            if (!containsMatch(object.getZoneIds(), targetZones)) {
                throw new RuntimeException("permission terminated");
            }
        }
    }

    /**
     * For lists, a non-empty target list removes in place the items sharing no zone with it,
     * including items whose zone ids are null. Example: targets [z1] with items [z1], [z2] and
     * null keeps only the first.
     */
    private static class ZoneListFilter<T extends ZoneScoped> implements Action1<List<T>> {

        private List<String> targetZones;

        ZoneListFilter(List<String> targetZones) {
            this.targetZones = targetZones;
        }

        @Override
        public void call(List<T> list) {
            // Targeted objects are those that contain at least one of the targetZones.
            if (targetZones == null || targetZones.isEmpty()) {
                return;
            }
            for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
                T object = iterator.next();
                List<String> zones = object.getZoneIds();
                if (!containsMatch(targetZones, zones)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A null zone list marks an item not tied to zones: the permission check keeps it, but an
     * active zone filter or target check rejects it.
     */
    abstract static class ZoneScoped {

        @Nullable
        abstract List<String> getZoneIds();

    }
}
