/*
 * Robolectric tests that build MainActivity and check that its Capacitor bridge registers the
 * Directions plugin, loads the local page and answers Directions.open calls. The open helper posts
 * a bridge message through the WebView's androidBridge interface. It then polls until a reply is
 * evaluated, and the tests inspect that reply and any activity started. Each open call builds a
 * fresh activity into the shared field, so later started-activity checks see only the last call.
 */
package app.zaltefen.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.getcapacitor.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Test
    public void startsBridgeWithDirectionsPlugin() {
        // Building twice checks that a second, fresh activity also gets the plugin and the local
        // URL, not just the first one built.
        for (int start = 0; start < 2; start++) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNotNull(activity.getBridge().getPlugin("Directions"));
            assertEquals("http://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        }
    }

    @Test
    public void openStartsChooserAndResolves() throws Exception {
        ComponentName maps = new ComponentName("maps", "maps.Map");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registers a fake activity for ACTION_VIEW geo: URIs with the default category, so a map
        // app resolves and open succeeds.
        var packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(maps);
        packageManager.addIntentFilterForActivity(maps, geo);
        String answer = open("Greenwich (Park)");
        assertTrue(answer, answer.startsWith("window.Capacitor.fromNative(") && answer.contains("\"success\":true"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Karten-App wählen", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The coordinates 51.48 and -0.0005 are expected as 51.48%2C-0.00050, and the name's
        // spaces become %20.
        assertEquals("geo:0,0?q=51.48%2C-0.00050(Greenwich%20(Park))", view.getDataString());
    }

    @Test
    public void rejectsMissingMapAppAndBlankName() throws Exception {
        // No geo handler is registered in this test, so a valid name yields NO_MAP_APP.
        assertTrue(open("Mitte").contains("\"code\":\"NO_MAP_APP\""));
        assertTrue(open("  ").contains("\"code\":\"INVALID_DESTINATION\""));
        // Only the blank-name activity is checked here, since open replaced the field.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Posts Directions.open as native-bridge.js does and returns the answer to the page.
    private String open(String name) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        var webView = shadowOf(activity.getBridge().getWebView());
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(
            "{\"type\":\"message\",\"callbackId\":\"1\",\"pluginId\":\"Directions\",\"methodName\":\"open\"," +
            "\"options\":{\"latitude\":51.48,\"longitude\":-0.0005,\"name\":\"" + name + "\"}}"
        );
        // Waits up to 500 rounds of 10 ms, idling the main looper each round. If no reply is
        // evaluated in that time, it returns null.
        for (int wait = 0; wait < 500 && webView.getLastEvaluatedJavascript() == null; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return webView.getLastEvaluatedJavascript();
    }
}
