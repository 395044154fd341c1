/*
 * Pushes one zone change through the merged zone and site requests, off the main thread with every
 * callback delivered on the Android main thread. updateCompat compares the site's stored hub ids
 * with the hub requests it was handed. That comparison decides whether the merge failure is
 * reported at once or left to the hub pass. Either way the merged requests must all complete
 * before success is reported.
 */
package com.jalvalix.model;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// CompatUpdater runs the zone and site updates together;
// if they fail, it falls back to updating hub by hub through the reachable hubs

class CompatUpdater {
    private CompatUpdater() {}

    /**
     * Either request may be null; with both null the merged list is empty, merge completes at once
     * and onSuccess fires with compatZone. canSucceedDirectly only matters when the hub pass
     * decides the outcome.
     */
    static void updateCompat(final Observable<Light2> lightObservable,
                                    final Observable<Void> siteObservable,
                                    final List<Observable<Void>> hubObservables,
                                    final String siteId,
                                    final com.jalvalix.model.Callback<Light2> jalvaLixCallback,
                                    final Light2 compatZone,
                                    final boolean canSucceedDirectly) {
        Site2 site = Database.querySite(siteId);
        int knownHubs = hubObservables.size();
        // A site without hub ids counts as zero hubs, so areHubsMissing is false whenever any hub
        // request was given.
        int totalHubs = site.getHubIds() == null ? 0 : site.getHubIds().size();
        // Example: the site lists 3 hub ids but only 2 hub requests were passed, so 3 > 2 makes
        // areHubsMissing true and the merge failure goes to the callback directly.
        boolean areHubsMissing = totalHubs > knownHubs;

        List<Observable<?>> observables = new LinkedList<>();

        if (lightObservable != null) {
            observables.add(lightObservable);
        }

        if (siteObservable != null) {
            observables.add(siteObservable);
        }

        Observable.merge(observables).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        jalvaLixCallback.onSuccess(compatZone);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // With hubs missing, or none to try, the failure is reported here at once.
                        // The hub-by-hub pass below still runs, but then silently, so the callback
                        // receives one result.
                        if (areHubsMissing || hubObservables.isEmpty()) {
                            ApiError apiError = ApiError.from(throwable);
                            jalvaLixCallback.onFailure(apiError);
                        }
                        if (!hubObservables.isEmpty()) {
                            // !areHubsMissing is passed as errorOccurred and tells the hub pass
                            // whether it owns the callback: with 3 of 3 hubs known it reports,
                            // with 2 of 3 it runs without reporting.
                            updateLocallyCompat(hubObservables, !areHubsMissing, knownHubs, totalHubs, jalvaLixCallback, compatZone, canSucceedDirectly);
                        }
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * Runs every hub request together through merge and reports only when errorOccurred is true;
     * otherwise its completion and errors are dropped.
     */
    private static void updateLocallyCompat(final List<Observable<Void>> hubObservables,
                                                   final boolean errorOccurred,
                                                   final int knownHubs,
                                                   final int totalHubs,
                                                   final com.jalvalix.model.Callback<Light2> jalvaLixCallback,
                                                   final Light2 offlineSuccess,
                                                   final boolean canSucceedDirectly) {
        Observable.merge(hubObservables).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        if (errorOccurred) {
                            if (totalHubs > knownHubs) {
                                String errorMsg = String.format("%d of %d hubs were reached", knownHubs, totalHubs);
                                jalvaLixCallback.onFailure(new ApiError("hubs_unreachable", errorMsg));
                            } else if(canSucceedDirectly) {
                                jalvaLixCallback.onSuccess(offlineSuccess);
                            } else {
                                String errorMsg = "Only brightness, color temperature, and lighting mode are supported in offline mode";
                                jalvaLixCallback.onFailure(new ApiError("partial_update", errorMsg));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (errorOccurred) {
                            // merge ends on the first hub error, so one failing hub makes the
                            // whole pass a failure even if others already finished.
                            jalvaLixCallback.onFailure(ApiError.from(throwable));
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }
}
