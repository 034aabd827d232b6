/*
 * Async task that sends one district-conversion request in the background. On completion it saves
 * the returned codes, with the coordinates captured at construction, through
 * LocationHelper.saveLocation.
 */
package com.evtemex.chinapost.app.notify;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;

import org.json.JSONObject;

class GeocodeTask extends AsyncTask<ApiRequest, Void, ApiResponse> {
	private final double longitude;
	private final double latitude;
	private ApiClient client = new ApiClient();
	final LocationHelper helper;

	GeocodeTask(LocationHelper helper, double longitude, double latitude) {
		this.helper = helper;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * Only the first request is sent; an empty params array throws.
	 */
	protected ApiResponse request(ApiRequest... params) {
		return client.send(params[0]);
	}

	protected void onResult(ApiResponse resp) {
		if (resp != null) {
			// A non-"00" result only logs its description, and a null response is dropped; in
			// neither case is a location saved.
			if (!"00".equals(resp.result)) {
				Logger.warn(LocationHelper.TAG, resp.resultDesc);
			} else {
				try {
					JSONObject json = new JSONObject(resp.response);
					// Each field stays null when absent, so the saved location may lack province,
					// city code or city name.
					String provinceCode = null;
					if (json.has("Dist_P")) {
						provinceCode = json.getString("Dist_P");
					}
					String cityCode = null;
					if (json.has("Dist_C")) {
						cityCode = json.getString("Dist_C");
					}
					String cityName = null;
					if (json.has("CityName")) {
						cityName = json.getString("CityName");
					}
					helper.saveLocation(longitude, latitude, cityCode, cityName, provinceCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected ApiResponse doInBackground(ApiRequest... params) {
		return request(params);
	}

	@Override
	protected void onPostExecute(ApiResponse result) {
		onResult(result);
	}
}
