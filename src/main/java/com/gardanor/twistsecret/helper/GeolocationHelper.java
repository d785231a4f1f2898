package com.gardanor.twistsecret.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

public class GeolocationHelper {

    /**
     * The place name (the locality) that Android's Geocoder gives for the location, or null when
     * it gives none. Blocks on the network, so call it off the main thread.
     */
    public static String getReverseGeocodedLocation(Context context, Location location) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
