/*
 * Exposes a "Directions" method to the web layer that checks a destination, builds a geo URI
 * labelled with its name and opens it through a map-app chooser on the UI thread. Each outcome
 * settles the call once, either resolving it or rejecting it with an error code.
 */
package app.zaltefen.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.math.BigDecimal;

@CapacitorPlugin(name = "Directions")
public class DirectionsPlugin extends Plugin {
    @PluginMethod
    public void open(PluginCall call) {
        Double latitude = call.getDouble("latitude");
        Double longitude = call.getDouble("longitude");
        // A missing name defaults to empty, so it fails the check below.
        String name = call.getString("name", "").trim();

        // Latitude must lie within ±90 and longitude within ±180, both finite.
        if (
            latitude == null ||
            longitude == null ||
            !Double.isFinite(latitude) ||
            !Double.isFinite(longitude) ||
            Math.abs(latitude) > 90 ||
            Math.abs(longitude) > 180 ||
            name.isEmpty()
        ) {
            call.reject("Invalid destination", "INVALID_DESTINATION");
            return;
        }

        // toPlainString avoids exponent form, so 1.0E-5 becomes "0.000010".
        String destination = BigDecimal.valueOf(latitude).toPlainString() + "," + BigDecimal.valueOf(longitude).toPlainString();
        // The whole query is percent-encoded, so commas or parentheses in the name cannot break
        // the URI.
        Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(destination + "(" + name + ")"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        getActivity().runOnUiThread(() -> {
            // Rejects early when no installed app handles the geo URI.
            if (intent.resolveActivity(getContext().getPackageManager()) == null) {
                call.reject("No map app available", "NO_MAP_APP");
                return;
            }

            try {
                getActivity().startActivity(Intent.createChooser(intent, "Karten-App wählen"));
                call.resolve();
            } catch (ActivityNotFoundException exception) {
                call.reject("No map app available", "NO_MAP_APP");
            } catch (Exception exception) {
                call.reject("Could not open map app", "OPEN_FAILED");
            }
        });
    }
}
