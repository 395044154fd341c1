/*
 * Shows the hub updating screen and, when its next button is tapped, tells the host listener that
 * the update is complete. The click reaches onHubUpdateNext through
 * HubUpdatingFragment_ViewBinding.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class HubUpdatingFragment extends ListenerFragment<HubUpdatingFragment.UpdateListener> {

    /**
     * The host implements this to move on from the updating screen.
     */
    interface UpdateListener {
        void onUpdateComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hub_setup_updating, container, false);
    }

    @OnClick(R.id.hub_update_next)
    public void onHubUpdateNext() {
        // listener is inherited from ListenerFragment and is called on every tap.
        listener.onUpdateComplete();
    }
}
