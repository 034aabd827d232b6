package com.evtemex.chinapost.app.model;

import org.json.JSONObject;

public class Location {
    public long time;
    public double longitude;
    public double latitude;
    public String provinceCode;
    public String cityCode;
    public String cityName;

    /**
     * Never returns null. Unparsable input is logged and yields a Location with default values:
     * zero time and coordinates, null strings.
     */
    public static Location fromJson(String json) {
        Location l = new Location();
        try {
            JSONObject jo = new JSONObject(json);
            if (!jo.isNull("time")) {
                l.time = jo.getLong("time");
            }
            if (!jo.isNull("longitude")) {
                l.longitude = jo.getDouble("longitude");
            }
            if (!jo.isNull("latitude")) {
                l.latitude = jo.getDouble("latitude");
            }
            if (!jo.isNull("provinceCode")) {
                l.provinceCode = jo.getString("provinceCode");
            }
            if (!jo.isNull("cityCode")) {
                l.cityCode = jo.getString("cityCode");
            }
            if (!jo.isNull("cityName")) {
                l.cityName = jo.getString("cityName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Returns null if l is null, or if a coordinate is NaN or infinite, since JSON rejects such
     * numbers. Null string fields are omitted.
     */
    public static String toJson(Location l) {
        String s = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("time", l.time);
            jo.put("longitude", l.longitude);
            jo.put("latitude", l.latitude);
            jo.put("provinceCode", l.provinceCode);
            jo.put("cityCode", l.cityCode);
            jo.put("cityName", l.cityName);
            s = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
