/*
 * Binds the temperature screen's views onto NestTemperatureFragment fields through a ButterKnife
 * Finder, then releases them again. The constructor looks up each required view by id, wires the
 * thermostat view's click to the fragment and fills two view lists. unbind() must run once, after
 * binding, to clear everything the constructor set.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.view.InfoItemView;

public class NestTemperatureFragment_ViewBinding<T extends NestTemperatureFragment> implements Unbinder {
    protected T target;
    /**
     * Kept so unbind() can remove the click listener from the same view it was set on.
     */
    private View thermostatClickView;

    public NestTemperatureFragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;
        target.variationView = finder.findRequiredViewAsType(source, R.id.integrations_nest_variation, "field 'variationView'", InfoItemView.class);
        target.temperatureLabelsView = finder.findRequiredView(source, R.id.integrations_nest_temperature, "field 'temperatureLabelsView'");
        // The thermostat view is fetched once and used both as the thermostatView field and as the
        // click target.
        View view = finder.findRequiredView(source, R.id.integrations_nest_thermostat, "field 'thermostatView' and method 'onThermostatClick'");
        target.thermostatView = finder.castView(view, R.id.integrations_nest_thermostat, "field 'thermostatView'", InfoItemView.class);
        thermostatClickView = view;
        // DebouncingOnClickListener filters rapid repeat clicks before doClick forwards to
        // onThermostatClick().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onThermostatClick();
            }
        });
        target.temperatureList = finder.findRequiredViewAsType(source, R.id.integrations_nest_temperature_list, "field 'temperatureList'", RecyclerView.class);
        // Each list reuses views that are already bound to single fields. thermostatSelectViews
        // groups the thermostat row with its divider, and toggleViews groups the temperature
        // labels with the temperature list.
        target.thermostatSelectViews = Utils.listOf(new View[]{finder.findRequiredView(source, R.id.integrations_nest_thermostat, "field 'thermostatSelectViews'"), finder.findRequiredView(source, R.id.integrations_nest_thermostat_divider, "field 'thermostatSelectViews'")});
        target.toggleViews = Utils.listOf(new View[]{finder.findRequiredView(source, R.id.integrations_nest_temperature, "field 'toggleViews'"), finder.findRequiredView(source, R.id.integrations_nest_temperature_list, "field 'toggleViews'")});
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is set to null at the end of unbind(), so a second call fails here instead of
        // touching the fragment.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.variationView = null;
        target.temperatureLabelsView = null;
        target.thermostatView = null;
        target.temperatureList = null;
        target.thermostatSelectViews = null;
        target.toggleViews = null;
        this.thermostatClickView.setOnClickListener(null);
        this.thermostatClickView = null;
        this.target = null;
    }
}
