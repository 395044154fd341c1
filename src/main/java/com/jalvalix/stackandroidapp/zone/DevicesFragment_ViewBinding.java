/*
 * Looks up the six views DevicesFragment annotates and stores them in its fields, then clears
 * those fields on unbind so the fragment no longer refers to the old view tree. Binding and
 * unbinding go through one object, which keeps the target between the two calls.
 */
package com.jalvalix.stackandroidapp.zone;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class DevicesFragment_ViewBinding<T extends DevicesFragment> implements Unbinder {
	 protected T target;

	 public DevicesFragment_ViewBinding(T target, Finder finder, Object source) {
		  this.target = target;

		  // Each required lookup fails when its id is missing from the source, and the quoted
		  // field name goes into the error message.
		  target.zoneDevicesInfo = finder.findRequiredView(source, R.id.zone_devices_info, "field 'zoneDevicesInfo'");
		  target.zoneInfoConnected = finder.findRequiredViewAsType(source, R.id.zone_devices_info_connected, "field 'zoneInfoConnected'", TextView.class);
		  target.zoneInfoConnectedSelected = finder.findRequiredViewAsType(source, R.id.zone_devices_info_connected_selected, "field 'zoneInfoConnectedSelected'", TextView.class);
		  target.devicesList = finder.findRequiredViewAsType(source, R.id.zone_devices_list, "field 'devicesList'", RecyclerView.class);
		  target.content = finder.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
		  target.instructions = finder.findRequiredViewAsType(source, R.id.devices_instructions, "field 'instructions'", TextView.class);
	 }

	 @Override
	 public void unbind() {
		  T target = this.target;
		  // A second unbind throws, because the first one nulls target at its end.
		  if (target == null) throw new IllegalStateException("Bindings already cleared.");

		  target.zoneDevicesInfo = null;
		  target.zoneInfoConnected = null;
		  target.zoneInfoConnectedSelected = null;
		  target.devicesList = null;
		  target.content = null;
		  target.instructions = null;

		  this.target = null;
	 }
}
