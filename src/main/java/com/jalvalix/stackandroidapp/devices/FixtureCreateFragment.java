/*
 * Lets the user pick devices and groups in a zone and create a new Hub from them through
 * JalvaLixManager. The RecyclerView adapter is filled from the inherited bulb and fixture lists
 * and refreshed when they reload, and tapping an item strobes it. The create button checks the
 * selection and calls the static createFixture, which first deletes any selected Hubs and then
 * creates the new one from all the collected device ids.
 */
package com.jalvalix.stackandroidapp.devices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Strobe;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.ErrorManager;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.FixturesAdapter;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.RxAdapters;
import com.jalvalix.stackandroidapp.ZoneBulbsFragment;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import rx.Observable;
import rx.Subscriber;

public class FixtureCreateFragment extends ZoneBulbsFragment<FixtureCreateFragment.FixtureCreateListener> implements FixturesAdapter.OnFixtureSelectedListener {

  @BindView(R.id.fixture_device_fragment) RecyclerView devicesList;
  private ZoneDevicesAdapter adapter;
  private Site2 site;

  public static FixtureCreateFragment newInstance(Site2 site, Light2 zone, ArrayList<Hub> fixtures, ArrayList<Fixture> bulbs) {
    final FixtureCreateFragment fragment = new FixtureCreateFragment();
    // newArguments must leave a non-null arguments bundle, since the site is added to that bundle
    // right after.
    newArguments(fragment, zone, bulbs, fixtures);
    fragment.getArguments().putParcelable("extra_site", site);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fails fast when the fragment was built without newInstance and so lacks the site.
    Assert.assertTrue(getArguments().containsKey("extra_site"));
    site = getArguments().getParcelable("extra_site");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fixture_create_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    /* Initialize the RecyclerView to display all of the Devices and Groups in the Zone. */
    adapter = new ZoneDevicesAdapter(this);
    // Seeded from the lists the parent fragment already holds; onBulbsLoaded and onFixturesLoaded
    // replace them when fresh data arrives.
    adapter.setFixtures(bulbs);
    adapter.setGroups(fixtures);

    UiUtils.setupDeviceGrid(devicesList);
    devicesList.setAdapter(adapter);
  }

  @Override protected void onBulbsLoaded(List<Fixture> bulbs) {
    adapter.setFixtures(bulbs);
  }

  @Override protected void onFixturesLoaded(List<Hub> fixtures) {
    adapter.setGroups(fixtures);
  }

  @OnClick(R.id.fixture_create_create_button)
  public void onCreateClick() {
    final List<Object> selected = adapter.getSelectedItems();
    // Zero or one selected item cannot form a new group, so it falls to the error dialog below;
    // two or more items proceed.
    if (selected.size() > 1) {
      for (Object o : selected) {
        // One Hub anywhere in the selection is enough to require confirmation, because
        // createFixture deletes selected Hubs before creating the new one.
        if (o instanceof Hub) {
          /* This selection is attempting to create a group of a group (e.g. group + bulbs) so show the warning dialog
           * to confirm the user selection */
          new ConfirmDialogBuilder(getContext())
            .withMessage(R.string.fixture_create_existing_group_m)
            .withPositiveText(R.string.dialog_ok)
            .withNegativeText(R.string.dialog_cancel)
            .withPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  buildListeners();
                }
            })
            .build()
            .show();
          // Returns after showing the dialog so creation only happens once, from its positive
          // button.
          return;
        }
      }

      /* Only selections without any groups in them can get to this stage */
      buildListeners();
    } else {
      /* Show an error dialog for either no selection or a single selection */
      new ConfirmDialogBuilder(getContext())
        .withMessage(R.string.fixture_create_min_selection_m)
        .build()
        .show();
    }
  }

  private void buildListeners() {
    // Reads the selection again at call time and passes no callback, so the outcome shows only
    // through the dialog and error reporting.
    createFixture(getContext(), zone, adapter.getSelectedItems(), null);
  }

  public static void createFixture(Context context, final Light2 light, List<Object> selected,
                                   final FixtureCreateCallback createCallback) {
    final List<String> deviceIds = new LinkedList<>();
    final List<Observable<?>> deleteObservables = new LinkedList<>();
    // Any item that is not a Fixture is cast to Hub; a Hub adds all its device ids plus a deferred
    // delete request. Example: bulb A plus a Hub holding B and C yields ids [A, B, C] and one
    // delete.
    for (Object item : selected) {
      if (item instanceof Fixture) {
        deviceIds.add(((Fixture) item).getId());
      } else {
        final Hub hub = (Hub) item;
        deviceIds.addAll(hub.getDeviceIds());
        deleteObservables.add(RxAdapters.toObservable(new RxAdapters.CallbackSource<Void>() {
          @Override
          public void subscribe(Callback<Void> callback) {
            JalvaLixManager.delete(hub, callback);
          }
        }));
      }
    }

    // Not cancelable, so the user waits until one of the success or failure branches below
    // dismisses it.
    final ProgressDialog dialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
    dialog.setMessage(context.getString(R.string.fixture_create_loading_m));
    dialog.setCancelable(false);
    dialog.show();

    // With no Hubs selected, the merged observable completes at once and creation starts
    // immediately; otherwise creation runs after every delete completes.
    Observable.merge(deleteObservables).subscribe(new Subscriber<Object>() {
      @Override
      public void onNext(Object o) {
        /* Do nothing */
      }

      @Override
      public void onCompleted() {
        // The new Hub is requested with the device ids collected above, including those taken from
        // the deleted Hubs.
        JalvaLixManager.createFixture(light, deviceIds, new FailureReportingCallback(R.string.error_create_fixture_s) {
          @Override
          public void onSuccess(Object data) {
            onCreated((Hub) data);
          }

          public void onCreated(Hub group) {
            dialog.dismiss();

            if (createCallback != null) {
              createCallback.onCreateSuccess();
            }
          }

          @Override
          public void onFailure(ApiError apiError) {
            super.onFailure(apiError);
            dialog.dismiss();

            if (createCallback != null) {
              createCallback.onCreateFailure();
            }
          }
        });
      }

      @Override
      public void onError(Throwable e) {
        final ApiError apiError = ApiError.from(e);
        final ErrorManager.ErrorEvent error = new ErrorManager.ErrorEvent(R.string.error_assign_devices_s, apiError, false);
        ErrorManager.getInstance().report(error);
        dialog.dismiss();

        if (createCallback != null) {
          createCallback.onCreateFailure();
        }
      }
    });
  }

  @OnClick(R.id.fixture_create_done_button)
  public void onDoneClick() {
    listener.onDone2();
  }

  @Override
  public void onFixtureSelected(Object item) {
    // Strobes only the tapped item; success needs no action, and failures go through the reporting
    // callback.
    final Strobe.Builder builder = new Strobe.Builder(true, Strobe.Selection.SELECTED);
    if (item instanceof Fixture) builder.setBulbs(Collections.singletonList((Fixture) item));
    else builder.setFixtures(Collections.singletonList((Hub) item));
    JalvaLixManager.strobe(builder.build(), new FailureReportingCallback(R.string.error_flash_light_s) {
      @Override
      public void onSuccess(Object data) {
        /* Do nothing */
      }
    });
  }



  /**
   * Optional outcome hooks for createFixture callers, called with success or failure after the
   * progress dialog is dismissed.
   */
  public interface FixtureCreateCallback {
    void onCreateSuccess();
    void onCreateFailure();
  }

  /**
   * Implemented by the hosting activity; onDone2 fires from the done button.
   */
  public interface FixtureCreateListener {
    void onDone2();
  }
  
}
