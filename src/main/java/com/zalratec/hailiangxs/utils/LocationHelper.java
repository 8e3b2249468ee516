/*
 * Obtains one location for a caller through the system LocationManager. getInstance keeps one
 * helper built on the application context, and the helper tracks at most one listener.
 * requestLocation first drops any earlier listener through stopUpdates and reports the last known
 * fix if there is one. It then listens on the main looper until the first new fix, when the
 * listener removes itself before calling back.
 */
package com.zalratec.hailiangxs.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * One location fix through the framework LocationManager: requestLocation hands over the last
 * known location at once, then the first new fix, and stops listening after it.
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocationUpdated(Location location);

        void onLastKnownLocation(Location location);
    }

    private static LocationHelper instance;

    private final Context context;
    private final LocationManager manager;
    private LocationListener listener;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Either fine or coarse permission is enough; without both, requestLocation only logs and
     * neither callback runs.
     */
    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestLocation(final LocationCallback callback) {
        if (manager == null || !permitted()) {
            LogUtils.debug("location: no service or no permission");
            return;
        }
        stopUpdates();
        try {
            // The network provider is preferred when enabled; otherwise GPS is asked, even if it
            // is off.
            String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                callback.onLastKnownLocation(last);
            }
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    stopUpdates();
                    callback.onLocationUpdated(location);
                }
            };
            // Zero minimum time and distance ask for the next fix as soon as possible, and
            // callbacks arrive on the main thread.
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtils.e("location: " + e);
        }
    }

    public void stopUpdates() {
        if (manager != null && listener != null) {
            manager.removeUpdates(listener);
            listener = null;
        }
    }
}
