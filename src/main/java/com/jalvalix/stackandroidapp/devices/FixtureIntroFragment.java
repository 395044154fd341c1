/*
 * Asks the user whether to set up a fixture and reports the answer to the host through
 * IntroListener. newInstance stores a forced flag in the arguments. onViewCreated uses that flag
 * to choose between two intro texts. The Yes and No buttons each call one listener method, so all
 * decisions are left to the host.
 */
package com.jalvalix.stackandroidapp.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class FixtureIntroFragment extends ListenerFragment<FixtureIntroFragment.IntroListener> {

    /**
     * Assigned by the generated view binding before onViewCreated uses it.
     */
    @BindView(R.id.fixture_intro_info) TextView introInfo;

    interface IntroListener {
        /** No was clicked */
        void onNoSelected();

        /** Yes was clicked */
        void onYesSelected();
    }


    /**
     * Create the fragment through this factory: onViewCreated reads the flag from getArguments,
     * which is null if no arguments were set.
     */
    public static FixtureIntroFragment newInstance(boolean force) {
        Bundle args = new Bundle();
        args.putBoolean("extra_is_forced", force);

        FixtureIntroFragment add = new FixtureIntroFragment();
        add.setArguments(args);

        return add;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fixture_intro_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final boolean forced = getArguments().getBoolean("extra_is_forced");

        // true shows the forced intro text and false the normal one, on the same layout that
        // FixtureCreateSelectedFragment uses.
        int labelId = forced ? R.string.fixture_intro_info_forced : R.string.fixture_intro_info;
        introInfo.setText(labelId);
    }

    @OnClick(R.id.fixture_intro_no)
    public void onNoClick() {
        listener.onNoSelected();
    }

    @OnClick(R.id.fixture_intro_yes)
    public void onYesClick() {
        listener.onYesSelected();
    }

}
