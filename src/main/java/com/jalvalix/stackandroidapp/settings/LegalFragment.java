package com.jalvalix.stackandroidapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.jalvalix.stackandroidapp.ButterKnifeFragment;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.AppUtils;

/**
 * Legal screen: one row opens the terms of service and one the privacy policy, each in the browser.
 */
public class LegalFragment extends ButterKnifeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_legal_fragment, container, false);
    }

    @OnClick(R.id.settings_legal_terms)
    public void onTermsClick() {
        AppUtils.openTermsOfService(getActivity());
    }

    @OnClick(R.id.settings_legal_privacy)
    public void onPrivacyClick() {
        AppUtils.openPrivacyPolicy(getActivity());
    }
}
