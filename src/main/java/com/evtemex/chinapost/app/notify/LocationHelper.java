/*
 * Gets a one-shot device location from the Baidu LocationClient and converts the Baidu city code
 * to standard district codes through the server. It stores the result as JSON in preferences.
 * start registers a LocationReceiver, which stops the client on the first fix and calls
 * convertDistrict. convertDistrict runs a GeocodeTask, whose result comes back to saveLocation.
 * locationClient and listener are package-visible so the receiver can stop and unregister them.
 */
package com.evtemex.chinapost.app.notify;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.model.Location;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.request.TransCode;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
	static final String TAG = LocationHelper.class.getSimpleName();
	private Context context;
	LocationClient locationClient;
	LocationReceiver listener;

	public LocationHelper(Context context) {
		this.context = context;
	}

	/**
	 * If the body can't be built, content stays null and the request is still executed.
	 */
	final void convertDistrict(double longitude, double latitude, String cityCode) {
		String content = null;
		try {
			JSONObject requestBody = new JSONObject();
			requestBody.put("Type", "Baidu");
			requestBody.put("Code", cityCode);
			content = requestBody.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequest request = new ApiRequest(TransCode.DISTRICTS_BAIDU_TO_STANDARD, content);
		GeocodeTask geocodeTask = new GeocodeTask(this, longitude, latitude);
		geocodeTask.execute(request);
	}

	final void saveLocation(double longitude, double latitude, String cityCode, String cityName, String provinceCode) {
		Location location = new Location();
		// Records when the location is saved, after the server round trip, not when the fix
		// arrived.
		location.time = System.currentTimeMillis();
		location.longitude = longitude;
		location.latitude = latitude;
		location.cityCode = cityCode;
		location.cityName = cityName;
		location.provinceCode = provinceCode;
		String locationInfo = Location.toJson(location);
		PreferenceStore.setLocationLastInfo(locationInfo, context);
		Logger.info(TAG, "LocationInfo: " + locationInfo);
	}

	public void start() {
		Logger.info(TAG, "注册定位监听器.");
		listener = new LocationReceiver(this);
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(listener);

		Logger.info(TAG, "设置定位参数.");
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// Requests repeat every 5000 ms, but the receiver stops the client after the first
		// non-null fix.
		option.setScanSpan(5000);
		option.disableCache(true);
		option.setPoiNumber(5);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(true);
		locationClient.setLocOption(option);

		Logger.info(TAG, "开始定位.");
		locationClient.start();
		// Asks for a fix right away instead of waiting for the first scan interval.
		locationClient.requestLocation();
	}
}
