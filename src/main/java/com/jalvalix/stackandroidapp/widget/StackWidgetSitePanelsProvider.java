/*
 * Draws the three-panel site widget with away, home and sleep panels, one tap target per mode.
 * stylePanel styles each panel from whether it matches the current mode and whether a change is
 * animating. bindPanelClick points each panel's tap at a broadcast to this provider that carries
 * that panel's mode. The layout also has a refresh button, a progress indicator, and a logo that
 * opens the content intent from StackGcmListenerService.
 */
package com.jalvalix.stackandroidapp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.gcm.StackGcmListenerService;

public class StackWidgetSitePanelsProvider extends WidgetProviderBase {

    public static void updateWidgetProvider(Context context, int appWidgetId, WidgetMode mode, boolean isAnimating) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        Site2 site = getSite(context, appWidgetId);
        // With N_A, every panel's tap carries N_A instead of its own mode.
        boolean isNotApplying = mode == WidgetMode.N_A;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_site_panels);

        // isAnimating is passed as stylePanel's isDisabled, so the active panel fades while a
        // change runs.
        stylePanel(context, views,
                R.color.colorAccent,
                R.color.fadedColorAccent,
                R.id.widget_text_away,
                R.id.widget_indicator_away,
                R.id.widget_icon_away,
                mode == WidgetMode.AWAY,
                isAnimating, site, mode);
        bindPanelClick(context, views, site, appWidgetId, R.id.widget_panel_away,
                isNotApplying ? WidgetMode.N_A : WidgetMode.AWAY, isAnimating);

        stylePanel(context, views,
                R.color.stackBlue,
                R.color.fadedStackBlue,
                R.id.widget_text_home,
                R.id.widget_indicator_home,
                R.id.widget_icon_home,
                mode == WidgetMode.HOME,
                isAnimating, site, mode);
        bindPanelClick(context, views, site, appWidgetId, R.id.widget_panel_home,
                isNotApplying ? WidgetMode.N_A : WidgetMode.HOME, isAnimating);

        stylePanel(context, views,
                R.color.sleepDarkBlue,
                R.color.fadedSleepDarkBlue,
                R.id.widget_text_sleep,
                R.id.widget_indicator_sleep,
                R.id.widget_icon_sleep,
                mode == WidgetMode.SLEEP,
                isAnimating, site, mode);
        bindPanelClick(context, views, site, appWidgetId, R.id.widget_panel_sleep,
                isNotApplying ? WidgetMode.N_A : WidgetMode.SLEEP, isAnimating);

        // INVISIBLE rather than GONE while animating, so the layout keeps its space while the
        // progress view is shown.
        views.setViewVisibility(R.id.widget_refresh, isAnimating ? View.INVISIBLE : View.VISIBLE);
        Intent refreshIntent = buildRefreshIntent(context, mode, appWidgetId, StackWidgetSitePanelsProvider.class);
        // Every PendingIntent here uses appWidgetId as its request code, and FLAG_UPDATE_CURRENT
        // updates the extras of a matching existing one.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_refresh, refreshPendingIntent);
        views.setViewVisibility(R.id.widget_progress, isAnimating ? View.VISIBLE : View.INVISIBLE);


        PendingIntent emailPendingIntent = StackGcmListenerService.createContentIntent(context, site, appWidgetId);
        views.setOnClickPendingIntent(R.id.widget_logo, emailPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void stylePanel(Context context, RemoteViews views,
                                   int colorActive,
                                   int colorDisabled,
                                   int textViewId,
                                   int viewToToggle,
                                   int imageViewId,
                                   boolean isActive,
                                   boolean isDisabled,
                                   Site2 site,
                                   WidgetMode mode) {
        // An active panel uses its own color, faded while disabled; an inactive panel uses light
        // gray, faded while disabled. For example, the HOME panel with mode HOME and no animation
        // uses stackBlue.
        int colorId = isActive ? (isDisabled ? colorDisabled : colorActive) : (isDisabled ? R.color.fadedLightGray : R.color.lightGray);
        int color = context.getResources().getColor(colorId);
        views.setTextColor(textViewId, color);
        // Only the active panel's indicator is shown, and GONE removes the others from the layout.
        views.setViewVisibility(viewToToggle, isActive ? View.VISIBLE : View.GONE);
        // The icon is tinted with the same color as the text.
        views.setInt(imageViewId, "setColorFilter", color);
        // The icon dims to 178 of 255 alpha when animating, when no site is stored for the widget,
        // or when the mode is N_A, whether or not this panel is active.
        views.setInt(imageViewId, "setImageAlpha", isDisabled || site == null || mode == WidgetMode.N_A ? 178 : 255);
    }

    private static void bindPanelClick(Context context, RemoteViews views, Site2 site, int appWidgetId, int panelViewId, WidgetMode mode, boolean isAnimating) {
        Intent awayIntent = buildSiteIntent(context, site, mode, appWidgetId, StackWidgetSitePanelsProvider.class);
        PendingIntent awayPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, awayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // While animating the tap target is null, so taps on any panel are ignored until the
        // change finishes.
        views.setOnClickPendingIntent(panelViewId, isAnimating ? null : awayPendingIntent);
    }
}
