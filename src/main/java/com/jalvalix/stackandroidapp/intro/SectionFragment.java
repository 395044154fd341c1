/*
 * Fragment that shows one intro page. newInstance records a section number in the arguments, and
 * onCreateView inflates the layout that the number selects.
 */
package com.jalvalix.stackandroidapp.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvalix.stackandroidapp.R;

public class SectionFragment extends Fragment {

    /**
     * The arguments bundle is kept when the system recreates the fragment. A fragment built with
     * the plain constructor has no arguments, and getLayoutResId fails on it.
     */
    public static SectionFragment newInstance(final int sectionNumber) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * Sections 0 to 3 map to intro_fragment_1 to 4, one above the number; every other value,
     * including negatives, gives intro_fragment_5. For example, 2 gives intro_fragment_3 and 9
     * gives intro_fragment_5.
     */
    private int getLayoutResId() {
        int layoutResId;
        switch (getArguments().getInt("section_number")) {
            case 0:
                layoutResId = R.layout.intro_fragment_1;
                break;
            case 1:
                layoutResId = R.layout.intro_fragment_2;
                break;
            case 2:
                layoutResId = R.layout.intro_fragment_3;
                break;
            case 3:
                layoutResId = R.layout.intro_fragment_4;
                break;
            default:
                layoutResId = R.layout.intro_fragment_5;
                break;
        }
        return layoutResId;
    }
}
