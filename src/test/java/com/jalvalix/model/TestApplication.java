package com.jalvalix.model;

import android.app.Application;

/**
 * Robolectric runs the data layer's tests with this application. On a device the data layer's
 * managers end with the app's process; here they outlive the application, and the next test brings
 * a new one. So at the end of each test the Wi-Fi receiver that OfflineManager registered on this
 * application is unregistered while the application still stands.
 */
public class TestApplication extends Application {
    @Override
    public void onTerminate() {
        endProcess();
        super.onTerminate();
    }

    /** Ends what the end of the app's process would end of the data layer. */
    public static void endProcess() {
        OfflineManager.reset();
    }
}
