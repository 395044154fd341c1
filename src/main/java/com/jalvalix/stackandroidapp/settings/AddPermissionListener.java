/*
 * Extends PermissionListener with a busy-state toggle and a notice carrying the newly saved user.
 */
package com.jalvalix.stackandroidapp.settings;

import com.jalvalix.model.User;

interface AddPermissionListener extends PermissionFragment.PermissionListener {
    void setBusy(boolean loading);
    void onPermissionSaved(User newUser);
}
