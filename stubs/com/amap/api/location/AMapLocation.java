// Stands in for the AMap location SDK's fix: an Android Location (latitude, longitude).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location l) {
        super(l);
    }
}
