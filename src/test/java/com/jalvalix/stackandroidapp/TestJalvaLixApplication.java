package com.jalvalix.stackandroidapp;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs tests with this application in place of JalvaLixApplication: the same app on a
 * device without Google Play services, whose ad-id service the Facebook SDK asks for at start.
 */
public class TestJalvaLixApplication extends JalvaLixApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
