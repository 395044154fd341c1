/*
 * Fills a TemperateViewHolder's title, radio group and cool, neutral and warm buttons from an item
 * view, and clears them on unbind.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;

public class NestTemperatureFragment$ZoneTemperatureAdapter$TemperateViewHolder_ViewBinding<T extends NestTemperatureFragment.ZoneTemperatureAdapter.TemperateViewHolder> implements Unbinder {
	protected T target;

	public NestTemperatureFragment$ZoneTemperatureAdapter$TemperateViewHolder_ViewBinding(T target, Finder finder, Object source) {
		this.target = target;

		// findRequiredViewAsType looks up the id and checks the view type, naming the field in its
		// error when either fails.
		target.title = finder.findRequiredViewAsType(source, R.id.integrations_temperature_title, "field 'title'", TextView.class);
		target.radioGroup = finder.findRequiredViewAsType(source, R.id.integrations_nest_temperature_group, "field 'radioGroup'", RadioGroup.class);
		target.coolButton = finder.findRequiredViewAsType(source, R.id.integrations_nest_cool, "field 'coolButton'", RadioButton.class);
		target.neutralButton = finder.findRequiredViewAsType(source, R.id.integrations_nest_neutral, "field 'neutralButton'", RadioButton.class);
		target.warmButton = finder.findRequiredViewAsType(source, R.id.integrations_nest_warm, "field 'warmButton'", RadioButton.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// Guards against a second unbind; the first call nulls target after clearing the holder's
		// fields.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.title = null;
		target.radioGroup = null;
		target.coolButton = null;
		target.neutralButton = null;
		target.warmButton = null;

		this.target = null;
	}
}
