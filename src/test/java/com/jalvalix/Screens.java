package com.jalvalix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvalix.stackandroidapp.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does and sees on a screen under Robolectric (taps, the open dialog, texts, results of
 * started activities), and the servers' data (the Firebase tree, backend calls).
 */
public final class Screens {

    private Screens() {
    }

    /** Taps the view and lets the main looper run what the tap posted. */
    public static void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, for answers that change nothing a test could wait for. */
    public static void settle() {
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts a user sees under the view, in layout order. */
    public static List<String> texts(View view) {
        return AppStart.visibleTexts(view);
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the dialog on screen. */
    public static String dialogText() {
        Dialog dialog = dialog();
        return dialog == null ? null : String.join(" ", texts(dialog.getWindow().getDecorView()));
    }

    /** Answers the dialog on screen with its yes (positive) button. */
    public static void dialogYes() {
        tap(dialog().findViewById(com.jalvalix.stackandroidapp.R.id.dialog_yes));
    }

    /** Starts the activity the screen asked for, as the host would, and returns it. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to the activity that started it. */
    public static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The servers' tree at the path, as JSON text (see {@link FirebaseRest}). */
    public static String fb(String path) {
        return FirebaseRest.get(path).toString();
    }

    public static void fbPut(String path, String json) {
        FirebaseRest.put(path, json);
    }

    /** The body of an HTTP request's answer (IllegalStateException for an error status). */
    public static String http(String method, String url, String json) {
        return http(method, url, json, null);
    }

    /** The same, with the account's access token. */
    public static String http(String method, String url, String json, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            c.setRequestProperty("Content-Type", "application/json");
            if (json != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes("UTF-8"));
                }
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
