package com.jalvalix.stackandroidapp;

import android.os.Bundle;

/**
 * listener holds j() cast unchecked to T and is null again after v().
 */
public class ListenerFragment<T> extends ButterKnifeFragment {

    protected T listener;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        listener = (T) j();
    }

    @Override
    public void v() {
        super.v();
        listener = null;
    }
}
