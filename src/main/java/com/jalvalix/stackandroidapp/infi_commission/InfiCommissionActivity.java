/*
 * Runs a two-step commissioning flow in a single activity. It shows the setup fragment first. When
 * that fragment reports the mesh, mac, netkey and managerIp strings, the activity shows a
 * commission fragment built from them. Back presses over a back-stack entry ask for confirmation
 * first, and the commission fragment's exit callback closes the activity.
 */
package com.jalvalix.stackandroidapp.infi_commission;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.R;

public class InfiCommissionActivity extends CustomToolbarActivity implements InfiCommissionFragment.InfiCommissionFragmentCallbacks, InfiSetupFragment.InfiSetupFragmentCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infi_commission_activity);
        ButterKnife.bind(this);

        setupToolbar();

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // current fragment and adding setup again would duplicate it.
        if (savedInstanceState == null) {
            showFragment(new InfiSetupFragment(), null, false);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Any back-stack entry means a screen sits above the first one, and leaving it discards
        // what was entered, so the user must confirm first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
             new ConfirmDialogBuilder(this)
                    .withMessage("Are you sure you want to return to the setup screen? All current info will be lost")
                    .withPositiveText(R.string.dialog_yes)
                    .withNegativeText(R.string.dialog_no)
                    .withPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calls the superclass handler directly, because calling this class's
                            // onBackPressed would just show the dialog again.
                            InfiCommissionActivity.super.onBackPressed();
                        }
                    }).build().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBeginCommission(final String mesh, final String mac, final String netkey, final String managerIp) {
        showFragment(InfiCommissionFragment.newInstance(mesh, mac, netkey, managerIp), null, true);
    }

    @Override
    public void onExitConfirmed() {
        finish();
    }
}
