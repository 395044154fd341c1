/*
 * Shared base for screens that give a user access to a site: it collects an email, a user type and
 * a set of allowed zones, checks the email, then leaves the actual request to a subclass's submit.
 * User type and zones are picked in separate activities. Their results come back through
 * onActivityResult and are drawn by refreshViews. The current permissions list comes from the
 * arguments or saved state and is kept fresh by a listener registered next to the zones listener;
 * emailAlreadyUsed checks against it. Admin status gates both pickers.
 */
package com.jalvalix.stackandroidapp.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.User;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.DedupingErrorListener;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SiteZonesFragment;
import com.jalvalix.stackandroidapp.ZoneSelectionActivity;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.UiUtils;
import com.jalvalix.stackandroidapp.view.ItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

import net.hockeyapp.android.utils.Util;

public abstract class PermissionFragment<Listener extends PermissionFragment.PermissionListener>
        extends SiteZonesFragment<Listener> {

  abstract boolean onAddZone();

  interface PermissionListener {
    void setLoading(boolean loading);

    void discardChanges();
  }

  @BindView(R.id.settings_permissions_user_type)
  ItemView typeView;

  @BindView(R.id.settings_permissions_access)
  ItemView accessView;

  @BindViews({R.id.access_divider, R.id.settings_permissions_access})
  List<View> accessViews;

  @BindView(R.id.settings_permission_email_edit)
  protected EditText emailEdit;

  protected User.AccessLevel userType;

  protected ArrayList<User> permissions;

  protected boolean isAdmin;

  protected List<String> selectedZoneIds;

  private boolean loading;

  protected String emailText;

  /**
   * Maps the selected zones to their ids in list order; an empty list gives an empty result.
   */
  protected List<String> extractIds(ArrayList<Light2> parcelableArrayList) {
    List<String> zoneIds = new ArrayList<>();
    for (Light2 zone : parcelableArrayList) {
      zoneIds.add(zone.getId());
    }
    return zoneIds;
  }

  @Override
  protected void registerZonesListener(ListenerBundle.ListenerBundleBuilder builder) {
    super.registerZonesListener(builder);
    // permissionsListener is built in onCreate and is registered here in the same bundle as the
    // zones listener.
    builder.putPermissionsListener(site, permissionsListener);
  }

  private com.jalvalix.model.Listener<List<User>> permissionsListener;

  protected static void putArguments(Fragment fragment,
                                     Site2 site,
                                     ArrayList<Light2> zones,
                                     ArrayList<User> users,
                                     boolean isAdmin) {
    // onCreate always requires extra_is_admin, and requires extra_permissions on first creation.
    newArguments(fragment, site, zones);
    fragment.getArguments().putBoolean("extra_is_admin", isAdmin);
    fragment.getArguments().putParcelableArrayList("extra_permissions", users);
  }

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    setHasOptionsMenu(true);

    Bundle arguments = getArguments();
    Assert.assertTrue(arguments.containsKey("extra_is_admin"));
    isAdmin = arguments.getBoolean("extra_is_admin");

    // After recreation the saved list is used instead of the arguments, since the listener may
    // have replaced it after the arguments were written.
    if (savedState == null) {
      Assert.assertTrue(arguments.containsKey("extra_permissions"));
      permissions = arguments.getParcelableArrayList("extra_permissions");
    } else {
      permissions = savedState.getParcelableArrayList("extra_permissions");
    }

    permissionsListener = new DedupingErrorListener<List<User>>(R.string.error_permissions_s) {
      @Override
      public void onValueChange(List<User> value) {
        onZonesChanged(value);
      }
    };
  }

  @Override
  public void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    out.putParcelableArrayList("extra_permissions", permissions);
  }

  private void onZonesChanged(List<User> users) {
    // Holds a copy of the users, so emailAlreadyUsed checks the latest list.
    permissions = new ArrayList<>(users);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if (!loading) {
      inflater.inflate(R.menu.menu_save, menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      save();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void save() {
    // Checks stop at the first failure: an empty email, then a malformed email, then an address
    // already in permissions; only after all of them pass does the subclass submit.
    if (UiUtils.reportEmptyField(getContext(), Collections.singletonList(emailEdit))) {
      return;
    } else if (!Util.isValidEmail(emailEdit.getText().toString())) {
      DialogHelper.showEmailDialog(getContext());
      return;
    } else if (emailAlreadyUsed()) {
      return;
    }
    submit();
  }

  protected abstract void submit();

  protected boolean emailAlreadyUsed() {
    if (permissions != null) {
      String targetText = emailEdit.getText().toString();
      for (User permission : permissions) {
        // String.equals is case sensitive, so two emails that differ only in letter case are not
        // treated as the same user.
        if (permission.getEmail().equals(targetText)) {
          new ConfirmDialogBuilder(getContext())
                  .withMessage(R.string.settings_permission_exists_m)
                  .build()
                  .show();
          return true;
        }
      }
      return false;
    }
    // With no permissions list yet, it reports true, so save stops without a dialog.
    return true;
  }

  @OnClick(R.id.settings_permissions_user_type)
  public void onUserTypeClick() {
    if (isAdmin) {
      Intent intent = new Intent(getContext(), PermissionTypeActivity.class);
      // The current type goes out as extra_user_type, the same key that onActivityResult reads
      // back for request code 497.
      intent.putExtra("extra_user_type", userType);
      startActivityForResult(intent, 497);
    } else {
      DialogHelper.showFeatureUnavailableDialog(getContext());
    }
  }

  @OnClick(R.id.settings_permissions_access)
  public void onRoomAccessClick() {
    if (isAdmin) {
      // A copy of the current selection, empty when none has been chosen yet, goes to the picker;
      // the result comes back under 794.
      ArrayList<String> previous = new ArrayList<>();
      if (selectedZoneIds != null) {
        previous.addAll(selectedZoneIds);
      }
      Intent intent = new Intent(getContext(), ZoneSelectionActivity.class);
      intent.putStringArrayListExtra("extra_selected", previous);
      intent.putExtra("extra_title", getString(R.string.settings_permissions_access));
      intent.putExtra("extra_site", site);
      intent.putExtra("extra_zones", zones);
      startActivityForResult(intent, 794);
    } else {
      DialogHelper.showFeatureUnavailableDialog(getContext());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedState) {
    super.onViewCreated(view, savedState);
    emailEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the typed text so refreshViews can put it back when the view is built again; the
        // setText there fires this watcher again with the same text.
        emailText = s.toString();
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    refreshViews();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only OK results for the two request codes used above change state; everything else goes to
    // the superclass.
    if (requestCode == 497 && resultCode == Activity.RESULT_OK) {
      userType = (User.AccessLevel) data.getSerializableExtra("extra_user_type");

      refreshViews();
    } else if (requestCode == 794 && resultCode == Activity.RESULT_OK) {
      selectedZoneIds = extractIds(data.<Light2>getParcelableArrayListExtra("extra_selected"));
      refreshViews();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void refreshViews() {
    typeView.setActionText(UiUtils.getPermissionLabel(userType));

    // Admins get no zone-access row: the divider and access item are hidden for ADMIN and shown
    // for every other type, null included.
    int visibility = (userType == User.AccessLevel.ADMIN) ? View.GONE : View.VISIBLE;
    for (View v : accessViews) {
      v.setVisibility(visibility);
    }

    if (emailText != null) {
      emailEdit.setText(emailText);
    }

    // The access label is rewritten only after zones have been picked, so until then it keeps its
    // layout text.
    if (selectedZoneIds != null) {
      accessView.setActionText(UiUtils.describeRooms(zones, selectedZoneIds));
    }
  }

  @Override
  protected void onZonesLoaded(List<Light2> zones) {
    // Redrawn because the access label is described from zones, which have just changed.
    refreshViews();
  }

  protected void setLoading(boolean newState) {
    loading = newState;
    listener.setLoading(newState);
  }

  /**
   * Yes runs the same checks as the save action, so an invalid email still blocks saving; No
   * passes control to discardChanges.
   */
  public void promptSaveChanges() {
    new ConfirmDialogBuilder(getActivity())
            .withMessage(R.string.dialog_ask_save)
            .withPositiveText(R.string.dialog_yes)
            .withNegativeText(R.string.dialog_no)
            .withPositiveListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                save();
              }
            })
            .withNegativeListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                listener.discardChanges();
              }
            })
            .build()
            .show();
  }
}
