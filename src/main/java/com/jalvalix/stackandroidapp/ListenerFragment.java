package com.jalvalix.stackandroidapp;

import android.os.Bundle;

/**
 * listener holds getActivity() cast unchecked to T and is null again after onDetach().
 */
public class ListenerFragment<T> extends ButterKnifeFragment {

    protected T listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listener = (T) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
