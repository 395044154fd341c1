/*
 * Configuration screen shown when a widget is placed: it picks the site the widget controls and
 * reports the result to the widget host. While the activity is started and the user is logged in,
 * it listens for the user's sites, and the first list decides the screen: an empty list shows an
 * empty state, a single site is chosen at once, and more sites show a selection list. A logged-out
 * user gets the empty state right away. Choosing a site saves the widget-to-site mapping, draws
 * the widget and finishes with RESULT_OK, while the empty state's action finishes with
 * RESULT_CANCELED.
 */
package com.jalvalix.stackandroidapp.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.jalvalix.model.AccountApi;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.BaseActivity;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.home.HomeActivity;
import com.jalvalix.stackandroidapp.intro.IntroActivity;

import java.util.List;

public class WidgetSiteSelectActivity extends BaseActivity
        implements WidgetSiteSelectEmptyFragment.EmptyFragmentListener,
                   WidgetSiteSelectFragment.OnSiteSelectedListener {
    /**
     * True only when the activity is created without saved state, and cleared after the first site
     * list. This stops later list updates, or a recreated activity, from replacing the fragment
     * already shown.
     */
    private boolean freshStart;
    private int appWidgetId;

    private Listener<List<Site2>> sitesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_site_select_activity);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Falls back to INVALID_APPWIDGET_ID when the launching intent carries no widget id.
        appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);


        freshStart = savedInstanceState == null;

        // Errors while loading sites go to DedupingErrorListener with this message resource.
        sitesListener = new DedupingErrorListener<List<Site2>>(R.string.error_loading_sites_s) {
            @Override
            public void onValueChange(List<Site2> sites) {
                onSitesLoaded(sites);
            }
        };

        if (!AccountApi.isLoggedIn()) {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        showFragment(new WidgetSiteSelectEmptyFragment(), null, false);
    }

    private void onSitesLoaded(List<Site2> sites) {
        // Once the screen has been chosen, later emissions are ignored.
        if (freshStart) {
            freshStart = false;
            if (sites.isEmpty()) {
                showEmptyState();
            } else if (sites.size() == 1) {
                // A single site needs no choice, so it is selected directly and the activity
                // finishes.
                onSiteSelected(sites.get(0));
            } else {
                showFragment(WidgetSiteSelectFragment.newInstance(sites), null, false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AccountApi.isLoggedIn()) {
            // Listening runs only between onStart and onStop, and only for a logged-in user. Both
            // calls build a bundle around the same sitesListener.
            JalvaLixManager.addListeners(createSitesRequest());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AccountApi.isLoggedIn()) {
            JalvaLixManager.removeListeners(createSitesRequest());
        }
    }

    private ListenerBundle createSitesRequest() {
        return new ListenerBundle.ListenerBundleBuilder()
            .putSitesListener(sitesListener)
            .build();
    }

    @Override
    public void onSiteSelected(Site2 site) {
        StackWidgetDatabase database = new StackWidgetDatabase(this);
        database.saveWidgetSite(appWidgetId, site.getId());

        // Draws the new widget now that its site is stored.
        WidgetProviderBase.updateWidget(this, appWidgetId, true);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Under the app-widget configuration contract, the host keeps the widget only when the
        // result is RESULT_OK and carries the widget id.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void isSleeping() {
        Context context = this;

        if (AccountApi.isLoggedIn()) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("extra_create_site", true);
            startActivity(intent);
        } else {
            startActivity(new Intent(context, IntroActivity.class));
        }

        setResult(RESULT_CANCELED);
        finish();
    }
}
