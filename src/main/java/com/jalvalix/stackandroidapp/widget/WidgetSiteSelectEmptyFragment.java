/*
 * Empty state for the widget site picker: it shows its layout and passes a tap on the create
 * button to the host's isSleeping callback. In WidgetSiteSelectActivity that callback sends the
 * user off to create a site or sign in and cancels the widget.
 */
package com.jalvalix.stackandroidapp.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class WidgetSiteSelectEmptyFragment extends ListenerFragment<WidgetSiteSelectEmptyFragment.EmptyFragmentListener> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_site_select_empty_fragment, container, false);

        return view;
    }

    @OnClick(R.id.widget_empty_create)
    public void onCreateClick() {
        listener.isSleeping();
    }

    interface EmptyFragmentListener {
        void isSleeping();
    }
}
