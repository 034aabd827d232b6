/*
 * Stand-in for the Baidu location SDK (a device and Baidu's location service), for local runs and tests:
 * only the members the app calls. See LocationClient for where its locations come from.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
