/*
 * Static helpers for the app's screens: opening web pages in a Custom Tab colored for the caller,
 * checking connectivity, opening a store listing, clearing WebView cookies, emailing a logcat
 * dump, and building lighting-mode updates only for the lights that need them. The methods share
 * no state; each works only on its arguments and the system services it reaches through them.
 */
package com.jalvalix.stackandroidapp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jalvalix.model.Callback;
import com.jalvalix.model.Light2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.RxAdapters;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class AppUtils {

    /**
     * The terms and privacy links differ only in URL resource and toolbar color; both go through
     * openUrlWithColor to openUri.
     */
    public static void openTermsOfService(Activity activity) {
        openUrlWithColor(activity, activity.getString(R.string.url_tos),
                activity.getResources().getColor(R.color.sign_up_tos));
    }

    public static void openPrivacyPolicy(Activity activity) {
        openUrlWithColor(activity, activity.getString(R.string.url_privacy),
                activity.getResources().getColor(R.color.sign_up_pp));
    }

    public static void openUrlWithColor(Activity activity, String url, int color) {
        Uri uri = Uri.parse(url);
        openUri(activity, uri, color);
    }

    /**
     * Shows the page in a Custom Tab with the given toolbar color and the page title in the
     * toolbar. The launch is an ordinary view intent carrying tab extras, so a browser without
     * Custom Tabs support still opens the link.
     */
    public static void openUri(Activity activity, Uri uri, int color) {
        //Setup intent builder
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(color);
        builder.setShowTitle(true);
        CustomTabsIntent activityHelper = builder.build();

        //Launch it
        activityHelper.launchUrl(activity, uri);
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, giving false; a
        // network that is still connecting counts as available.
        return nInfo != null && nInfo.isConnectedOrConnecting();
    }

    /**
     * Opens the Play Store for the given package.
     *
     * @param context     - context
     * @param packageName - package to direct the user
     */
    public static void openPlayStore(Context context, String packageName) {
        // The market scheme opens the store app; if no activity handles it, the catch opens the
        // same listing as a web page instead.
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google" + ".com/store/apps/details?id=" + packageName)));
        }
    }

    public static void clearCookies(Context context) {
        // API 22 and up remove cookies asynchronously (null means no completion callback), and
        // flush writes the change to storage. Older versions wrap the removal in a
        // CookieSyncManager sync so that it is persisted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static void sendErrorReport(Activity context, String email, boolean networkLog) {
        //Write logcat to file
        final File supportLog = new File(context.getExternalCacheDir(), "stack_android_debug.txt");
        // Removes the previous dump so the attached file holds only this run's log.
        supportLog.delete();
        try {
            // -d dumps the current buffer and exits, which is what lets waitFor return, and -v
            // time prefixes each line with its timestamp. With networkLog, -s OkHttp limits the
            // output to that tag.
            String commandString = "logcat -d -f " + supportLog.getAbsolutePath() + " -v time";
            if (networkLog) {
                commandString += " -s OkHttp";
            }
            Process process = Runtime.getRuntime().exec(commandString);
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                process.destroy();
                Thread.currentThread().interrupt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the recipient
        // goes in EXTRA_EMAIL.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.error_report_email_title_format,
                "1.6.3.10"));
        // The body is filled with the device manufacturer, device name and Android release.
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.error_report_email_body_format, Build.MANUFACTURER, Build.DEVICE, Build.VERSION
                .RELEASE));
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(supportLog));

        // If no app can send the email, the method returns without showing anything.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        }
    }

    /**
     * Returns one observable per light whose mode must change: for sleep=true, each light not
     * already in SLEEP; for sleep=false, each light currently in SLEEP. Example: lights in SLEEP,
     * SLEEP and some other mode give one observable for sleep=true and two for sleep=false. An
     * empty list comes back when nothing needs to change, and all the observables share the single
     * update built here.
     */
    public static List<rx.Observable<Light2>> updateLightingMode(List<Light2> lights, boolean sleep) {
        Light2.LightUpdate.Builder builder = new Light2.LightUpdate.Builder();
        if (sleep) {
            builder.setLightingModeSleep();
        } else {
            builder.setLightingModeAuto();
        }
        final Light2.LightUpdate update = builder.build();
        List<rx.Observable<Light2>> lightingModeUpdates = new LinkedList<>();
        for (final Light2 light : lights) {
            if ((sleep && light.getLightingMode() != Light2.LightingMode.SLEEP) || (!sleep && light
                    .getLightingMode() == Light2.LightingMode.SLEEP)) {
                // JalvaLixManager.update is called from the source's subscribe, with the callback
                // RxAdapters supplies, not directly in this loop.
                rx.Observable<Light2> observable = RxAdapters.toObservable(new RxAdapters.CallbackSource<Light2>() {
                    @Override
                    public void subscribe(Callback<Light2> callback) {
                        JalvaLixManager.update(light, update, callback);
                    }
                });
                lightingModeUpdates.add(observable);
            }
        }
        return lightingModeUpdates;
    }
}
