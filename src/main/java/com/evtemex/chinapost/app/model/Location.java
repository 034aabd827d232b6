/*
 * Carries a timestamped coordinate with province and city details, and converts it to and from
 * JSON by hand, one key per field.
 */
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
     * Never returns null, because the object is created before parsing. Bad or null input
     * therefore yields an empty Location, and a failure partway keeps the fields already set.
     * Missing or null keys leave time and the coordinates at 0 and the strings null. getLong also
     * accepts numeric strings, so "time":"1500" gives 1500.
     */
    public static Location fromJson(String json) {
        Location location = new Location();
        try {
            JSONObject jo = new JSONObject(json);
            if (!jo.isNull("time")) {
                location.time = jo.getLong("time");
            }
            if (!jo.isNull("longitude")) {
                location.longitude = jo.getDouble("longitude");
            }
            if (!jo.isNull("latitude")) {
                location.latitude = jo.getDouble("latitude");
            }
            if (!jo.isNull("provinceCode")) {
                location.provinceCode = jo.getString("provinceCode");
            }
            if (!jo.isNull("cityCode")) {
                location.cityCode = jo.getString("cityCode");
            }
            if (!jo.isNull("cityName")) {
                location.cityName = jo.getString("cityName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Returns null if location is null, or if a coordinate is NaN or infinite, since JSON rejects
     * such numbers. Null string fields are omitted.
     */
    public static String toJson(Location location) {
        String s = null;
        try {
            JSONObject jo = new JSONObject();
            // time and both coordinates are always written, zeros included, so even an empty
            // Location produces these three keys.
            jo.put("time", location.time);
            jo.put("longitude", location.longitude);
            jo.put("latitude", location.latitude);
            jo.put("provinceCode", location.provinceCode);
            jo.put("cityCode", location.cityCode);
            jo.put("cityName", location.cityName);
            s = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
