/*
 * Shows the add-zone overlay and forwards a tap on its circle to the host's AddZoneListener.
 */
package com.jalvalix.stackandroidapp.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class AddZoneFragment extends ListenerFragment<AddZoneFragment.AddZoneListener> {

    interface AddZoneListener {
        void onAddZone();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.home_add_zone_overlay, parent, false);
    }

    // Event handlers

    @OnClick(R.id.home_add_zone_overlay_circle) public void onAddZoneClick() {
        // listener is the field inherited from ListenerFragment. AddZoneFragment_ViewBinding
        // routes the click here through a listener that debounces rapid repeat taps.
        listener.onAddZone();
    }
}
