/*
 * Runs a site-creation flow in steps: an intro screen picks residential or business, business
 * shows a sorted list of commercial site options, and a setup screen collects the details and
 * creates the site. Site options are fetched from the server in onCreate. If the user picks a
 * category before they arrive, the choice waits in selectedCategory and is replayed by the success
 * callback. The created site goes back to the caller as the activity result. While the activity is
 * started, the toolbar's visibility and title follow the fragment back stack.
 */
package com.jalvalix.stackandroidapp.site_config;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.model.AccountApi;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.CustomToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

public class CreateSiteActivity extends CustomToolbarActivity implements
        CreateSiteBusinessFragment.BusinessTypeListener, CreateSiteIntroFragment.SiteTypeListener,
        CreateSiteSetupFragment.SiteSetupListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Records which intro button was tapped while site options were still missing, so the fetch
     * callback can finish that navigation.
     */
    private enum SiteCategory {
        RESIDENTIAL, COMMERCIAL
    }

    @BindView(R.id.progress)
    ProgressBar progressBar;

    @BindView(R.id.custom_toolbar)
    CustomToolbar toolbar;

    private SiteCategory selectedCategory;
    /**
     * Guards loadSiteConfig against a second request while one is in flight; only resetLoading
     * clears it.
     */
    private boolean loadingSiteConfig;
    /**
     * Stays null until the fetch succeeds; onHomeSelected and onBusinessSelected branch on this to
     * either navigate or start waiting.
     */
    private Site2.SiteOptions siteConfig;
    /**
     * Read from the launching intent and may be null; it is passed unchanged to the setup
     * fragment, which resolves a fallback.
     */
    private String country;

    /**
     * Called by the setup fragment around its create request; it toggles the views under content,
     * a wider area than setTouchEnabled covers.
     */
    @Override
    public void setLoading(boolean loading) {
        UiUtils.setEnabledRecursive(!loading, content);
    }

    @Override
    public void onSiteCreated(Site2 site) {
        // The caller gets RESULT_OK with the new site under "extra_site"; finish() closes the
        // activity once it is delivered.
        Intent intent = new Intent();
        intent.putExtra("extra_site", site);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_site_activity);
        ButterKnife.bind(this);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        country = getIntent().getStringExtra("extra_country");
        // On recreation the fragment manager restores the existing fragments, so adding the intro
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(new CreateSiteIntroFragment(), null, false);
        }
        // Runs on every create, including recreation, because siteConfig is an instance field and
        // is not saved.
        loadSiteConfig();
    }

    private void loadSiteConfig() {
        // Returns without doing anything if a fetch is already running, so repeated taps share one
        // request. The progress bar is shown by selectCategory, not here.
        if (!loadingSiteConfig) {
            Assert.assertNotNull(AccountApi.getCurrentAccount());
            loadingSiteConfig = true;
            setTouchEnabled(false);
            JalvaLixManager.getSiteConfig(new FailureReportingCallback<Site2.SiteOptions>(
                    R.string.error_load_site_types_s) {
                @Override
                public void onSuccess(Site2.SiteOptions response) {
                    // resetLoading and the siteConfig assignment must both happen before the
                    // replay: with siteConfig still null, onBusinessSelected would call
                    // selectCategory and start another fetch.
                    resetLoading();
                    siteConfig = response;
                    if (selectedCategory == SiteCategory.COMMERCIAL) {
                        onBusinessSelected();
                    } else if (selectedCategory == SiteCategory.RESIDENTIAL) {
                        onHomeSelected();
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                    // The superclass reports the error using the string resource above. Clearing
                    // selectedCategory stops a later success from navigating on its own. The next
                    // tap on a category retries, because loadingSiteConfig is false again.
                    super.onFailure(error);
                    resetLoading();
                    selectedCategory = null;
                }

                private void resetLoading() {
                    setTouchEnabled(true);
                    loadingSiteConfig = false;
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Syncs the toolbar with the back stack as it already is, for example after returning to
        // the activity, because changes made while stopped were not observed.
        onBackStackChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onHomeSelected() {
        if (siteConfig == null) {
            selectCategory(SiteCategory.RESIDENTIAL);
        } else {
            // Residential sites skip the type list, and the first residential option goes straight
            // to setup, so that list must not be empty.
            showFragmentWithSlide(
                    CreateSiteSetupFragment
                            .newInstance(siteConfig.getResidentialSiteOptions().get(0), country),
                    getString(R.string.create_site_setup_home), true);
        }
    }

    @Override
    public void onBusinessSelected() {
        if (siteConfig == null) {
            selectCategory(SiteCategory.COMMERCIAL);
        } else {
            List<Site2.SiteOptions.SiteOption> commercialSitesList =
                    siteConfig.getCommercialSiteOptions();
            // Copied into a new ArrayList so the config's own list keeps its order, and because
            // the business fragment's newInstance takes an ArrayList.
            ArrayList<Site2.SiteOptions.SiteOption> sortedSites =
                    new ArrayList<>();
            sortedSites.addAll(commercialSitesList);

            /**
             * Sorting alphabetically.
             */
            Collections.sort(sortedSites, new Comparator<Site2.SiteOptions.SiteOption>() {
                @Override
                public int compare(Site2.SiteOptions.SiteOption lhs,
                                   Site2.SiteOptions.SiteOption rhs) {
                    // Uses String.compareTo, so the order is case-sensitive: "Zoo" sorts before
                    // "bakery" because 'Z' (90) is below 'b' (98).
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            showFragmentWithSlide(
                    CreateSiteBusinessFragment.newInstance(sortedSites),
                    getString(R.string.create_site_business_type), true);
        }
    }

    /**
     * If a fetch is already running, it only locks the fragment area and waits. Otherwise
     * loadSiteConfig starts a fetch, which locks the area itself. In both cases the progress bar
     * stays visible until resetLoading hides it.
     */
    private void selectCategory(SiteCategory category) {
        selectedCategory = category;
        if (loadingSiteConfig) {
            setTouchEnabled(false);
        } else {
            loadSiteConfig();
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setTouchEnabled(boolean touchEnabled) {
        // Only views under R.id.fragment are toggled here, unlike setLoading, which uses content.
        UiUtils.setEnabledRecursive(touchEnabled, findViewById(R.id.fragment));
    }

    @Override
    public void onConnectivity(Site2.SiteOptions.SiteOption siteType) {
        // Reached when a row in the business list is tapped; the chosen option and the caller's
        // country go to setup.
        showFragmentWithSlide(CreateSiteSetupFragment.newInstance(siteType, country),
                getString(R.string.create_site_setup_business), true);
    }

    // Back stack listener: shows the toolbar with the top entry's title when the stack is not empty.
    @Override
    public void onBackStackChanged() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // INVISIBLE rather than GONE keeps the toolbar's space, so the layout does not shift when
        // the stack empties.
        toolbar.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        if (count > 0) {
            // The most recent entry is at index count - 1, and its name becomes the title.
            FragmentManager.BackStackEntry top = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            toolbar.setTitle(top.getName());
        }
    }
}
