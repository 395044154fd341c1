/*
 * Offers the two site categories as buttons, and each click is passed to the listener, which the
 * hosting activity implements. The clicks reach onHomeClick and onBusinessClick through the
 * matching binding class.
 */
package com.jalvalix.stackandroidapp.site_config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ListenerFragment;
import com.jalvalix.stackandroidapp.R;

public class CreateSiteIntroFragment extends ListenerFragment<CreateSiteIntroFragment.SiteTypeListener> {

    public interface SiteTypeListener {
        void onHomeSelected();
        void onBusinessSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_site_intro_fragment, container, false);
    }

    /**
     * Tapping home leads either to setup or to a wait for site options, depending on what the
     * listener does.
     */
    @OnClick(R.id.site_config_home)
    public void onHomeClick() {
        listener.onHomeSelected();
    }

    @OnClick(R.id.site_config_business)
    public void onBusinessClick() {
        listener.onBusinessSelected();
    }
}
