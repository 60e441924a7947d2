/*
 * Starts the Capacitor bridge activity, registering DirectionsPlugin before super.onCreate so the
 * bridge it builds includes it.
 */
package app.zaltefen.mobile;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(DirectionsPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
