/*
 * Listener that takes the first non-null fix from the Baidu client, stops and unregisters the
 * client, and passes the coordinates and Baidu city code to LocationHelper.convertDistrict.
 */
package com.evtemex.chinapost.app.notify;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evtemex.chinapost.app.Logger;

class LocationReceiver implements BDLocationListener {
	final LocationHelper helper;

	LocationReceiver(LocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix is only logged, and the client is left running.
		if (location == null) {
			Logger.warn(LocationHelper.TAG, "定位失败。");
		} else {
			// Stopping before conversion makes the lookup one-shot. The helper's fields must
			// already be set, which LocationHelper.start does before starting the client.
			helper.locationClient.stop();
			helper.locationClient.unRegisterLocationListener(helper.listener);
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			String province = location.getProvince();
			String cityName = location.getCity();
			String cityCode = location.getCityCode();
			helper.convertDistrict(longitude, latitude, cityCode);
			Logger.info(
					LocationHelper.TAG,
					new StringBuilder("altitude = ").append(latitude).append(", longitude = ").append(longitude)
							.append(", province = ").append(province).append(", cityName = ").append(cityName)
							.append(", cityCode = ").append(cityCode).toString());
		}
	}

	/**
	 * Point-of-interest callbacks are ignored.
	 */
	@Override
	public void onReceivePoi(BDLocation location) {
	}
}
