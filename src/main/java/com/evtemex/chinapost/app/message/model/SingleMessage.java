/*
 * Parses a single news message from JSON with capitalised keys (MsgType, CreateTime, Title,
 * Description, PicUrl, EventUrl), copying each value that is present and not null into the
 * matching field and leaving the others null.
 */
package com.evtemex.chinapost.app.message.model;

import org.json.JSONObject;

/**
 * 单图文消息
 */
public class SingleMessage extends BaseMessage {
	public String description;
	public String picUrl;
	public String eventUrl;

	public static SingleMessage parse(String json) {
		SingleMessage message = null;
		try {
			JSONObject body = new JSONObject(json);

			// Set only after the JSON text parses, so malformed input returns null, while any
			// later exception returns the fields read so far.
			message = new SingleMessage();
			if (!body.isNull("MsgType")) {
				message.msgType = body.getString("MsgType");
			}
			if (!body.isNull("CreateTime")) {
				message.createTime = body.getString("CreateTime");
			}
			if (!body.isNull("Title")) {
				message.title = body.getString("Title");
			}
			if (!body.isNull("Description")) {
				message.description = body.getString("Description");
			}
			if (!body.isNull("PicUrl")) {
				message.picUrl = body.getString("PicUrl");
			}
			if (!body.isNull("EventUrl")) {
				message.eventUrl = body.getString("EventUrl");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
