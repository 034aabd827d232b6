/*
 * Stand-in for the Baidu location SDK (a device and Baidu's location service), for local runs and tests.
 * start() and requestLocation() each post one fix to the listeners on the main looper, while the client is
 * started. The fix is the system property "stub.location", given as
 * "longitude,latitude,province,city,cityCode" (e.g. "116.40,39.90,北京市,北京市,131"); without it the fix
 * is null, which the app takes as a failed location.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        postLocation();
    }

    public void stop() {
        started = false;
    }

    public int requestLocation() {
        // Always returns 0, even while the client is stopped and the posted request will be
        // dropped by the check in postLocation. Baidu's client reports a request on a stopped
        // client with a nonzero code.
        postLocation();
        return 0;
    }

    private void postLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readLocation();
                // Listeners may stop the client and unregister themselves while called.
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation readLocation() {
        String setting = System.getProperty("stub.location");
        if (setting == null || setting.trim().length() == 0) {
            return null;
        }
        String[] parts = setting.split(",");
        return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                parts[2].trim(), parts[3].trim(), parts[4].trim());
    }
}
