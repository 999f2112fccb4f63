// Stand-in for the old AMap location API (AMapLocationListener): receives the fixes of the stand-in LocationManagerProxy.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
