/*
 * Sets up app-wide services when the process starts. onCreate stores the application context in a
 * static field, initializes the Facebook SDK and AccountApi, sets the API base URLs on first
 * launch and installs the default font through Calligraphy. configureBaseUrls can be called at any
 * time to point AccountApi at other hosts and reset AccountService. The app component is only
 * stored here, for callers that set it and read it back.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.jalvalix.model.AccountApi;
import com.jalvalix.model.Site2;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application class holding app-wide state.
 */
public class JalvaLixApplication extends MultiDexApplication {
    /**
     * Null until onCreate runs; getAppContext returns whatever is stored here.
     */
    private static Context appContext;

    private Site2 appComponent;

    public static boolean isDevelopment() {
        return "production".equalsIgnoreCase("development");
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void configureBaseUrls(String baseUrl, String baseFirebaseUrl) {
        AccountApi.setBaseUrls(baseUrl, baseFirebaseUrl);
        AccountService.reset();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public Site2 getAppComponent() {
        return appComponent;
    }

    public void setAppComponent(Site2 appComponent2) {
        appComponent = appComponent2;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Facebook SDK setup
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        AccountApi.initialize(getApplicationContext(), null);
        // Runs after AccountApi.initialize, so any base URLs it sets are applied to an AccountApi
        // that is already initialized.
        initEndpoints();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/HelveticaNeue-Light.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

    }

    private void initEndpoints() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag makes this a first-launch step: it is written before the URLs are set, and
        // every later launch skips configureBaseUrls entirely.
        if (!preferences.getBoolean("pref_set_endpoint", false)) {
            preferences.edit().putBoolean("pref_set_endpoint", true).apply();
            configureBaseUrls("https://api.smartbulb.example/", "https://realtime.smartbulb.example");
        }
    }
}
