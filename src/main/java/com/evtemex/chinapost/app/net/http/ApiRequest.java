package com.evtemex.chinapost.app.net.http;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.net.request.TransCode;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求交易
 */
public class ApiRequest implements Serializable {
	public String deviceId;
	public String transCode;
	public String msgFormat;
	public String token;
	public String versionNo;
	public String request;

	/**
	 * 用户请求对象
	 */
	public ApiRequest(TransCode transCode, String request) {
		this(PreferenceStore.getUniqueId(), // 终端标识
				transCode.transCode, // 交易码
				AppHelper.getCurrentToken(), // 令牌码
				transCode.version, // 版本号
				request);
	}

	/**
	 * 用户请求对象
	 * 
	 * @param transCode
	 *            交易码
	 * @param request
	 *            业务参数
	 */
	public ApiRequest(TransCode transCode, String deviceId, String request) {
		this(deviceId, // 终端标识
				transCode.transCode, // 交易码
				"1",
				AppHelper.getCurrentToken(), // 令牌码
				transCode.version, // 版本号
				request);
	}

	/**
	 * 用户请求对象
	 * 
	 * @param deviceId
	 * @param transCode
	 * @param token
	 * @param versionNo
	 * @param request
	 */
	public ApiRequest(String deviceId, String transCode, String token,
			String versionNo, String request) {
		this(deviceId, transCode, "1", token, versionNo, request);
	}

	/**
	 * 用户请求对象
	 * 
	 * @param deviceId
	 * @param transCode
	 * @param msgFormat
	 * @param token
	 * @param versionNo
	 * @param request
	 */
	public ApiRequest(String deviceId, String transCode, String msgFormat,
			String token, String versionNo, String request) {
		super();
		this.deviceId = deviceId;
		this.transCode = transCode;
		this.msgFormat = msgFormat;
		this.token = token;
		this.versionNo = versionNo;
		this.request = request;
	}

	/**
	 * 将用户请求对象转化成JSON字符串
	 * 
	 * @param request
	 * @return
	 * @throws JSONException
	 */
	public static String toJson(ApiRequest request) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("FMsgFormat", request.msgFormat);
		object.put("FRequest", request.request);
		object.put("FToken", request.token);
		object.put("FTransCode", request.transCode);
		object.put("FVersionNo", request.versionNo);
		object.put("FDeviceID", request.deviceId);
		return object.toString();
	}
}
