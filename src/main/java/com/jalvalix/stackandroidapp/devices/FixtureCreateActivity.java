/*
 * Hosts a fixture-creation flow of fragments within a zone, taking a site and optional preselected
 * items from the intent. Without preselected items the intro fragment starts the flow: its yes
 * answer pushes FixtureCreateFragment, while a no answer or that fragment's done action pushes the
 * done screen, whose completion finishes the activity. Whether back navigation works depends on
 * whether the flow was forced and on the fragment back stack.
 */
package com.jalvalix.stackandroidapp.devices;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.ZoneBulbsActivity;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class FixtureCreateActivity extends ZoneBulbsActivity implements FixtureIntroFragment.IntroListener, FixtureDoneFragment.DoneListener,
                                    FixtureCreateFragment.FixtureCreateListener {

  private Site2 site;
  private boolean showBackNavigation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fixture_activity);
    ButterKnife.bind(this);

    setupToolbar();

    /* Retrieve the site from the intent */
    Intent intent = getIntent();
    Assert.assertTrue(intent.hasExtra("extra_site"));
    site = intent.getParcelableExtra("extra_site");

    /* If the flow isn't forced, the user can navigate backwards to the previous screen */
    final boolean autoStart = intent.getBooleanExtra("extra_is_forced", true);
    showBackNavigation = !autoStart;
    if (showBackNavigation) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // On recreation the fragment manager restores the displayed fragment, so a first fragment is
    // only added on a fresh start.
    if (savedInstanceState == null) {
      final ArrayList<Fixture> a19s = intent.getParcelableArrayListExtra("extra_selected_a19s");
      final ArrayList<Hub> groups = intent.getParcelableArrayListExtra("extra_selected_fixtures");
      // If either selection extra is present, the intro is skipped and the selected items go
      // straight to FixtureCreateSelectedFragment.
      showFragment(a19s == null && groups == null
          ? FixtureIntroFragment.newInstance(autoStart)
          : FixtureCreateSelectedFragment.newInstance(zone, a19s, groups), null, false);
    }
  }

  @Override protected void onFixturesLoaded(List<Hub> fixtures) {
    /* Do nothing */
  }

  @Override protected void onBulbsLoaded(List<Fixture> bulbs) {
    /* Do nothing */
  }

  @Override
  public void onBackPressed() {
    /* Disable onBackPressed when the success page is shown */
    if ((showBackNavigation || getSupportFragmentManager().getBackStackEntryCount() > 0)
        && !(getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FixtureDoneFragment)) {
      super.onBackPressed();
    }
  }

  @Override
  public void onDone() {
    finish();
  }

  @Override
  public void onNoSelected() {
    showDoneScreen();
  }

  @Override
  public void onYesSelected() {
    final FixtureCreateFragment fragment = FixtureCreateFragment.newInstance(site, zone, fixtures, bulbs);
    showFragment(fragment, null, true);
  }

  @Override public void onDone2() {
    showDoneScreen();
  }

  private void showDoneScreen() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    showFragment(new FixtureDoneFragment(), null, true);
  }

}
