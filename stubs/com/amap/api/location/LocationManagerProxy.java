// Stand-in for the old AMap location API (LocationManagerProxy): a device that reports the position the run sets with setCurrentLocation, to every listener requesting updates, through the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    private static final List<LocationManagerProxy> LIVE = new ArrayList<>();
    private static AMapLocation current;

    private final List<AMapLocationListener> listeners = new ArrayList<>();

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** Set by the run (test or start command): the device's position; it goes to every active listener. */
    public static void setCurrentLocation(AMapLocation location) {
        current = location;
        for (LocationManagerProxy proxy : LIVE) {
            for (AMapLocationListener listener : proxy.listeners) {
                proxy.deliver(listener, location);
            }
        }
    }

    /** Delivers the current position (if any), then each new one; time and distance limits are not applied. */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        listeners.add(listener);
        if (!LIVE.contains(this)) {
            LIVE.add(this);
        }
        if (current != null) {
            deliver(listener, current);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        listeners.clear();
        LIVE.remove(this);
    }

    private void deliver(final AMapLocationListener listener, final AMapLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
