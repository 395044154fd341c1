/*
 * Shows the away overlay dialog and forwards its yes and no buttons to the host's
 * AwayOverlayListener. The boolean passed to newInstance is stored in the fragment arguments.
 * onViewCreated reads it back, after the title and arrow views are bound, to pick the title text
 * and the arrow visibility.
 */
package com.jalvalix.stackandroidapp.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class AwayOverlayFragment extends ListenerFragment<AwayOverlayFragment.AwayOverlayListener> {

    interface AwayOverlayListener {
        void onAwayYes();
        void onAwayNo();
    }

    // Creation

    public static AwayOverlayFragment newInstance(boolean firstUse) {
        Bundle args = new Bundle();
        // The firstUse flag is saved under the key "extra_is_away" and read back in onViewCreated
        // as away.
        args.putBoolean("extra_is_away", firstUse);

        AwayOverlayFragment fragment = new AwayOverlayFragment();
        fragment.setArguments(args);

        return fragment;
    }

    // View binding

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View view = inflater.inflate(R.layout.home_away_overlay, parent, false);

        return view;
    }

    @BindView(R.id.title) TextView dialogTitle;
    @BindView(R.id.home_away_overlay_arrow) View overlayArrow;

    @Override public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        // newInstance(true) shows the home_away_overlay_first_t title with the arrow gone.
        // newInstance(false) shows home_away_overlay_t with the arrow visible.
        boolean away = getArguments().getBoolean("extra_is_away");
        int titleRes = away ? R.string.home_away_overlay_first_t : R.string.home_away_overlay_t;
        dialogTitle.setText(titleRes);

        int arrowVisibility = away ? View.GONE : View.VISIBLE;
        overlayArrow.setVisibility(arrowVisibility);
    }

    // Event handlers

    @OnClick(R.id.dialog_no) public void onAwayNoClick() {
        listener.onAwayNo();
    }

    @OnClick(R.id.dialog_yes) public void onAwayYesClick() {
        listener.onAwayYes();
    }
}
