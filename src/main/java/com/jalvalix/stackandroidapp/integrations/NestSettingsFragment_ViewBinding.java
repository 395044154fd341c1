/*
 * Wires a NestSettingsFragment to its layout. It fills the switch and delete-button fields and
 * routes clicks on the delete and variation views to onDeleteNest and onRoomTempVariationClick.
 * unbind reverses all of this and may run only once per binding.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.InfoItemView;

public class NestSettingsFragment_ViewBinding<T extends NestSettingsFragment> implements Unbinder {
	protected T target;

	/**
	 * Kept so that unbind can detach the click listeners.
	 */
	private View deleteView;
	private View variationView;

	public NestSettingsFragment_ViewBinding(T target, Finder finder, Object source) {
		this.target = target;

		View view;
		target.homeAwayView = finder.findRequiredViewAsType(source, R.id.integrations_nest_home_away, "field 'homeAwayView'", InfoItemView.class);
		target.protectView = finder.findRequiredViewAsType(source, R.id.integrations_nest_protect, "field 'protectView'", InfoItemView.class);
		// The delete view serves both as the deleteButton field and as the click source for
		// onDeleteNest.
		view = finder.findRequiredView(source, R.id.integrations_nest_delete, "field 'deleteButton' and method 'onDeleteNest'");
		target.deleteButton = finder.castView(view, R.id.integrations_nest_delete, "field 'deleteButton'", TextView.class);
		deleteView = view;
		// ButterKnife's debouncing listener passes each accepted click to doClick, which calls the
		// fragment's handler.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onDeleteNest();
			}
		});
		// The variation view gets no field on the fragment; it is only used as a click source.
		view = finder.findRequiredView(source, R.id.integrations_nest_variation, "method 'onRoomTempVariationClick'");
		variationView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onRoomTempVariationClick();
			}
		});
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind finds target null and throws, because the first call clears it at the
		// end.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.homeAwayView = null;
		target.protectView = null;
		target.deleteButton = null;

		// Listeners are removed as well as references, so a view that outlives the binding no
		// longer calls into the fragment.
		deleteView.setOnClickListener(null);
		deleteView = null;
		variationView.setOnClickListener(null);
		variationView = null;

		this.target = null;
	}
}
