/*
 * Fetches named configuration parameters from the server and stores them in preferences. fetch
 * builds a JSON body listing the keys and sends it over HTTPS. On result code "00", parseConfig
 * stores every returned key and value, then notifyConfigUpdated starts CoreService when the
 * pull-message interval is among them.
 */
package com.evtemex.chinapost.app.notify;

import android.content.Context;
import android.content.Intent;

import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.net.http.HttpsTransport;
import com.evtemex.chinapost.app.net.request.TransCode;
import com.evtemex.chinapost.app.services.CoreService;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {
	private Context context;

	public ConfigFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Items without ParamKey are skipped, and a missing ParamValue is stored as null; with
	 * duplicate keys the last one wins. A JSON error inside the loop stores nothing, since putAll
	 * runs only after the whole array is read.
	 */
	private void parseConfig(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("TableData")) {
				Map<String, String> configs = new HashMap<String, String>();
				JSONArray array = jsonObject.getJSONArray("TableData");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					if (item.has("ParamKey")) {
						String key = item.getString("ParamKey");
						String value = null;
						if (item.has("ParamValue")) {
							value = item.getString("ParamValue");
						}
						configs.put(key, value);
					}
				}
				PreferenceStore.putAll(configs, context);
				notifyConfigUpdated(configs);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void notifyConfigUpdated(Map<String, String> configs) {
		// Only this key triggers the service call; other updated keys are just saved.
		if (configs.containsKey("CONF_COMMON_PULLMESSAGE_INTERVALMILLIS")) {
			Intent intent = new Intent(context, CoreService.class);
			intent.setAction("com.wisentsoft.chinapost.android.action.CONFIG_UPDATED_NOTIFY");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			context.startService(intent);
		}
	}

	/**
	 * Keys {A, B} become {"TableData":[{"ParamKey":"A"},{"ParamKey":"B"}]}, and an empty set sends
	 * an empty array. If building fails, reqContent stays null and the request is still sent.
	 */
	public void fetch(Set<String> keys) {
		String reqContent = null;
		try {
			JSONObject request = new JSONObject();
			JSONArray array = new JSONArray();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				JSONObject item = new JSONObject();
				item.put("ParamKey", iterator.next());
				array.put(item);
			}
			request.put("TableData", array);
			reqContent = request.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiRequest request = new ApiRequest(TransCode.CONFIGURATION_GET, reqContent);
		HttpsTransport transport = new HttpsTransport();
		ApiResponse response = null;
		try {
			response = transport.execute(request, new URL("https://server.example:9710/ms/services"));
			// A null response or any result other than "00" leaves stored configuration unchanged.
			if (response != null) {
				if ("00".equals(response.result)) {
					parseConfig(response.response);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
