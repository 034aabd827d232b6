/*
 * Builds a multi-item news message from a JSON string. Header fields come from camel-case keys
 * (createTime, msgType, title), unlike the capitalised keys the other message parsers read. Each
 * element of the Items array becomes a NewsItem appended to items in array order. Any exception is
 * printed and swallowed rather than thrown.
 */
package com.evtemex.chinapost.app.message.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多图文消息
 */
public class NewsMessage extends BaseMessage {
	/**
	 * Raw List type; parse adds only NewsItem objects, and the list stays empty when Items is
	 * missing or null.
	 */
	public List items = new ArrayList<NewsItem>();

	public static NewsMessage parse(String json) {
		NewsMessage message = null;
		try {
			JSONObject body = new JSONObject(json);

			// Created only after the string parses as a JSON object, so malformed input returns
			// null, while an exception later on, such as an Items element that is not an object,
			// returns a partly filled message.
			message = new NewsMessage();
			// isNull is true for a missing key as well as an explicit JSON null; either case
			// leaves the field null.
			if (!body.isNull("createTime")) {
				message.createTime = body.getString("createTime");
			}
			if (!body.isNull("msgType")) {
				message.msgType = body.getString("msgType");
			}
			if (!body.isNull("title")) {
				message.title = body.getString("title");
			}

			if (!body.isNull("Items")) {
				JSONArray array = body.getJSONArray("Items");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					NewsItem item = new NewsItem();
					if (!jsonObject.isNull("Ititle")) {
						item.itemTitle = jsonObject.getString("Ititle");
					}
					if (!jsonObject.isNull("Description")) {
						item.description = jsonObject.getString("Description");
					}
					if (!jsonObject.isNull("PicUrl")) {
						item.picUrl = jsonObject.getString("PicUrl");
					}
					if (!jsonObject.isNull("EventUrl")) {
						item.eventUrl = jsonObject.getString("EventUrl");
					}
					message.items.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
