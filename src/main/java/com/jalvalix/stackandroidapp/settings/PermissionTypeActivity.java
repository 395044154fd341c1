/*
 * Lets the user pick between the USER and ADMIN access levels and hands the choice back to the
 * caller. The current level must arrive as the "extra_user_type" extra and is shown by marking its
 * group as activated. A tap on either group returns that level under the same extra key with
 * RESULT_OK and closes the screen.
 */
package com.jalvalix.stackandroidapp.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.R;

import junit.framework.Assert;

public class PermissionTypeActivity extends CustomToolbarActivity {

    @BindView(R.id.settings_permissions_user_group)
    View userView;
    @BindView(R.id.settings_permissions_admin_group)
    View adminView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.settings_permission_type_activity);
        ButterKnife.bind(this);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must always pass the current level. The assertion fails fast if the extra is
        // missing.
        Assert.assertTrue(getIntent().hasExtra("extra_user_type"));
        User.AccessLevel currUserType =
                (User.AccessLevel) getIntent().getSerializableExtra("extra_user_type");
        // Any value other than ADMIN, including null, highlights the user group.
        if (currUserType == User.AccessLevel.ADMIN) {
            adminView.setActivated(true);
        } else {
            userView.setActivated(true);
        }
    }

    @OnClick(R.id.settings_permissions_user_group)
    public void onUserClick() {
        returnUserType(User.AccessLevel.USER);
    }

    @OnClick(R.id.settings_permissions_admin_group)
    public void onAdminClick() {
        returnUserType(User.AccessLevel.ADMIN);
    }

    /**
     * The result uses the same key as the input, so the caller reads it the way it wrote it.
     * finish() closes the screen right after the result is set.
     */
    private void returnUserType(User.AccessLevel type) {
        Intent i = new Intent();
        i.putExtra("extra_user_type", type);
        setResult(RESULT_OK, i);
        finish();
    }
}
