/*
 * Hosts the whole hub setup flow in one fragment container and implements every step's listener,
 * so the fragments drive navigation through callbacks: instructions, then connecting, then
 * failure, updating or success. While started, it registers a hubs listener for the site with
 * JalvaLixManager and uses each reported list to track the newly paired hub. Once connecting
 * reports success, that hub's software version decides between the updating and success screens.
 * The launching intent must carry the site. An intent flag skips straight to connecting, both on
 * creation and in onNewIntent.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.NoOpValueListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;

import java.util.List;

import junit.framework.Assert;

public class HubSetupActivity extends CustomToolbarActivity
    implements FragmentManager.OnBackStackChangedListener,
    HubConnectingFragment.HubConnectingListener,
    HubFailureFragment.HubFailureListener,
    HubInstructionsFragment.HubInstructionsListener,
    HubProxyFragment.HubProxyListener,
    HubSuccessFragment.SetupCompleteListener,
    HubUpdatingFragment.UpdateListener {

  /**
   * Read from the intent's extra_site and passed to the connecting fragment, to troubleshooting
   * and to the hubs listener registration.
   */
  private Site2 site;
  private Listener<List<Hub2>> hubsListener;
  /**
   * Previous hub list; it stays null until the first update, which only records this baseline.
   */
  private List<Hub2> hubs;
  /**
   * The hub being set up: the first list's absent newcomer, then refreshed from each later list.
   */
  private Hub2 selectedHub;
  private Handler handler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hub_setup_activity);
    ButterKnife.bind(this);
    setupToolbar();
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // On recreation the fragment manager restores the existing fragments, so the instructions
    // screen is added only on first launch.
    if (savedInstanceState == null) {
      // It's the first time we've brought up this activity instance
      showFragment(new HubInstructionsFragment(), null, false);
    }

    // Get our site from the intent
    Intent intent = getIntent();
    Assert.assertTrue(intent.hasExtra("extra_site"));
    site = intent.getParcelableExtra("extra_site");

    // Runs after site is set, because startConnecting passes the site to the connecting fragment.
    handleIntent(intent);

    hubsListener = new NoOpValueListener<List<Hub2>>() {
      @Override
      public void onValueChange(List<Hub2> hubList) {
        updateHubs(hubList);
      }
    };
  }

  /**
   * For example, baseline [A] followed by [A, B] selects B, and when several hubs are new the loop
   * keeps the last one. After that, each list that contains an equal hub replaces selectedHub with
   * that instance, so values such as the software version stay current. If the hub is missing from
   * a list, the old instance is kept.
   */
  private void updateHubs(List<Hub2> hubList) {
    if (hubs != null) {
      if (selectedHub == null) {
        // Find a newly paired hub and track that
        for (Hub2 hub : hubList) {
          if (!hubs.contains(hub)) {
            selectedHub = hub;
          }
        }
      } else {
        if (hubList.contains(selectedHub)) {
          // Update selected hub instance
          selectedHub = hubList.get(hubList.indexOf(selectedHub));
        }
      }
    }

    hubs = hubList;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  private void handleIntent(Intent intent) {
    if (intent.getBooleanExtra("extra_skip_instructions", false)) {
      startConnecting();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Start listening for fragment back stack changes
    getSupportFragmentManager().addOnBackStackChangedListener(this);
    // Called once directly so the up arrow and title match the current back stack before any
    // change event arrives.
    onBackStackChanged();
    JalvaLixManager.addListeners(buildListeners());
  }

  private ListenerBundle buildListeners() {
    return new ListenerBundle.ListenerBundleBuilder()
        .putHubsListener(site, hubsListener)
        .build();
  }

  @Override
  protected void onStop() {
    super.onStop();
    getSupportFragmentManager().removeOnBackStackChangedListener(this);
    // The bundle is rebuilt from the same site and hubsListener fields that onStart registered.
    JalvaLixManager.removeListeners(buildListeners());
  }

  @Override
  public void startConnecting() {
    // Pops every back stack entry, so a retry from the failure screen does not pile another
    // connecting screen on top of the earlier steps.
    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    showFragment(HubConnectingFragment.newInstance(site), null, true);
  }

  @Override
  public void onSkip2() {
    finish();
  }

  @Override
  public void onContinue2() {
    // Only continuing and a finished update set RESULT_OK; skipping finishes without setting a
    // result.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void onTroubleshoot() {
    Intent intent = new Intent(this, TroubleshootActivity.class);
    intent.putExtra("extra_site", site);
    startActivity(intent);
  }

  @Override
  public void onConfigureProxy2() {
    startActivity(new Intent(this, HubProxyActivity.class));
  }

  @Override
  public void onBackStackChanged() {
    // For example, a count of 0 (instructions only) enables the up arrow and sets the title, a
    // count of 1 sets the title without the arrow, and deeper screens leave the title as it was.
    int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
    boolean isRoot = backStackCount == 0;
    getSupportActionBar().setDisplayHomeAsUpEnabled(isRoot);

    if (backStackCount <= 1) {
      String title = getString(R.string.hub_setup_title_format, site.getType());
      customToolbar.setTitle(title);
    }
  }

  @Override
  public void onBackPressed() {
    // Back navigation is only allowed from the first screen
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
      super.onBackPressed();
    }
  }

  @Override
  public void showError(String message) {
    // The commit allows state loss, so this still works when a commissioning callback arrives
    // after the activity state has been saved.
    showFragment(HubFailureFragment.newInstance(message));
  }

  @Override
  public void onConnected() {
    if (selectedHub == null || selectedHub.getSoftwareVersion() == null) {
      // The selected hub's software version isn't known yet, so wait 5 seconds
      // before deciding on the next step.
      handler = new Handler();
      // Each call creates a new Handler for the field; onDestroy removes pending runnables from
      // whichever handler is stored there.
      handler.postDelayed(new Runnable() {

        @Override
        public void run() {
          showNextStep();
        }
      }, 5000);
    } else {
      showNextStep();
    }
  }

  /**
   * Shows the updating screen when no hub was tracked, when its version is still unknown (even
   * after the wait), or when the version compares below MIN_HUB_SOFTWARE_VERSION. Only a known
   * version at or above the minimum leads to the success screen.
   */
  private void showNextStep() {
    if (selectedHub == null || selectedHub.getSoftwareVersion() == null
        || selectedHub.getSoftwareVersion().compareTo(JalvaLixUtils.MIN_HUB_SOFTWARE_VERSION) < 0) {
      showFragment(new HubUpdatingFragment());
    } else {
      showFragment(new HubSuccessFragment());
    }
  }

  // Shows a fragment in the container. No tag is set, so fragments
  // cannot be looked up by tag.
  private void showFragment(Fragment fragment) {
    getSupportFragmentManager()
        .beginTransaction()
        .addToBackStack(null)
        .replace(R.id.fragment, fragment)
        .commitAllowingStateLoss();
  }

  @Override
  public void onUpdateComplete() {
    setResult(RESULT_OK);
    finish();
  }

  @Override
  protected void onDestroy() {
    // Removes the delayed showNextStep, so it cannot run a fragment transaction after the activity
    // is destroyed.
    super.onDestroy();

    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }
}
