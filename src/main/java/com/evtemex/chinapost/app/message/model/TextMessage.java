/*
 * Parses a text message from JSON with capitalised keys, reading MsgType, CreateTime, Title and
 * Content when present and not null. Malformed JSON makes parse print the stack trace and return
 * null.
 */
package com.evtemex.chinapost.app.message.model;

import org.json.JSONObject;

/**
 * 文本消息
 */
public class TextMessage extends BaseMessage {
	public String content;

	public static TextMessage parse(String json) {
		TextMessage message = null;
		try {
			JSONObject body = new JSONObject(json);

			message = new TextMessage();
			if (!body.isNull("MsgType")) {
				message.msgType = body.getString("MsgType");
			}
			if (!body.isNull("CreateTime")) {
				message.createTime = body.getString("CreateTime");
			}
			if (!body.isNull("Title")) {
				message.title = body.getString("Title");
			}
			if (!body.isNull("Content")) {
				message.content = body.getString("Content");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
