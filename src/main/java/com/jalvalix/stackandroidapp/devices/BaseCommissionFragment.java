/*
 * Starts device commission on every hub in the inherited hubs list at the same time, and stops it
 * on hubs that report device detect. startCommission turns each hub's callback-style Commissioner
 * call into an Observable and merges them. If every hub completes, the onCommissionComplete hook
 * runs. If any hub fails, the subclass's createListeners runs and an error is reported. startTime
 * records when the latest start was requested. onDestroy calls stopCommission, so closing the
 * screen asks detecting hubs to stop.
 */
package com.jalvalix.stackandroidapp.devices;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.CommissionRequest;
import com.jalvalix.model.Commissioner;
import com.jalvalix.model.Hub2;
import com.jalvalix.stackandroidapp.ErrorManager;
import com.jalvalix.stackandroidapp.HubsListActivity;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.RxAdapters;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Base screen that begins and stops device commission on the hubs
 */
abstract class BaseCommissionFragment extends HubsListActivity {

    /**
     * Set at the start of each startCommission call, before any hub request is built, so it marks
     * when the current commission attempt began.
     */
    protected Date startTime;

    /** true if any hub has device detect on; false otherwise */
    public boolean isAnyDeviceDetectOn() {
        // A null hubs list counts as no hub detecting, so the result is false.
        if (hubs != null) {
            for (Hub2 hub : hubs) {
                if (hub.isDeviceDetectOn()) {
                    return true;
                }
            }
        }

        return false;
    }

    protected void startCommission(final CommissionRequest request) {
        startTime = new Date();

        // Unlike stopCommission, this loop needs hubs to be non-null.
        List<Observable<Void>> observables = new LinkedList<>();
        for (final Hub2 hub : hubs) {
            observables.add(RxAdapters.toObservable(new RxAdapters.CallbackSource<Void>() {
                @Override
                public void subscribe(Callback<Void> callback) {
                    Commissioner.startDeviceCommission(hub, request, callback);
                }
            }));
        }

        // With merge, onCompleted fires only after every hub's observable completes, and the first
        // error ends the merged stream, so later hub results are not delivered.
        Observable.merge(observables)
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        handleResult(aVoid);
                    }

                    @Override
                    public void onCompleted() {
                        onCommissionComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The first failing hub triggers this once; the subclass rebuilds its
                        // listeners and the error is reported with the begin-commission message.
                        createListeners();

                        // Report error
                        ApiError error = ApiError.from(e);
                        ErrorManager.ErrorEvent event = new ErrorManager.ErrorEvent(R.string.error_begin_commission_s, error, false);
                        ErrorManager.getInstance().report(event);
                    }

                    // Empty local hook; the emitted values are Void, so onNext carries no data.
                    public void handleResult(Void aVoid) {}
                });
    }

    /**
     * Empty by default; subclasses override it to act once every hub has finished its start
     * request.
     */
    protected void onCommissionComplete() {}

    /** Stop commission on every hub that has device detect on */
    protected void stopCommission() {
        if (hubs == null) {
            return;
        }

        // One callback is shared by all stop requests; failures are ignored, so a hub that fails
        // to stop neither affects the others nor reports an error.
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                handleResult(result);
            }

            @Override
            public void onFailure(ApiError error) {
                // Nothing done
            }

            public void handleResult(Void result) {}
        };

        for (Hub2 hub : hubs) {
            // Only hubs currently reporting device detect are sent a stop request.
            if (hub.isDeviceDetectOn()) {
                Commissioner.stopDeviceCommission(hub, callback);
            }
        }

    }

    /** Called when beginning commission fails */
    protected abstract void createListeners();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so hubs still in device detect are asked to stop when the screen
        // goes away.
        stopCommission();
    }
}
