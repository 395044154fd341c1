package com.jalvalix.stackandroidapp;

import com.jalvalix.Servers;
import com.jalvalix.model.TestApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs tests with this application in place of JalvaLixApplication: the same app on a
 * device without Google Play services, whose ad-id service the Facebook SDK asks for at start, and
 * with the Firebase client told the replacement database's host (see {@link Servers}). Its end ends
 * the data layer's as the end of the process would (see {@link TestApplication}).
 */
public class TestJalvaLixApplication extends JalvaLixApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Servers.configureFirebase();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        TestApplication.endProcess();
        super.onTerminate();
    }
}
