/*
 * Edits one existing user permission for a site, building on PermissionFragment's shared form
 * state such as userType, emailText, selectedZoneIds, permissions and isAdmin. onCreate seeds that
 * form from the User passed in the arguments; submit sends a User.UserUpdate and deletion removes
 * the permission, each reporting to the host through onPermissionSaved. Both paths guard against
 * leaving the site without an admin: locally by counting admins in permissions, and on delete also
 * through the last_admin error code.
 */
package com.jalvalix.stackandroidapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.ArrayList;

import junit.framework.Assert;

public class EditPermissionFragment extends PermissionFragment<AddPermissionListener> {

    @BindView(R.id.settings_permission_delete)
    TextView deleteText;

    /**
     * The permission as loaded; kept unchanged so edits can be compared against it and so update
     * and delete target it.
     */
    private User permission;

    /**
     * putArguments stores the shared arguments; the permission goes in under extra_permission,
     * which onCreate asserts.
     */
    public static EditPermissionFragment newInstance(Site2 site, ArrayList<Light2> lights, User permission,
                                                     ArrayList<User> permissions, boolean isAdmin) {
        EditPermissionFragment fragment = new EditPermissionFragment();
        putArguments(fragment, site, lights, permissions, isAdmin);
        fragment.getArguments().putParcelable("extra_permission", permission);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Assert.assertTrue(getArguments().containsKey("extra_permission"));
        permission = getArguments().getParcelable("extra_permission");

        // Seeds the inherited form fields from the stored permission so the form opens showing its
        // current values.
        userType = permission.getAccessLevel();
        emailText = permission.getEmail();
        selectedZoneIds = permission.getZoneIds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_permission_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Names the site in the delete row's label.
        deleteText.setText(getString(R.string.settings_permission_delete_format, site.getName()));

        // Only admins may change the email.
        if (!isAdmin) {
            emailEdit.setEnabled(false);
        }
    }

    @Override
    boolean onAddZone() {
        // True when any of email, access level or zone ids differs from the loaded permission.
        // Example: changing only the access level from ADMIN to USER makes the second test true.
        return !permission.getEmail().equals(emailText)
                || permission.getAccessLevel() != userType
                || !permission.getZoneIds().equals(selectedZoneIds);
    }

    @OnClick(R.id.settings_permission_delete)
    public void onDeletePermissionClick() {
        // Deleting an admin while refreshViews reports at most one admin is refused before asking,
        // by showing the last-admin alert instead of the confirm dialog. Example: one ADMIN and
        // two USERs give adminCount 1, so deleting that admin is refused.
        boolean isLastAdminDelete = refreshViews() && permission.getAccessLevel() == User.AccessLevel.ADMIN;

        if (isLastAdminDelete) {
            save();
        } else {
            new ConfirmDialogBuilder(getContext())
                    .withMessage(R.string.settings_permission_delete_confirmation)
                    .withPositiveText(R.string.dialog_yes)
                    .withNegativeText(R.string.dialog_cancel)
                    .withPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deletePermission();
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Only displays the last-admin message; it sends no request.
     */
    private void save() {
        new ConfirmDialogBuilder(getContext())
                .withMessage(R.string.alert_permission_last_admin_delete_m)
                .build()
                .show();
    }

    // True when the permission list holds at most one admin.
    private boolean refreshViews() {
        int adminCount = 0;
        for (User other : permissions) {
            if (other.getAccessLevel() == User.AccessLevel.ADMIN) {
                adminCount++;
            }
        }

        return adminCount <= 1;
    }

    @Override
    protected boolean emailAlreadyUsed() {
        // An unchanged email never counts as already used; only a changed email goes through the
        // superclass check.
        return !permission.getEmail().equals(emailText) && super.emailAlreadyUsed();
    }

    private void deletePermission() {
        // The keyboard is hidden and the host made busy before the request; both success and
        // failure clear the busy state.
        UiUtils.hideKeyboard(emailEdit);
        listener.setBusy(true);

        JalvaLixManager.delete(permission, new FailureReportingCallback(R.string.error_delete_permission_s) {
            @Override
            public void onSuccess(Object o) {
                onDeleted((Void) o);
            }

            public void onDeleted(Void output) {
                listener.setBusy(false);
                listener.onPermissionSaved(permission);
            }

            @Override
            public void onFailure(ApiError error) {
                listener.setBusy(false);

                // The request can still be refused with last_admin even when the local count
                // allowed it; this shows the same alert as the local check.
                boolean isLastAdminDelete = "last_admin".equals(error.getCode());

                if (isLastAdminDelete) {
                    EditPermissionFragment.this.save();
                } else {
                    super.onFailure(error);
                }
            }
        });
    }

    @Override
    protected void submit() {
        // Blocks demoting an admin to USER while at most one admin exists. Example: the only ADMIN
        // edited to USER shows the alert and sends nothing; the same edit with two admins
        // proceeds.
        boolean isLastAdminToUser = refreshViews() && permission.getAccessLevel() == User.AccessLevel.ADMIN
                && userType == User.AccessLevel.USER;

        if (isLastAdminToUser) {
            new ConfirmDialogBuilder(getContext())
                    .withMessage(R.string.alert_permission_last_admin_to_user_m)
                    .build()
                    .show();
        } else {
            UiUtils.hideKeyboard(emailEdit);
            User.UserUpdate update = new User.UserUpdate.UserUpdateBuilder()
                    .setEmail(emailText)
                    .setAccessLevel(userType)
                    .setZoneIds(selectedZoneIds)
                    .build();

            // setLoading(true) is undone in both onUpdated and onFailure.
            setLoading(true);

            JalvaLixManager.update(permission, update, new FailureReportingCallback(R.string.error_edit_permission_s) {
                @Override
                public void onSuccess(Object o) {
                    onUpdated((User) o);
                }

                public void onUpdated(User output) {
                    // Passes the User returned by the update, not the original permission, so the
                    // host receives the saved values.
                    listener.onPermissionSaved(output);
                    EditPermissionFragment.this.setLoading(false);
                }

                @Override
                public void onFailure(ApiError error) {
                    super.onFailure(error);
                    EditPermissionFragment.this.setLoading(false);
                }
            });
        }
    }
}
