/*
 * Presents a paged introduction and one action button. For an admin with a site and hubs, the
 * button opens NestAuthActivity. On an OK result, a list of more than one structure leads to a
 * sorted, non-cancelable picker whose choice is saved through JalvaLixManager.update. Zero or one
 * structure finishes at once. Finishing sets result code 999, which IntegrationsActivity treats as
 * the signal to open settings.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.Site;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SelectableItemAdapter;
import com.jalvalix.stackandroidapp.SelectionDialogBuilder;
import com.jalvalix.stackandroidapp.util.DialogHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

import me.relex.circleindicator.CircleIndicator;

public class NestActivity extends CustomToolbarActivity {

    @BindView(R.id.integrations_nest_pager)
    ViewPager pager;
    @BindView(R.id.integration_nest)
    TextView integrationsText;
    @BindView(R.id.indicator)
    CircleIndicator indicator;

    private Site2 site;
    private List<Hub2> hubs;
    private boolean isAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integrations_nest_activity);
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter takes the pager itself, and the indicator is bound after the adapter is set
        // so that it sees the pages.
        ChildViewPagerAdapter adapter = new ChildViewPagerAdapter(pager);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        final Intent intent = getIntent();
        // A missing key throws AssertionFailedError during creation; the value behind a present
        // key may still be null.
        Assert.assertTrue(intent.hasExtra("extra_site"));
        site = intent.getParcelableExtra("extra_site");

        Assert.assertTrue(intent.hasExtra("extra_hubs"));
        hubs = intent.getParcelableArrayListExtra("extra_hubs");

        Assert.assertTrue(intent.hasExtra("extra_is_admin"));
        isAdmin = intent.getBooleanExtra("extra_is_admin", false);

        Assert.assertTrue(intent.hasExtra("is_integrated"));
        final boolean isIntegrated = intent.getBooleanExtra("is_integrated", false);

        // A missing site or a non-admin user gets a gray button whose label follows is_integrated.
        // Admins with a site keep the layout's own style and text.
        if (site == null || !isAdmin) {
            integrationsText.setBackgroundResource(R.drawable.button_gray_bg_selector);
            integrationsText.setText(isIntegrated ? R.string.integrations_nest_integrated
                    : R.string.integrations_nest_connect);
        }

    }

    /**
     * The checks run in a fixed order: no site shows setup-required, a non-admin shows
     * feature-unavailable, and a null or empty hub list shows setup-required again.
     */
    @OnClick(R.id.integration_nest)
    public void onIntegrateWithNest() {
        if (site == null) {
            DialogHelper.showSetupRequiredDialog(this);
            return;
        }


        if (!isAdmin) {
            DialogHelper.showFeatureUnavailableDialog(this);
            return;
        }

        if (hubs == null || hubs.isEmpty()) {
            DialogHelper.showSetupRequiredDialog(this);
            return;
        }

        final Intent intent = new Intent(this, NestAuthActivity.class);
        // The page URL and the site are the two extras that NestAuthActivity asserts on at start.
        intent.putExtra("extra_url",
                "https://home.nest.com/login/oauth2?client_id=YOUR_NEST_CLIENT_ID&state=YOUR_NEST_STATE");
        intent.putExtra("extra_site", site);
        // Request codes belong to each activity, so this 444 matches only the check in
        // onActivityResult here.
        startActivityForResult(intent, 444);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Data is read only on RESULT_OK; NestAuthActivity sets RESULT_OK only together with an
        // extra_structures list.
        if (requestCode == 444 && resultCode == RESULT_OK) {
            final List<Site.Structure> structures =
                    data.getParcelableArrayListExtra("extra_structures");

            // Example: three structures open the picker, while one structure, or none, finishes
            // straight away.
            if (structures.size() > 1) {
                showStructurePicker(structures);
            } else {
                finishIntegration();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showStructurePicker(final List<Site.Structure> structures) {
        // Sorts the list in place by name, so each index in names matches the same index in
        // structures when the listener runs.
        Collections.sort(structures, new Comparator<Site.Structure>() {
            @Override
            public int compare(final Site.Structure o1, final Site.Structure o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        String[] names = new String[structures.size()];
        for (int i = 0; i < structures.size(); i++) {
            names[i] = structures.get(i).getName();
        }


        SelectionDialogBuilder builder = new SelectionDialogBuilder(this, names, -1, new SelectableItemAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int position) {
                // The position indexes the sorted list built above.
                selectStructure(structures.get(position));
            }
        });
        // The dialog cannot be dismissed without a choice, because finishing with 999 depends on
        // saving a structure.
        builder.setCancelable(false);
        builder.withTitle(R.string.integrations_nest_select_structure)
                .build().show();
    }

    private void selectStructure(final Site.Structure structure) {
        final Site.SiteUpdate update = new Site.SiteUpdate.SiteUpdateBuilder()
                .setStructure(structure)
                .build();
        // Only a successful update finishes the activity; a failure leaves the activity open.
        JalvaLixManager.update(site, update, new FailureReportingCallback<Site>(R.string.error_nest_structure_select_s) {
            @Override
            public void onSuccess(final Site nestInfo) {
                finishIntegration();
            }
        });
    }

    private void finishIntegration() {
        // 999 is the code IntegrationsActivity checks for its request 444.
        setResult(999);
        finish();
    }
}
