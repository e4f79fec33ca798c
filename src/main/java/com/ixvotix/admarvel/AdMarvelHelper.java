/*
 * Builds the targeting map for an ad request. It copies the string parameters fetched from the
 * context. When the network provider has a last known location, it also adds that location twice:
 * as a Location object and as a "latitude,longitude" string.
 */
package com.ixvotix.admarvel;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixvotix.core.ZAdContext;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelHelper {

    public static Map<String, Object> getTargetParameters(ZAdContext c_context) {
        Map<String, String> parameters = c_context.getTargetParametersOnGlThread();
        Map<String, Object> targetParameters = new HashMap<>();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            targetParameters.put(parameter.getKey(), parameter.getValue());
        }
        // Any exception here is logged and the map is returned with only the copied parameters.
        // One example is the SecurityException thrown when location permission is missing.
        try {
            LocationManager locationManager = (LocationManager) c_context.getMainActivity().getSystemService(Context.LOCATION_SERVICE);
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastKnownLocation != null) {
                targetParameters.put("LOCATION_OBJECT", lastKnownLocation);
                targetParameters.put("GEOLOCATION", lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return targetParameters;
    }
}
