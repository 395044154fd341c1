/*
 * Shows the hub setup success screen and, when its next button is tapped, tells the host listener
 * to continue. The click reaches onHubSetupComplete through HubSuccessFragment_ViewBinding.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class HubSuccessFragment extends ListenerFragment<HubSuccessFragment.SetupCompleteListener> {

    /**
     * The host implements this to move on from the success screen.
     */
    interface SetupCompleteListener {
        void onContinue2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hub_setup_success, container, false);
    }

    @OnClick(R.id.hub_setup_next)
    public void onHubSetupComplete() {
        // listener is inherited from ListenerFragment and is called on every tap.
        listener.onContinue2();
    }
}
