package com.ak.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ak.base.AppContext;

/**
 * The last known position of any enabled provider, as decimal degrees; "0" when there is none or
 * the app may not read it.
 */
public final class LocationTracker {
    private static final LocationTracker instance = new LocationTracker();

    public static LocationTracker getInstance() {
        return instance;
    }

    public String getLongitude() {
        Location location = getLastLocation();
        return location == null ? "0" : String.valueOf(location.getLongitude());
    }

    public String getLatitude() {
        Location location = getLastLocation();
        return location == null ? "0" : String.valueOf(location.getLatitude());
    }

    private Location getLastLocation() {
        try {
            LocationManager lm = (LocationManager) AppContext.getAppContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (Throwable e) {
            // no permission or no location service
        }
        return null;
    }
}
