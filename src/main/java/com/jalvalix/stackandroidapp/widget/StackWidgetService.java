/*
 * Background service that drives home-screen widgets for a site through two intent actions: a mode
 * change (home, away or sleep) and a sync of the mode the widget shows. A mode request goes
 * through a per-site DelayedEmitter; applyModeUpdate then shows the widgets as busy, checks that
 * the site is online, pushes the new mode and updates the lighting mode of each light before
 * saving and redrawing. A sync checks that the database is live, reads the site and its lights,
 * derives a WidgetMode and stores it. Each flow ends by removing its bookkeeping entry and calling
 * stopIfIdle, which stops the service only when no site has a pending mode update or sync.
 */
package com.jalvalix.stackandroidapp.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.DelayedEmitter;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.RxAdapters;
import com.jalvalix.stackandroidapp.RxAdapters.CallbackSource;
import com.jalvalix.stackandroidapp.RxAdapters.ListenerRegistration;
import com.jalvalix.stackandroidapp.util.AppUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

public class StackWidgetService extends Service {
    private static final String ACTION_SITE_MODE = "action_site_mode";
    private static final String EXTRA_SITE = "extra_site";
    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_SLEEP = "extra_sleep";
    private static final String ACTION_SYNCH = "action_synch";
    private static final String EXTRA_NOTIFY_ON_ERROR = "extra_notify_on_error";

    /**
     * Holds one emitter per site that has a mode change in flight. The entry is removed when that
     * change completes or fails, so a later request builds a new emitter.
     */
    private HashMap<Site2, DelayedEmitter<SiteModeRequest>> throttles;
    /**
     * Sites with at least one sync running. refreshSite and finishRefresh keep this set in step
     * with refreshCounts.
     */
    private HashSet<Site2> refreshingSites;
    /**
     * Counts the syncs still running for each site, so overlapping syncs for one site keep it in
     * refreshingSites until the last one finishes.
     */
    private HashMap<Site2, Integer> refreshCounts;

    /**
     * The mode, sleep flag and site travel as intent extras, and onStartCommand reads them back as
     * a Parcelable site and a Serializable mode.
     */
    public static void startSiteMode(Context context, Site2 site, Site2.SiteMode mode, boolean sleepMode) {
        Intent intent = new Intent(context, StackWidgetService.class);
        intent.setAction(ACTION_SITE_MODE);
        intent.putExtra(EXTRA_SITE, site);
        intent.putExtra(EXTRA_SLEEP, sleepMode);
        intent.putExtra(EXTRA_MODE, mode);

        context.startService(intent);
    }

    public static void startSync(Context context, Site2 site, boolean notifyOnError) {
        Intent intent = new Intent(context, StackWidgetService.class);
        intent.setAction(ACTION_SYNCH);
        intent.putExtra(EXTRA_NOTIFY_ON_ERROR, notifyOnError);
        intent.putExtra(EXTRA_SITE, site);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        throttles = new HashMap<>();
        refreshingSites = new HashSet<>();
        refreshCounts = new HashMap<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts this sticky service after killing it.
        // In that case the widgets are refreshed instead of a request being replayed.
        if (intent == null) {
            UiUtils.refreshWidgets(this);
        } else {
            final String action = intent.getAction();
            if (ACTION_SITE_MODE.equals(action)) {
                queueModeUpdate((Site2) intent.getParcelableExtra(EXTRA_SITE),
                        (Site2.SiteMode) intent.getSerializableExtra(EXTRA_MODE),
                        intent.getBooleanExtra(EXTRA_SLEEP, false));
            } else if (ACTION_SYNCH.equals(action)) {
                refreshSite((Site2) intent.getParcelableExtra(EXTRA_SITE),
                        intent.getBooleanExtra(EXTRA_NOTIFY_ON_ERROR, false));
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the null-intent branch exists. Intents with an unknown action reach this line without
        // doing anything.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service only handles start requests and does not support binding.
        return null;
    }

    private void queueModeUpdate(Site2 site, Site2.SiteMode mode, boolean sleeping) {
        // Requests for the same site reuse that site's emitter, while different sites get separate
        // emitters.
        DelayedEmitter<SiteModeRequest> throttle = throttles.get(site);
        if (throttle == null) {
            // The emitter passes each value it releases to applyModeUpdate.
            throttle = new DelayedEmitter<>(new DelayedEmitter.ValueConsumer<SiteModeRequest>() {
                @Override
                public void accept(SiteModeRequest value) {
                    applyModeUpdate(value);
                }
            }, 1000);
            throttles.put(site, throttle);
        }
        throttle.emit(new SiteModeRequest(mode, sleeping, site));
    }

    private void applyModeUpdate(final SiteModeRequest modeRequest) {
        final Site2 site = modeRequest.getSite();
        Site2.SiteMode mode = modeRequest.getMode();
        final Site2.SiteUpdate update = new Site2.SiteUpdate.SiteUpdateBuilder()
                .setMode(mode)
                .build();

        final boolean sleeping = modeRequest.isSleep();
        // Sleep takes priority over the site mode. Otherwise HOME maps to HOME and any other mode
        // maps to AWAY; for example, mode HOME with sleeping true gives SLEEP.
        final WidgetMode finalMode = sleeping ? WidgetMode.SLEEP :
                    mode == Site2.SiteMode.HOME ? WidgetMode.HOME : WidgetMode.AWAY;

        // true draws the site's widgets in their busy state right away, before any network work,
        // so their taps are off while the change runs.
        WidgetProviderBase.updateSiteWidgets(this, site, finalMode, true);

        // Takes only the first connectivity value. Any value other than ONLINE is thrown as an
        // error, which skips the update and goes to onError.
        RxAdapters.toObservableWithListener(new ListenerRegistration<Site2.ConnectionMode>() {
            @Override
            public void registerListener(Listener<Site2.ConnectionMode> listener, ListenerBundle.ListenerBundleBuilder builder) {
                builder.putSiteConnectivityListener(site, listener);
            }
        }).first()
        .doOnNext(new Action1<Site2.ConnectionMode>() {
            @Override
            public void call(Site2.ConnectionMode connectionMode) {
                if (connectionMode != Site2.ConnectionMode.ONLINE) {
                    throw new RuntimeException("Widget is only supported in online mode");
                }
            }
        })
        .flatMap(new Func1<Site2.ConnectionMode, Observable<?>>() {
            @Override
            public Observable<?> call(Site2.ConnectionMode siteConnectionMode) {
                return RxAdapters.toObservable(new CallbackSource<Site2>() {
                    @Override
                    public void subscribe(Callback<Site2> callback) {
                        // Pushes only the mode change built above. Its result is not used; the
                        // chain goes on to read the site's lights.
                        JalvaLixManager.update(site, update, callback);
                    }
                });
            }
        })
        .flatMap(new Func1<Object, Observable<List<Light2>>>() {
            @Override
            public Observable<List<Light2>> call(Object object) {
                return fetchZones(site);
            }
        })
        .flatMap(new Func1<List<Light2>, Observable<Light2>>() {
            @Override
            public Observable<Light2> call(List<Light2> lights) {
                // AppUtils returns one observable per light, and merging runs them together. The
                // chain completes only after all of them complete.
                return Observable.merge(AppUtils.updateLightingMode(lights, sleeping));
            }
        })
        .subscribe(new Subscriber<Light2>() {
            // The result for each light is not needed; only completion or failure matters.
            @Override
            public void onNext(Light2 light) {

            }

            @Override
            public void onCompleted() {
                // On success the chosen mode is saved first, then the widgets are redrawn with
                // false so they leave the busy state.
                StackWidgetDatabase database = new StackWidgetDatabase(StackWidgetService.this);
                database.updateSiteMode(site.getId(), finalMode);
                WidgetProviderBase.updateSiteWidgets(StackWidgetService.this, site, finalMode, false);

                // Removing the emitter before stopIfIdle lets the service stop once nothing else
                // is pending.
                throttles.remove(site);
                stopIfIdle();
            }

            @Override
            public void onError(Throwable error) {
                int nameFormat;
                // Picks the label of the mode that failed for the toast; for example, a failed
                // sleep request shows the sleep label.
                switch (finalMode) {
                    case SLEEP:
                        nameFormat = R.string.widget_sleep;
                        break;
                    case HOME:
                        nameFormat = R.string.widget_home;
                        break;
                    case AWAY:
                    default:
                        nameFormat = R.string.widget_away;
                        break;
                }

                String mode = getString(nameFormat);
                String message = getString(R.string.error_widget_site_loop_toast_format, mode);
                Log.e("StackWidgetService", mode, error);
                Toast.makeText(StackWidgetService.this, message, Toast.LENGTH_SHORT).show();

                // Redraws the site's widgets with false to clear the busy state set at the start.
                // The saved mode is not changed.
                WidgetProviderBase.refreshSiteWidgets(StackWidgetService.this, site, false);

                throttles.remove(site);
                stopIfIdle();
            }
        });
    }

    /**
     * Emits the site's light list once. debounce waits until 500 ms pass with no new list, first
     * takes that one value and completes, and the result is delivered on the main thread.
     */
    private static Observable<List<Light2>> fetchZones(final Site2 site) {
        return RxAdapters.toObservableWithListener(new ListenerRegistration<List<Light2>>() {
            @Override
            public void registerListener(Listener<List<Light2>> listener, ListenerBundle.ListenerBundleBuilder builder) {
                builder.putZonesListener(site, listener);
            }
        }).debounce(500L, TimeUnit.MILLISECONDS).first().observeOn(AndroidSchedulers.mainThread());
    }

    private void stopIfIdle() {
        if (throttles.isEmpty() && refreshingSites.isEmpty()) {
            stopSelf();
        }
    }

    /**
     * Lowers the site's sync count by one. When the count is 1 or less, or missing, the site
     * leaves both collections; for example, two syncs give a count of 2, the first finish leaves
     * 1, and the second removes the site.
     */
    private void finishRefresh(Site2 site) {
        Integer count = refreshCounts.get(site);
        if (count == null || count <= 1) {
            refreshCounts.remove(site);
            refreshingSites.remove(site);
        } else {
            refreshCounts.put(site, count - 1);
        }
        stopIfIdle();
    }

    private void refreshSite(final Site2 site, final boolean notifyOnError) {
        // The sync is recorded before any async work starts, so stopIfIdle cannot stop the service
        // while it runs.
        refreshingSites.add(site);
        Integer count = refreshCounts.get(site);
        refreshCounts.put(site, count == null ? 1 : count + 1);
        final Context context = this;
        RxAdapters.toObservableWithListener(new ListenerRegistration<Boolean>() {
            @Override
            public void registerListener(Listener<Boolean> listener, ListenerBundle.ListenerBundleBuilder builder) {
                builder.putDatabaseLiveListener(listener);
            }
        }).first().observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean databaseIsLive) {
                // A database that is not live is treated as an error, so no stale mode is written
                // for the widget.
                if (!databaseIsLive) {
                    throw new RuntimeException("DB offline, widget data will be stale");
                }
            }
        }).flatMap(new Func1<Boolean, Observable<Site2>>() {
            @Override
            public Observable<Site2> call(Boolean liveDatabase) {
                // Waits until the site's values have settled for 500 ms, takes the first settled
                // value and delivers it on the main thread.
                return RxAdapters.toObservableWithListener(new ListenerRegistration<Site2>() {
                    @Override
                    public void registerListener(Listener<Site2> listener, ListenerBundle.ListenerBundleBuilder builder) {
                        builder.putSiteListener(site, listener);
                    }
                }).debounce(500L, TimeUnit.MILLISECONDS).first().observeOn(AndroidSchedulers.mainThread());
            }
        }).flatMap(new Func1<Site2, Observable<WidgetMode>>() {
            @Override
            public Observable<WidgetMode> call(final Site2 site) {
                return fetchZones(site).map(new Func1<List<Light2>, WidgetMode>() {
                    @Override
                    public WidgetMode call(List<Light2> lights) {
                        // An empty list gives N_A, any light in SLEEP gives SLEEP, and otherwise
                        // the site mode decides. For example, lights in modes [another mode,
                        // SLEEP] give SLEEP whatever the site mode is.
                        if (lights.isEmpty()) {
                            return WidgetMode.N_A;
                        } else {
                            for (Light2 light : lights) {
                                if (light.getLightingMode() == Light2.LightingMode.SLEEP) {
                                    return WidgetMode.SLEEP;
                                }
                            }

                            return site.getMode() == Site2.SiteMode.HOME ? WidgetMode.HOME : WidgetMode.AWAY;
                        }
                    }
                });
            }
        }).doOnNext(new Action1<WidgetMode>() {
            @Override
            public void call(WidgetMode mode) {
                StackWidgetDatabase database = new StackWidgetDatabase(context);
                // Saved under the id of the site from the intent, before the widgets are redrawn.
                database.updateSiteMode(site.getId(), mode);
            }
        }).subscribe(new Action1<WidgetMode>() {
            @Override
            public void call(WidgetMode widgetMode) {
                WidgetProviderBase.refreshSiteWidgets(context, site, false);

                // finishRefresh runs on both success and error, so the count always goes back
                // down.
                finishRefresh(site);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // The error is logged as an ApiError, and the toast appears only for syncs started
                // with notifyOnError.
                ApiError apiError = ApiError.from(error);
                Log.e("StackWidgetService", apiError.toString());

                if (notifyOnError) {
                    Toast.makeText(context, R.string.error_widget_refresh_toast, Toast.LENGTH_SHORT).show();
                }

                WidgetProviderBase.refreshSiteWidgets(context, site, false);
                finishRefresh(site);
            }
        });
    }

    /**
     * Unchanging bundle for one mode request, passed from queueModeUpdate through the emitter to
     * applyModeUpdate.
     */
    private static class SiteModeRequest {
        private final Site2.SiteMode mode;
        private final boolean sleep;
        private final Site2 site;

        SiteModeRequest(Site2.SiteMode mode, boolean sleep, Site2 site) {
            this.mode = mode;
            this.sleep = sleep;
            this.site = site;
        }

        public Site2 getSite() {
            return site;
        }

        public Site2.SiteMode getMode() {
            return mode;
        }

        public boolean isSleep() {
            return sleep;
        }
    }
}
