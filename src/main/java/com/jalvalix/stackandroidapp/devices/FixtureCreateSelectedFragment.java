/*
 * Confirms creating a fixture from items picked on an earlier step and reports the outcome to the
 * host's FixtureCreateListener. newInstance stores the zone, the selected bulbs and the selected
 * fixtures in the arguments bundle. onYesClick reads them back, joins both lists and passes them
 * with the zone to FixtureCreateFragment.createFixture. The listener's onDone2 ends the step
 * either when No is tapped or after a successful create; a failed create leaves the screen as it
 * is.
 */
package com.jalvalix.stackandroidapp.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.model.Fixture;
import com.jalvalix.model.Hub;
import com.jalvalix.model.Light2;
import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FixtureCreateSelectedFragment extends ListenerFragment<FixtureCreateFragment.FixtureCreateListener> {

    /**
     * Assigned by the generated view binding, not in this class.
     */
    @BindView(R.id.fixture_intro_info) TextView introInfo;

    /**
     * The keys here must match the ones read in onYesClick; either list may be null, and
     * onYesClick skips a null list.
     */
    public static FixtureCreateSelectedFragment newInstance(
            Light2 zone, ArrayList<Fixture> a19s, ArrayList<Hub> fixtures) {

        Bundle args = new Bundle();
        args.putParcelable("extra_zone", zone);
        args.putParcelableArrayList("extra_selected_a19s", a19s);
        args.putParcelableArrayList("extra_selected_fixtures", fixtures);

        FixtureCreateSelectedFragment selectedFragment = new FixtureCreateSelectedFragment();
        selectedFragment.setArguments(args);

        return selectedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fixture_intro_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This screen always shows the non-forced intro text, unlike FixtureIntroFragment, which
        // chooses by a flag.
        introInfo.setText(R.string.fixture_intro_info);
    }

    @OnClick(R.id.fixture_intro_no)
    public void onNoClick() {
        listener.onDone2();
    }

    @OnClick(R.id.fixture_intro_yes)
    public void onYesClick() {
        // A raw list, because it holds both Fixture and Hub items; bulbs are added first, then
        // fixtures, so two bulbs and one fixture give a list of three.
        List selected = new LinkedList<>();

        ArrayList<Fixture> a19Selected = getArguments().getParcelableArrayList("extra_selected_a19s");
        if (a19Selected != null) {
            selected.addAll(a19Selected);
        }

        ArrayList<Hub> fixtureSelected = getArguments().getParcelableArrayList("extra_selected_fixtures");
        if (fixtureSelected != null) {
            selected.addAll(fixtureSelected);
        }

        // getParcelable returns null if no zone was stored, and that null is passed on to
        // createFixture.
        Light2 zone = getArguments().getParcelable("extra_zone");

        // create listener for fixture creation callback
        FixtureCreateFragment.FixtureCreateCallback callback = new FixtureCreateFragment.FixtureCreateCallback() {
            @Override
            public void onCreateSuccess() {
                listener.onDone2();
            }

            @Override
            public void onCreateFailure() {
                // Nothing done
            }

        };

        // The callback fires later, so onDone2 runs only after the create call reports success.
        FixtureCreateFragment.createFixture(getContext(), zone, selected, callback);
    }
}
