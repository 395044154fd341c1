/*
 * The last screen of the fixture flow: it inflates the done layout and forwards a tap on its
 * button to the host's DoneListener.onDone.
 */
package com.jalvalix.stackandroidapp.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class FixtureDoneFragment extends ListenerFragment<FixtureDoneFragment.DoneListener> {

    interface DoneListener {
        void onDone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fixture_done_fragment, container, false);
    }

    /**
     * Called through the generated binding, which sits in the same package, so the method can stay
     * package-private.
     */
    @OnClick(R.id.fixture_done_button)
    void onDoneClick() {
        listener.onDone();
    }

}
