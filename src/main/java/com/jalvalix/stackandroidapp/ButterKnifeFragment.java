package com.jalvalix.stackandroidapp;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class ButterKnifeFragment extends android.support.v4.app.Fragment {

    private Unbinder unbinder;

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void f() {
        super.f();
        // Releases only what a(View, Bundle) bound. Without that bind, unbinder is still null
        // here.
        unbinder.unbind();
    }

}
