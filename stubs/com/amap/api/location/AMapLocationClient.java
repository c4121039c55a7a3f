// Stands in for the AMap location SDK's client: AMap's location cloud can't be had here, so the last known fix
// is the device's own, from Android's LocationManager (GPS, else network), or null when the device has none.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class AMapLocationClient {

    private final LocationManager manager;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public AMapLocation getLastKnownLocation() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null) return new AMapLocation(l);
        }
        return null;
    }

    /** Nothing is held open: the client only reads the device's last fix. */
    public void onDestroy() {
    }
}
