/*
 * Base broadcast receiver for the stack widgets, shared by the panel and loop layouts: it binds
 * widgets to sites, draws them and turns button taps into service calls. Taps arrive as intents
 * built by buildSiteIntent and buildRefreshIntent and come back through onReceive, which redraws
 * the tapped widget at once and then hands the work to StackWidgetService. updateWidget is the
 * central path: with no site stored it either opens site selection or draws a placeholder and
 * tries to auto-assign the only site. With a site stored, it redraws every widget of that site
 * with a spinner and starts a sync.
 */
package com.jalvalix.stackandroidapp.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.widget.Toast;

import com.jalvalix.model.AccountApi;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.RxAdapters;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

abstract class WidgetProviderBase extends AppWidgetProvider {

    /**
     * Returns null when the widget has no stored row; otherwise it returns whatever lookupSite
     * gives for the stored site id.
     */
    static Site2 getSite(Context context, int widgetId) {

        StackWidgetDatabase db = new StackWidgetDatabase(context);
        StackWidgetDatabase.WidgetSiteEntry entry = db.findByWidgetId(widgetId);

        return entry == null ? null : JalvaLixManager.lookupSite(entry.getSiteId());
    }

    /**
     * AWAY has no case of its own and reaches the default branch.
     */
    private static String modeToAction(WidgetMode mode) {
        String result;
        switch (mode) {
            case N_A:
                result = ACTION_N_A;
                break;
            case HOME:
                result = ACTION_HOME;
                break;
            case SLEEP:
                result = ACTION_SLEEP;
                break;
            default:
                result = ACTION_AWAY;
                break;
        }
        return result;
    }

    public static final String ACTION_HOME = "action_home";
    public static final String ACTION_AWAY = "action_away";
    public static final String ACTION_SLEEP = "action_sleep";
    public static final String ACTION_REFRESH = "action_refresh";
    public static final String ACTION_N_A = "action_n_a";

    /**
     * The mode selects the intent action that onReceive dispatches on, and the site travels as a
     * parcelable under extra_site.
     */
    static Intent buildSiteIntent(Context context, Site2 site, WidgetMode mode, int widgetId, Class<?> targetClazz) {
        Intent intent = new Intent(context, targetClazz);
        intent.setAction(modeToAction(mode));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("extra_site", site);
        return intent;
    }

    /**
     * The current mode travels as a serializable extra, so onReceive can redraw that same mode
     * with a spinner before refreshing.
     */
    static Intent buildRefreshIntent(Context context, WidgetMode mode, int widgetId, Class<?> targetClazz) {
        Intent intent = new Intent(context, targetClazz);
        intent.setAction(ACTION_REFRESH);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("extra_current_mode", mode);
        return intent;
    }

    private static void launchSiteSelect(Context context, int widgetId) {
        // Show the list of sites to choose from.
        Intent selectIntent = new Intent(context, WidgetSiteSelectActivity.class);
        selectIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
        // context rather than from an activity.
        selectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        selectIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(selectIntent);
    }

    static void refreshWidget(Context context, int appWidgetId) {
        refreshWidget(context, appWidgetId, false);
    }

    /**
     * Redraws the widget in its stored mode; a widget with no row is left untouched.
     */
    private static void refreshWidget(Context context, int appWidgetId, boolean spinner) {
        StackWidgetDatabase db = new StackWidgetDatabase(context);
        StackWidgetDatabase.WidgetSiteEntry entry = db.findByWidgetId(appWidgetId);
        if (entry != null) {
            WidgetProviderBase.updateWidgetProvider(context, appWidgetId, entry.getMode(), spinner);
        }
    }

    /**
     * Cycles HOME to AWAY to SLEEP and back to HOME, with AWAY reaching SLEEP through the default
     * branch; N_A stays N_A.
     */
    static WidgetMode nextMode(WidgetMode currentMode) {
        WidgetMode nextMode;

        switch (currentMode) {
            case N_A:
                nextMode = WidgetMode.N_A;
                break;
            case HOME:
                nextMode = WidgetMode.AWAY;
                break;
            case SLEEP:
                nextMode = WidgetMode.HOME;
                break;
            default:
                nextMode = WidgetMode.SLEEP;
                break;
        }
        return nextMode;
    }

    private static WakeLock acquireWakeLock(Context context) {

        // Acquire a wake lock so the CPU doesn't turn off while we're working
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off; it is acquired
        // without a timeout, so each acquire has to be paired with releaseWakeLock.
        WakeLock wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StackWidgetProvider");
        wakeLock.acquire();
        return wakeLock;
    }

    private static void releaseWakeLock(WakeLock wakeLock) {
        // The isHeld check turns a release on a lock that is no longer held into a no-op.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Draws the given mode on every widget bound to the site, unlike refreshSiteWidgets, which
     * redraws each widget in its own stored mode.
     */
    public static void updateSiteWidgets(final Context context, Site2 site, WidgetMode mode, boolean spinner) {
        StackWidgetDatabase db = new StackWidgetDatabase(context);
        List<StackWidgetDatabase.WidgetSiteEntry> pairs = db.findBySite(site);
        for (StackWidgetDatabase.WidgetSiteEntry entry : pairs) {
            updateWidgetProvider(context, entry.getWidgetId(), mode, spinner);
        }
    }

    private static void updateWidgetProvider(Context context, int appWidgetId, WidgetMode mode, boolean spinner) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        // The widget's initial layout decides which concrete provider draws it; any layout other
        // than the panels layout is drawn by the loop provider.
        if (info.initialLayout == R.layout.widget_site_panels)
            StackWidgetSitePanelsProvider.updateWidgetProvider(context, appWidgetId, mode, spinner);
        else
            StackWidgetSiteLoopProvider.updateWidgetProvider(context, appWidgetId, mode, spinner);
    }

    private static void fetchSitesForWidget(final Context context, final int widgetId) {
        // Returns before the wake lock is taken when logged out, so nothing needs releasing on
        // that path.
        if (!AccountApi.isLoggedIn()) return;
        final WakeLock wakeLock = acquireWakeLock(context);
        // first() keeps only the first site list the listener delivers, and observeOn moves
        // handling of that list to the main thread.
        RxAdapters.toObservableWithListener(new RxAdapters.ListenerRegistration<List<Site2>>() {

            @Override
            public void registerListener(Listener<List<Site2>> listener, ListenerBundle.ListenerBundleBuilder builder) {
                builder.putSitesListener(listener);
            }
        }).first().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {

            @Override
            public void call(Object sites) {
                handleSites((List<Site2>) sites);
            }

            public void handleSites(List<Site2> sites) {

                // Only a lone site is bound automatically, after which updateWidget with spinner
                // true finds it and starts a sync; an empty list or several sites leave the widget
                // unassigned for manual selection.
                if (sites.size() == 1) {
                    Site2 site = sites.get(0);

                    // Associate the site.
                    StackWidgetDatabase db = new StackWidgetDatabase(context);
                    db.saveWidgetSite(widgetId, site.getId());

                    // Update the site.
                    updateWidget(context, widgetId, true);
                }
                // The success handler and the error handler both release the lock.
                releaseWakeLock(wakeLock);
            }
        }, new Action1() {

            @Override
            public void call(Object throwable) {
                handleError((Throwable) throwable);
            }

            public void handleError(Throwable throwable) {
                releaseWakeLock(wakeLock);
            }
        });
    }

    public static void updateWidget(Context context, int appWidgetId, boolean spinner) {

        // Example: onUpdate passes spinner false for a new widget, so with no site stored the
        // widget draws HOME and may auto-assign a site; a refresh tap passes true and opens site
        // selection instead.
        Site2 site = getSite(context, appWidgetId);

        // If we don't have a site, launch site selection.
        if (site == null) {
            if (spinner) // Launch site select if it was clicked.
                launchSiteSelect(context, appWidgetId);
            else { // Otherwise update the view.
                updateWidgetProvider(context, appWidgetId, WidgetMode.HOME, false);

                // Check to see if we have any sites.
                fetchSitesForWidget(context, appWidgetId);
            }

            // If we have a site assigned, refresh the widget states.
        } else {
            // Redraws all widgets that share the site with a spinner, not only this one, before
            // the service sync starts.
            refreshSiteWidgets(context, site, true);

            // Call the service to update the state.
            StackWidgetService.startSync(context, site, spinner);
        }
    }

    public static void refreshSiteWidgets(final Context context, Site2 site, boolean showSpinner) {

        StackWidgetDatabase db = new StackWidgetDatabase(context);
        List<StackWidgetDatabase.WidgetSiteEntry> pairs = db.findBySite(site);
        for (StackWidgetDatabase.WidgetSiteEntry pair : pairs) {
            refreshWidget(context, pair.getWidgetId(), showSpinner);
        }
    }

    /**
     * This method is called when a widget is created or updated.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each widget is first redrawn in its stored mode with a spinner, which skips widgets that
        // have no row; updateWidget then loads or assigns its site.
        for (int appWidgetId : appWidgetIds) {

            // First, update the widget to create spinners.
            refreshWidget(context, appWidgetId, true);

            updateWidget(context, appWidgetId, false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts, such as updates, to onUpdate
        // before the custom actions below are checked.
        super.onReceive(context, intent);

        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            Bundle extras = intent.getExtras();
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            StackWidgetDatabase db = new StackWidgetDatabase(context);
            // Drops the widget's row, so later site lookups for this widget id find nothing.
            db.deleteWidget(appWidgetId);
        } else if (ACTION_N_A.equals(action)) {
            Toast.makeText(context, R.string.alert_widget_no_zones, Toast.LENGTH_SHORT).show();
        } else if (ACTION_HOME.equals(action) || ACTION_AWAY.equals(action) || ACTION_SLEEP.equals(action)) {

            Site2 site = intent.getParcelableExtra("extra_site");

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (site == null) {
                launchSiteSelect(context, appWidgetId);
            } else {
                // The sleep button maps to SiteMode.HOME plus the sleep flag, and only the away
                // action yields AWAY; for example, ACTION_SLEEP draws SLEEP locally through
                // resolveMode and asks the service for HOME with sleepButtonPressed true.
                Site2.SiteMode mode = action.equals(ACTION_AWAY) ? Site2.SiteMode.AWAY : Site2.SiteMode.HOME;
                boolean sleepButtonPressed = ACTION_SLEEP.equals(action);
                // The widget is redrawn with the requested mode and no spinner before the service
                // call, so the tap shows at once.
                updateWidgetProvider(context, appWidgetId, resolveMode(mode, sleepButtonPressed), false);
                StackWidgetService.startSiteMode(context, site, mode, sleepButtonPressed);
            }
        } else if (ACTION_REFRESH.equals(action)) {
            // Unlike the other branches, this one defaults the widget id to 0.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            WidgetMode currentMode = (WidgetMode) intent.getSerializableExtra("extra_current_mode");
            // Redraws the mode the widget already showed, now with a spinner; updateWidget then
            // either syncs or, with no site stored, opens site selection.
            updateWidgetProvider(context, appWidgetId, currentMode, true);
            updateWidget(context, appWidgetId, true);
        }
    }

    /**
     * The sleep flag overrides the site mode; otherwise HOME stays HOME and any other site mode is
     * shown as AWAY.
     */
    private WidgetMode resolveMode(Site2.SiteMode mode, boolean sleepButtonPressed) {
        if (sleepButtonPressed)
            return WidgetMode.SLEEP;
        else
            return mode == Site2.SiteMode.HOME ? WidgetMode.HOME : WidgetMode.AWAY;
    }
}
