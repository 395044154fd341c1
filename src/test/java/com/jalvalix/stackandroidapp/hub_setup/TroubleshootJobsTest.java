/*
 * Drives the support screen through hub troubleshooting under Robolectric, one activity at a time.
 * Each click is followed by draining the main looper, and each new screen is built from the intent
 * the previous screen recorded as started. The single test checks the light-colour list, the page
 * that one of its rows opens, and the proxy screen, whose button swaps one info text for the
 * other.
 */
package com.jalvalix.stackandroidapp.hub_setup;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvalix.Await;
import com.jalvalix.stackandroidapp.AppStart;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Troubleshooting by the hub's light, from the support screen, and the proxy instructions. */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootJobsTest {

    static List<String> shown(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    static void click(View view) {
        view.performClick();
        // Idling the main looper runs the work the click posted. Without it, a screen start or
        // view change would not be visible yet to the caller's next check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the intent the shadow recorded for this screen, so a second call for the same click
        // finds nothing.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built from that same intent through setup, so any extras the click put on
        // it reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void pickTheLightColourReadItsPageAndOpenTheProxyInstructions() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        click(support.findViewById(R.id.support_hub_troubleshooting));
        TroubleshootActivity troubleshoot = next(support, TroubleshootActivity.class);
        RecyclerView list = (RecyclerView) troubleshoot.findViewById(R.id.troubleshoot_setup_list);
        // The list fills asynchronously. Reading texts before any child is laid out would see an
        // empty list.
        Await.until(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("What colour is the light on your hub?", "Blue light", "No light", "White light",
                "Yellow light", "Pink light"), shown(troubleshoot));
        // Six texts are visible, but the adapter holds seven items. This pins the full item count,
        // not just what is drawn.
        assertEquals(7, list.getAdapter().getItemCount());

        // Per the assertion below, the fourth laid-out child opens the yellow light's page.
        click(list.getChildAt(3));
        List<String> page = shown(troubleshoot);
        assertTrue(page.toString(), page.contains(troubleshoot.getString(R.string.troubleshoot_yellow_info)));
        // without a site there is no setup to try again
        assertFalse(page.contains("Try again"));

        click(troubleshoot.findViewById(R.id.troubleshoot_proxy));
        HubProxyActivity proxy = next(troubleshoot, HubProxyActivity.class);
        String proxyInfo = proxy.getString(R.string.hub_proxy_info), urlInfo = proxy.getString(R.string.hub_url_info);
        assertTrue(shown(proxy).contains(proxyInfo));
        assertFalse(shown(proxy).contains(urlInfo));
        View url = proxy.findViewById(R.id.hub_url_button);
        click(url);
        assertTrue(shown(proxy).contains(urlInfo));
        assertFalse(shown(proxy).contains(proxyInfo));
        // A second click leaves the URL text showing, so the button only switches to it and never
        // switches back.
        click(url);
        assertTrue(shown(proxy).contains(urlInfo));
    }
}
