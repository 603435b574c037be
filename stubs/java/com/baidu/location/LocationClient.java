/*
 * Stand-in for the Baidu location SDK's client (not served here), written from the app's calls,
 * on Android's LocationManager: start listens to the network provider (and GPS when the option
 * opens it), every fix goes to the registered listeners on the main thread, requestLocation hands
 * them the newest of the device's last known fixes, stop ends the updates. Without the location
 * permission it gets no fixes.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private LocationManager manager = null;
    private BDLocation last = null;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (manager != null) {
            return;
        }
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (RuntimeException e) {
                Log.e(TAG, "no updates from " + provider + ": " + e);
            }
        }
    }

    /**
     * 0 when the newest last known fix is on its way to the listeners, 1 when not started, 2 when
     * the device knows no fix yet.
     */
    public int requestLocation() {
        if (manager == null) {
            return 1;
        }
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null
                        || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                    newest = location;
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "no fix from " + provider + ": " + e);
            }
        }
        if (newest == null) {
            return 2;
        }
        final Location fix = newest;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(fix);
            }
        });
        return 0;
    }

    public void stop() {
        if (manager != null) {
            manager.removeUpdates(updates);
            manager = null;
        }
    }

    public BDLocation getLastKnownLocation() {
        return last;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location location) {
        last = new BDLocation(location);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(last);
        }
    }
}
