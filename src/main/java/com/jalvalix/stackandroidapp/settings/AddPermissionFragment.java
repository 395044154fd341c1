/*
 * Lets a user grant a person access to a site by email, as a plain user limited to chosen zones or
 * as an admin. New instances carry the site, lights, users and the current user's admin flag as
 * arguments. onCreate defaults the level to USER and seeds the zone selection from zones. submit
 * shows a loading state until the server replies, then discards pending changes on success or lets
 * the base callback report the error.
 */
package com.jalvalix.stackandroidapp.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;

import java.util.ArrayList;

public class AddPermissionFragment extends PermissionFragment<PermissionFragment.PermissionListener> {

    public static AddPermissionFragment newInstance(Site2 site, ArrayList<Light2> lights, ArrayList<User> users, boolean currentUserIsAdmin) {
        AddPermissionFragment fragment = new AddPermissionFragment();
        putArguments(fragment, site, lights, users, currentUserIsAdmin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the zone selection with the ids extracted from zones, before the user changes
        // anything.
        selectedZoneIds = extractIds(zones);
        // New permissions start at plain user level; submit branches on this value.
        userType = User.AccessLevel.USER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_permission_add_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focuses the email field, since nothing else can proceed until it is filled.
        emailEdit.requestFocus();
    }

    @Override
    boolean onAddZone() {
        // Zones may be added only after an email has been typed; an empty field returns false.
        return !TextUtils.isEmpty(emailEdit.getText());
    }

    @Override
    protected void submit() {
        setLoading(true);
        FailureReportingCallback<User> apiCallback = new FailureReportingCallback<User>(R.string.error_add_permission_s) {
            @Override
            public void onSuccess(User user) {
                listener.discardChanges();
                AddPermissionFragment.this.setLoading(false);
            }

            @Override
            public void onFailure(ApiError apiError) {
                super.onFailure(apiError);
                AddPermissionFragment.this.setLoading(false);
            }
        };

        // Only plain users send the selected zone ids; the admin request takes just the email.
        if (userType == User.AccessLevel.USER) {
            JalvaLixManager.createPermissionUser(site, emailText, selectedZoneIds, apiCallback);
        } else {
            JalvaLixManager.createPermissionAdmin(site, emailText, apiCallback);
        }
    }
}
