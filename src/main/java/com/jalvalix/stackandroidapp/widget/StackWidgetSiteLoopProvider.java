/*
 * Draws the single-button site widget, which moves to the next mode on each tap.
 * updateWidgetProvider reads the widget's size options to detect a widget one cell wide and high,
 * chooses a layout for the mode, and wires the tap and refresh broadcasts back to this provider
 * with helpers from WidgetProviderBase. A resize calls refreshWidget so the size-dependent refresh
 * button is worked out again.
 */
package com.jalvalix.stackandroidapp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.R;

public class StackWidgetSiteLoopProvider extends WidgetProviderBase {
    // Number of launcher cells spanned by a widget dimension given in dp.
    private static int getCellCount(int size) {
        // For example, 110 dp gives 2*70-30 = 110, which is not less than 110, so the loop stops
        // at 2 and returns 1. 180 dp steps to 3 and returns 2, and 0 returns 1.
        int cells = 2;
        while (((cells * 70) - 30) < size) cells++;
        return cells - 1;
    }

    public static void updateWidgetProvider(Context context, int appWidgetId, WidgetMode mode, boolean isAnimating) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle opts = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minWidth = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        // A widget counts as small only when it is one cell in both directions, and a small widget
        // hides the refresh button.
        boolean smallWidget = getCellCount(minWidth) == 1 && getCellCount(minHeight) == 1;

        Site2 site = getSite(context, appWidgetId);
        int layoutId = modeToAction(mode);

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        Intent modeIntent = buildSiteIntent(context, site, nextMode(mode), appWidgetId, StackWidgetSiteLoopProvider.class);
        // Using appWidgetId as the request code keeps each widget's PendingIntent separate, and
        // FLAG_UPDATE_CURRENT replaces older extras with the new target mode.
        PendingIntent modePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, modeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The click target is null while animating, so taps during a pending change do nothing.
        views.setOnClickPendingIntent(R.id.widget, isAnimating ? null : modePendingIntent);

        boolean isDisabled = isAnimating || site == null || mode == WidgetMode.N_A;
        // In the disabled state the icon dims to 178 of 255 alpha and the text uses the loading
        // color.
        views.setInt(R.id.widget_icon, "setImageAlpha", isDisabled ? 178 : 255 );
        views.setTextColor(R.id.widget_text, context.getResources().getColor(isDisabled ? R.color.widget_text_loading : R.color.white));

        // GONE on a small widget frees the space. INVISIBLE while animating hides the button but
        // keeps its space in the layout.
        views.setViewVisibility(R.id.widget_refresh, smallWidget ? View.GONE : (isAnimating ? View.INVISIBLE : View.VISIBLE));
        Intent refreshIntent = buildRefreshIntent(context, mode, appWidgetId, StackWidgetSiteLoopProvider.class);
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_refresh, refreshPendingIntent);
        views.setViewVisibility(R.id.widget_progress, isAnimating ? View.VISIBLE : View.INVISIBLE);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize can cross the one-cell limit, so the widget is redrawn before the base class
        // handles the change.
        refreshWidget(context, appWidgetId);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * N_A shares the home layout; updateWidgetProvider shows it dimmed through isDisabled.
     */
    private static int modeToAction(WidgetMode mode) {
        switch (mode) {
            case SLEEP: return R.layout.widget_site_loop_sleep;
            case N_A:
            case HOME: return R.layout.widget_site_loop_home;
            case AWAY: default: return R.layout.widget_site_loop_away;
        }
    }
}
