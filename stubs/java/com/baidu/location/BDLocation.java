/*
 * Stand-in for the Baidu location SDK (a device and Baidu's location service), for local runs and tests:
 * one location fix, as LocationClient reads it from the run's setting.
 */
package com.baidu.location;

public class BDLocation {

    private final double longitude;
    private final double latitude;
    private final String province;
    private final String city;
    private final String cityCode;

    BDLocation(double longitude, double latitude, String province, String city, String cityCode) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
