/*
 * Shows the Fixture, Device and Hub items of one zone in a grid and lets an admin move them to
 * another zone, open their settings, remove them or add more. The switch and Hub lists start from
 * the fragment arguments, or from saved state after recreation. The four listeners then replace
 * them as the model pushes new values, forwarding each list to the adapter. The site's zones are
 * kept sorted for the zone picker, and its Hub2 list is kept for the check in onAddClick.
 * onFixturesLoaded and onSwitchesLoaded dereference adapter, so they rely on values arriving only
 * after onViewCreated has built it. The host's sleep mode picks the layout and the menu, and a
 * change of mode re-attaches the fragment so both are rebuilt.
 */
package com.jalvalix.stackandroidapp.zone;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.model.Device;
import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.Hub2;
import com.jalvalix.model.Light2;
import com.jalvalix.model.Listener;
import com.jalvalix.model.ListenerBundle;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.model.Strobe;
import com.jalvalix.stackandroidapp.BulbsActivity;
import com.jalvalix.stackandroidapp.ErrorManager;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.RxAdapters;
import com.jalvalix.stackandroidapp.SelectableItemAdapter;
import com.jalvalix.stackandroidapp.SelectionDialogBuilder;
import com.jalvalix.stackandroidapp.SingleSelectionActivity;
import com.jalvalix.stackandroidapp.devices.BulbSettingsActivity;
import com.jalvalix.stackandroidapp.home.ZonePreferenceDatabase;
import com.jalvalix.stackandroidapp.util.DialogHelper;
import com.jalvalix.stackandroidapp.util.JalvaLixUtils;
import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import rx.Observable;
import rx.functions.Action1;

/**
 * The inherited listener field is used through DevicesAssignListener for the add actions, for
 * reading sleep mode and for registering sleep-mode observers.
 */
public class DevicesFragment extends BulbsActivity<DevicesFragment.DevicesAssignListener> implements DevicesAdapter.Callbacks, SleepModeListener {

	/**
	 * Request code that onActivityResult matches to recognise the result of the zone picker
	 * started by openAssignZone.
	 */
	private static final int ASSIGN_REQUEST = 777;

	private static final String EXTRA_SITE = "extra_site";
	/**
	 * The switch and Hub keys serve both the arguments bundle and the saved instance state, so
	 * onCreate reads either source with the same names.
	 */
	private static final String EXTRA_SWITCHES = "extra_switches";
	private static final String EXTRA_FIXTURES = "extra_fixtures";
	private static final String EXTRA_IS_ADMIN = "extra_is_admin";

	/**
	 * getArguments() is dereferenced right after launch, so launch must leave an arguments bundle
	 * on the fragment; onCreate later asserts the keys stored here.
	 */
	public static DevicesFragment newInstance(Site2 site, Light2 zone, ArrayList<Fixture> bulbs,
	                                          ArrayList<Device> devices, ArrayList<Hub> fixtures, boolean isAdmin) {
		DevicesFragment f = new DevicesFragment();
		launch(f, zone, bulbs);
		f.getArguments().putParcelable(EXTRA_SITE, site);
		f.getArguments().putParcelableArrayList(EXTRA_SWITCHES, devices);
		f.getArguments().putParcelableArrayList(EXTRA_FIXTURES, fixtures);
		f.getArguments().putBoolean(EXTRA_IS_ADMIN, isAdmin);
		return f;
	}

	private DevicesAdapter adapter;
	private Site2 site;
	private boolean isAdmin;
	private List<Hub2> hubs;
	/**
	 * Stays null until zonesListener first delivers, and openAssignZone and onActivityResult do
	 * nothing until then.
	 */
	private ArrayList<Light2> zones;
	/**
	 * Kept as ArrayList so onSaveInstanceState can store it as a parcelable list.
	 */
	private ArrayList<Device> switches;
	private ArrayList<Hub> fixtures;
	private Listener<List<Device>> switchesListener;
	private Listener<List<Light2>> zonesListener;
	private Listener<List<Hub>> fixturesListener;
	private Listener<List<Hub2>> hubsListener;
	/**
	 * Cached in onCreateView and compared in onSleepModeChanged, so a repeated notification with
	 * the same value does nothing.
	 */
	private boolean sleepMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		// junit Assert throws AssertionFailedError when a key is missing, so a fragment built
		// without newInstance fails here.
		Assert.assertTrue(args.containsKey(EXTRA_SITE));
		site = args.getParcelable(EXTRA_SITE);
		Assert.assertTrue(args.containsKey(EXTRA_IS_ADMIN));
		isAdmin = args.getBoolean(EXTRA_IS_ADMIN);
		// On recreation the saved lists win over the arguments, so values loaded by the listeners
		// since the first creation are not lost.
		if (savedInstanceState == null) {
			Assert.assertTrue(args.containsKey(EXTRA_SWITCHES));
			switches = args.getParcelableArrayList(EXTRA_SWITCHES);
			Assert.assertTrue(args.containsKey(EXTRA_FIXTURES));
			fixtures = args.getParcelableArrayList(EXTRA_FIXTURES);
		} else {
			switches = savedInstanceState.getParcelableArrayList(EXTRA_SWITCHES);
			fixtures = savedInstanceState.getParcelableArrayList(EXTRA_FIXTURES);
		}
		// The four listeners are only created here and are registered later in registerListeners;
		// every failure shows the same error dialog.
		hubsListener = new Listener<List<Hub2>>() {

			@Override
			public void onValueChange(List<Hub2> value) {
				// Only stored; onAddClick reads it when the add button is pressed.
				hubs = value;
			}

			@Override
			public void onFailure(ApiError error) {
				showError();
			}
		};
		zonesListener = new Listener<List<Light2>>() {

			@Override
			public void onValueChange(List<Light2> value) {
				updateBulbs(value);
			}

			@Override
			public void onFailure(ApiError error) {
				showError();
			}
		};
		switchesListener = new Listener<List<Device>>() {

			@Override
			public void onValueChange(List<Device> value) {
				onSwitchesLoaded(value);
			}

			@Override
			public void onFailure(ApiError error) {
				showError();
			}
		};
		fixturesListener = new Listener<List<Hub>>() {

			@Override
			public void onValueChange(List<Hub> value) {
				onFixturesLoaded(value);
			}

			@Override
			public void onFailure(ApiError error) {
				showError();
			}
		};
	}

	private void showError() {
		FragmentActivity activity = getActivity();
		// A failure can arrive while the fragment is detached and getActivity() is null, in which
		// case no dialog is shown.
		if (activity != null) {
			DialogHelper.showErrorDialog(activity, R.string.error_zone_devices_m);
		}
	}

	private void updateBulbs(List<Light2> value) {
		// The values are copied into a new list before sorting, so the list handed in by the model
		// is never reordered.
		zones = new ArrayList<>();
		zones.addAll(value);
		new ZonePreferenceDatabase(getContext()).sortZones(site, zones);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(EXTRA_SWITCHES, switches);
		outState.putParcelableArrayList(EXTRA_FIXTURES, fixtures);
	}

	private void onFixturesLoaded(List<Hub> value) {
		// The copy is what gets saved to state and sent to the settings screen, while the adapter
		// gets the received list.
		fixtures = new ArrayList<>(value);
		adapter.setGroups(value);
	}

	private void onSwitchesLoaded(List<Device> switches) {
		this.switches = new ArrayList<>(switches);
		adapter.setDevices(switches);
	}

	@BindView(R.id.zone_devices_list)
	RecyclerView devicesList;
	@BindView(R.id.content)
	ViewGroup content;
	@BindView(R.id.devices_instructions)
	TextView instructions;
	@BindView(R.id.zone_devices_info)
	View zoneDevicesInfo;
	@BindView(R.id.zone_devices_info_connected)
	TextView zoneInfoConnected;
	@BindView(R.id.zone_devices_info_connected_selected)
	TextView zoneInfoConnectedSelected;

	@Override
	protected void onBulbsChanged(List<Fixture> bulbs) {
		// bulbs changes reach the adapter through this override rather than through a listener
		// built in onCreate.
		adapter.setFixtures(bulbs);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// invalidateOptionsMenu in onSleepModeChanged makes this run again with the new mode.
		inflater.inflate(sleepMode ? R.menu.menu_zone_devices_sleep : R.menu.menu_zone_devices, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		// The info action is consumed here by toggling the panel; every other item is passed to
		// the superclass.
		if (item.getItemId() == R.id.action_info) {
			toggleInfo();
			flag = true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private void toggleInfo() {
		// A VISIBLE panel becomes GONE, and a GONE or INVISIBLE one becomes VISIBLE.
		int visibility = zoneDevicesInfo.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		zoneDevicesInfo.setVisibility(visibility);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before inflating, so the layout chosen here and the menu inflated later both match
		// the host's current mode.
		sleepMode = listener.isSleepMode();
		return inflater.inflate(sleepMode ? R.layout.zone_devices_fragment_sleep : R.layout.zone_devices_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		instructions.setText(isAdmin ? R.string.zone_devices_info_title : R.string.zone_devices_info_title_user);

		// The adapter is filled from the current fields, which at this point come from the
		// arguments or the saved state.
		adapter = new DevicesAdapter(this, sleepMode, isAdmin);
		adapter.setFixtures(bulbs);
		adapter.setDevices(switches);
		adapter.setGroups(fixtures);

		UiUtils.setupDeviceGrid(devicesList);
		// The cast relies on setupDeviceGrid having installed a GridLayoutManager; any other
		// manager throws ClassCastException.
		GridLayoutManager manager = (GridLayoutManager) devicesList.getLayoutManager();
		final int span = getResources().getInteger(R.integer.zone_devices_span);
		// With span 3 and 7 items, 7 % 3 is 1, so a type 0 item spans 3 columns; with 6 items
		// every item spans 1.
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// A type 0 item takes the whole row when the item count leaves one over
				return adapter.getItemViewType(position) == 0 && adapter.getItemCount() % span == 1 ? span : 1;
			}
		});
		devicesList.setAdapter(adapter);

		// The info panel is shown automatically for the first five views only
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Stored counts 0 to 4 show the panel and are bumped by one; once the count reaches 5 the
		// panel starts hidden and the count is no longer written.
		int showCount = prefs.getInt("pref_zone_devices_show_info", 0);
		boolean showInfo = showCount < 5;
		if (showInfo) {
			prefs.edit().putInt("pref_zone_devices_show_info", showCount + 1).apply();
		}
		zoneDevicesInfo.setVisibility(showInfo ? View.VISIBLE : View.GONE);

		// Animates layout changes among the children of content.
		content.setLayoutTransition(new LayoutTransition());

		updateZoneInfo();
	}

	private void updateZoneInfo() {
		// Runs on view creation and again on every zone change, always using the inherited zone's
		// current name.
		zoneInfoConnected.setText(getString(R.string.zone_devices_info_connected_format, zone.getName()));
	}

	@Override
	public void onZoneChanged(Light2 zone) {
		updateZoneInfo();
	}

	@Override
	protected void registerListeners(ListenerBundle.ListenerBundleBuilder builder) {
		super.registerListeners(builder);
		// Zones and Hub2 lists are watched per site, while switches and Hub items are watched per
		// zone.
		builder.putZonesListener(site, zonesListener)
		       .putLightSwitchesListener(zone, switchesListener)
		       .putFixturesListener(zone, fixturesListener)
		       .putHubsListener(site, hubsListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and other request codes go to the superclass.
		if (requestCode == ASSIGN_REQUEST && resultCode == Activity.RESULT_OK) {
			String selectedName = data.getStringExtra("extra_item");
			// Picking the zone already shown does nothing; otherwise the first zone with the
			// picked name receives the selection.
			boolean sameZone = zone != null && zone.getName()
			                                       .equals(selectedName);
			if (!sameZone && zones != null) {
				for (Light2 z : zones) {
					if (z.getName()
					     .equals(selectedName)) {
						setZone2(z);
						break;
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemLongClick(Object item) {
		// Long presses by non-admin users are ignored.
		if (isAdmin) {
			boolean isFixtureSelected = false;
			for (Object o : adapter.getSelectedItems()) {
				// If any Fixture or Hub is selected, no option is preselected; with only Device
				// items selected, bulb settings is preselected.
				if (o instanceof Fixture || o instanceof Hub) {
					isFixtureSelected = true;
					break;
				}
			}
			final ArrayList<Fixture> selectedBulbs = collectBulbs();
			Iterator<Fixture> iterator = selectedBulbs.iterator();
			// Drops Fixture items that are not tunable white, so the add-devices option passes
			// only tunable-white bulbs.
			while (iterator.hasNext()) {
				Fixture bulb = iterator.next();
				if (!JalvaLixUtils.isTunableWhiteBulb(bulb)) {
					iterator.remove();
				}
			}

			final ArrayList<Hub> selectedFixtures = collectFixtures();

			final String[] options = getResources().getStringArray(R.array.zone_devices_options_no_fixtures);
			SelectionDialogBuilder builder = new SelectionDialogBuilder(getContext(), options, -1,
					new SelectableItemAdapter.OnItemSelectedListener() {
						@Override
						public void onItemSelected(int position) {
							// Options are matched by their display text; any option that matches
							// none of the three strings falls through to addDevices.
							String option = options[position];
							if (option.equals(getString(R.string.zone_devices_options_assign_new_room))) {
								openAssignZone();
							} else if (option.equals(getString(R.string.zone_devices_options_bulb_settings))) {
								openBulbSettings();
							} else if (option.equals(getString(R.string.zone_devices_options_remove))) {
								setZone2(null);
							} else {
								listener.addDevices(selectedFixtures, selectedBulbs);
							}
						}
					});
			builder.withTitle(R.string.zone_devices_options_t)
			       .withSelectedItem(isFixtureSelected ? null : getString(R.string.zone_devices_options_bulb_settings))
			       .build()
			       .show();
		}
	}

	private ArrayList<Fixture> collectBulbs() {
		ArrayList<Fixture> bulbs = new ArrayList<>();
		// Items keep the order in which the adapter returns the selection.
		for (Object item : adapter.getSelectedItems()) {
			if (item instanceof Fixture) {
				bulbs.add((Fixture) item);
			}
		}
		return bulbs;
	}

	private ArrayList<Hub> collectFixtures() {
		ArrayList<Hub> fixtures = new ArrayList<>();
		for (Object item : adapter.getSelectedItems()) {
			if (item instanceof Hub) {
				fixtures.add((Hub) item);
			}
		}
		return fixtures;
	}

	private void openBulbSettings() {
		ArrayList<Fixture> bulbs = collectBulbs();
		ArrayList<Hub> fixtures = collectFixtures();
		Intent intent = new Intent(getContext(), BulbSettingsActivity.class);
		// The settings screen gets both the selected items and the full bulb and Hub lists, plus
		// the current zone.
		intent.putParcelableArrayListExtra("extra_selected_bulbs", bulbs)
		      .putParcelableArrayListExtra("extra_selected_fixtures", fixtures)
		      .putParcelableArrayListExtra("extra_bulbs", this.bulbs)
		      .putParcelableArrayListExtra("extra_fixtures", this.fixtures)
		      .putExtra("extra_zone", zone);
		startActivity(intent);
	}

	private void openAssignZone() {
		if (zones != null) {
			Intent intent = new Intent(getContext(), SingleSelectionActivity.class);
			ArrayList<String> names = new ArrayList<>(zones.size());
			// Stays -1 when the current zone is not in zones, so the picker starts with nothing
			// chosen.
			int which = -1;
			for (int i = 0; i < zones.size(); ++i) {
				Light2 z = zones.get(i);
				names.add(z.getName());
				if (zone.equals(z)) {
					which = i;
				}
			}
			intent.putExtra("extra_title", getString(R.string.zone_devices_options_assign_new_room))
			      .putStringArrayListExtra("extra_selection", names)
			      .putExtra("extra_which", which);
			// The picker returns a name, not an index, and onActivityResult maps it back through
			// zones.
			startActivityForResult(intent, ASSIGN_REQUEST);
		}
	}

	/**
	 * A null zone removes the selected items from their zone; the three item groups are sent
	 * independently, and empty groups make no call.
	 */
	private void setZone2(final Light2 zone) {
		List<Object> selected = adapter.getSelectedItems();

		List<Fixture> bulbs = filterBulbs(selected);
		if (!bulbs.isEmpty()) {
			JalvaLixManager.assignBulbs(bulbs, zone,
					new FailureReportingCallback<Void>(R.string.error_assign_devices_s) {
						@Override
						public void onSuccess(Void result) {

						}
					});
		}

		List<Device> switches = filterSwitches(selected);
		if (!switches.isEmpty()) {
			assignSwitches(switches, zone);
		}

		List<Hub> fixtures = filterFixtures(selected);
		if (!fixtures.isEmpty()) {
			assignFixtures(zone, fixtures);
		}
	}

	private void assignSwitches(List<Device> devices, final Light2 zone) {
		List<Observable<Device>> list = new LinkedList<>();

		// A null zone yields a null zones list in the update.
		final List<Light2> l = zone == null ? null : Collections.singletonList(zone);
		// One update object is shared by every switch in the batch.
		final Device.DeviceUpdate update = new Device.DeviceUpdate.Builder().setZones(l).build();
		for (final Device device : devices) {
			list.add(RxAdapters.toObservable(new RxAdapters.CallbackSource<Device>() {
				@Override
				public void subscribe(Callback<Device> callback) {
					JalvaLixManager.update(device, update, callback);
				}
			}));
		}
		// merge subscribes to every update at once and ignores each result; an error ends the
		// merged stream, so only the first failure is reported.
		Observable.merge(list)
		      .subscribe(new Action1<Object>() {
			      @Override
			      public void call(Object o) {
			      }
		      }, new Action1<Throwable>() {
			      @Override
			      public void call(Throwable e) {
				      ApiError error = ApiError.from(e);
				      ErrorManager.ErrorEvent event = new ErrorManager.ErrorEvent(R.string.error_assign_devices_s, error, false);
				      ErrorManager.getInstance()
				                  .report(event);
			      }
		      });
	}

	private void assignFixtures(final Light2 zone, List<Hub> fixtures) {
		List<Observable<?>> list = new LinkedList<>();
		for (final Hub fixture : fixtures) {
			// With a null zone each Hub is deleted; otherwise it is updated to point at the new
			// zone.
			list.add(zone == null ? RxAdapters.toObservable(new RxAdapters.CallbackSource<Void>() {
				                                      @Override
				                                      public void subscribe(Callback<Void> callback) {
					                                      JalvaLixManager.delete(fixture, callback);
				                                      }
			                                      }) :
					RxAdapters.toObservable(new RxAdapters.CallbackSource<Hub>() {
						                          @Override
						                          public void subscribe(Callback<Hub> callback) {
							                          // The update is built inside subscribe, so it is
							                          // only created once the merged stream subscribes.
							                          Hub.HubUpdate update = new Hub.HubUpdate.HubUpdateBuilder().setZone(zone)
							                                                                                     .build();
							                          JalvaLixManager.update(fixture, update, callback);
						                          }
					                          }));
		}
		Observable.merge(list)
		      .subscribe(new Action1<Object>() {
			      @Override
			      public void call(Object o) {
			      }
		      }, new Action1<Throwable>() {
			      @Override
			      public void call(Throwable e) {
				      ApiError error = ApiError.from(e);
				      ErrorManager.ErrorEvent event = new ErrorManager.ErrorEvent(R.string.error_assign_devices_s, error, false);
				      ErrorManager.getInstance()
				                  .report(event);
			      }
		      });
	}

	/**
	 * The three filters return new lists in selection order and leave the input list unchanged.
	 */
	private List<Hub> filterFixtures(List<Object> selected) {
		LinkedList<Hub> fixtures = new LinkedList<>();
		for (Object o : selected) {
			if (o instanceof Hub) {
				fixtures.add((Hub) o);
			}
		}
		return fixtures;
	}

	private List<Fixture> filterBulbs(List<Object> selected) {
		LinkedList<Fixture> bulbs = new LinkedList<>();
		for (Object o : selected) {
			if (o instanceof Fixture) {
				bulbs.add((Fixture) o);
			}
		}
		return bulbs;
	}

	private List<Device> filterSwitches(List<Object> selected) {
		LinkedList<Device> devices = new LinkedList<>();
		for (Object o : selected) {
			if (o instanceof Device) {
				devices.add((Device) o);
			}
		}
		return devices;
	}

	@Override
	public void onFixtureSelected(Object item) {
		// Device items are not strobed; any item that is neither a Device nor a Fixture is cast to
		// Hub, so another type throws ClassCastException.
		if (!(item instanceof Device)) {
			Strobe.Builder strobeBuilder = new Strobe.Builder(true, Strobe.Selection.SELECTED);
			if (item instanceof Fixture) {
				strobeBuilder.setBulbs(Collections.singletonList((Fixture) item));
			} else {
				strobeBuilder.setFixtures(Collections.singletonList((Hub) item));
			}
			JalvaLixManager.strobe(strobeBuilder.build(),
					new FailureReportingCallback<Void>(R.string.error_flash_light_s) {
						@Override
						public void onSuccess(Void result) {

						}
					});
		}
	}

	@Override
	public void onAddClick() {
		// When this check fails, the dialog is skipped and the host is asked to add lights
		// directly.
		boolean canAdd = JalvaLixUtils.allControllersSupport(hubs,
				JalvaLixUtils.VERSION_1_1_0);
		if (canAdd) {
			int tunableWhiteCount = JalvaLixUtils.countTunableWhiteBulbs(bulbs);
			// A count of 1 is not above 1, so with one tunable-white bulb the list without that
			// option is used.
			boolean isTunableWhite = tunableWhiteCount > 1;
			Resources resources = getContext().getResources();
			final String[] addOptions = resources.getStringArray(
					isTunableWhite ? R.array.devices_add_options : R.array.devices_add_options_no_a19);
			SelectionDialogBuilder builder = new SelectionDialogBuilder(getContext(), addOptions, -1,
					new SelectableItemAdapter.OnItemSelectedListener() {
						@Override
						public void onItemSelected(int position) {
							if (addOptions[position].equals(getString(R.string.devices_add_lights))) {
								listener.addLights();
							} else if (addOptions[position].equals(getString(R.string.devices_add_switches))) {
								listener.addSwitches();
							} else {
								// The remaining option passes null lists, unlike the long-press
								// path, which passes the selection.
								listener.addDevices(null, null);
							}
						}
					});
			builder.withTitle(R.string.devices_add_options_t)
			       .build()
			       .show();
		} else {
			listener.addLights();
		}
	}

	@Override
	public void onSleepModeChanged(boolean sleepMode) {
		if (this.sleepMode != sleepMode) {
			this.sleepMode = sleepMode;
			// Rebuilds the menu so onCreateOptionsMenu inflates the variant for the new mode.
			getActivity().invalidateOptionsMenu();
			adapter.setHighlighted(sleepMode);
			// Detach and re-attach so the view is inflated again with the matching layout
			getFragmentManager().beginTransaction()
			   .detach(this)
			   .attach(this)
			   .commit();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration in onStart is paired with removal in onStop, so the host notifies the
		// fragment only while it is started.
		listener.addSleepModeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		listener.removeSleepModeListener(this);
	}

	/**
	 * Actions the host performs for this fragment; sleep-mode access comes from SleepModeHost.
	 */
	interface DevicesAssignListener extends SleepModeHost {

		void addLights();

		void addSwitches();

		void addDevices(ArrayList<Hub> fixtures, ArrayList<Fixture> bulbs);
	}
}
