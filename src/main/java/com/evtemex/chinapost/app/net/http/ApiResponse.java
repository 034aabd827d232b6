/*
 * Turns the server's JSON envelope into an ApiResponse, copying each F-prefixed field that is
 * present. When FCompressed is "1", FResponse is decoded with CodecUtils, gunzipped and rebuilt as
 * a string in the default charset, so callers read plain text from response. Malformed JSON throws
 * JSONException to the caller.
 */
package com.evtemex.chinapost.app.net.http;

import com.evtemex.lib.util.codec.CodecUtils;
import com.evtemex.lib.util.io.Charsets;
import com.evtemex.zip.GzipUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse implements Serializable {
	public String result;
	public String resultDesc;
	public String compressed;
	public String msgFormat;
	public String response;

	/**
	 * 将JSON字符串转化成响应对象
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static ApiResponse parse(String json) throws JSONException {
		ApiResponse response = new ApiResponse();
		// 解析数据包
		JSONObject jsonObject = new JSONObject(json);
		// 解析返回码
		if (jsonObject.has("FResult")) {
			response.result = jsonObject.getString("FResult");
		}
		// 解析返回码描述
		if (jsonObject.has("FResultDesc")) {
			response.resultDesc = jsonObject.getString("FResultDesc");
		}
		// 解析是否压缩
		if (jsonObject.has("FCompressed")) {
			response.compressed = jsonObject.getString("FCompressed");
		}
		// 解析请求报文格式
		if (jsonObject.has("FMsgFormat")) {
			response.msgFormat = jsonObject.getString("FMsgFormat");
		}
		// 解析body信息
		if (jsonObject.has("FResponse")) {
			response.response = jsonObject.getString("FResponse");
		}
		// Decompression runs only when compressed is exactly the string "1"; any other value,
		// including a missing FCompressed, leaves response as received.
		if (null != response && "1".equals(response.compressed)) {
			byte[] data = GzipUtils.decompress(CodecUtils.decode(response.response));
			try {
				response.response = new String(data, Charsets.DEFAULT.name());
			} catch (UnsupportedEncodingException e) {
				// If the charset is unsupported, the trace is printed and response keeps the
				// still-encoded text from the envelope.
				e.printStackTrace();
			}
		}
		return response;
	}
}
