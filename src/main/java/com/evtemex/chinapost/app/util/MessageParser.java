/*
 * Turns a MessageInfo whose content is JSON into a typed message: it reads the MsgType field and
 * hands the same JSON to the matching parser.
 */
package com.evtemex.chinapost.app.util;

import android.text.TextUtils;

import com.evtemex.chinapost.app.message.model.BaseMessage;
import com.evtemex.chinapost.app.message.model.NewsMessage;
import com.evtemex.chinapost.app.message.model.SingleMessage;
import com.evtemex.chinapost.app.message.model.TextMessage;
import com.evtemex.chinapost.app.model.MessageInfo;

import org.json.JSONObject;

public class MessageParser {

    public static BaseMessage parseMessage(MessageInfo msg) {
        BaseMessage message = null;
        try {
            String json = msg.content;
            JSONObject jobj = new JSONObject(json);
            String msgType = null;
            // A missing or JSON-null MsgType leaves msgType null, which matches no branch.
            if (!jobj.isNull("MsgType")) {
                msgType = jobj.getString("MsgType");
            }

            if (TextUtils.equals(msgType, "TEXT")) {
                message = TextMessage.parse(json);
            } else if (TextUtils.equals(msgType, "NEWS")) {
                // 新闻
                message = NewsMessage.parse(json);

            } else if (TextUtils.equals(msgType, "IMAGE")) {
                // 单图
                message = SingleMessage.parse(json);
            }
        } catch (Exception e) {
            // Invalid JSON or a parser failure is printed and yields null, and so does an
            // unrecognised type such as "VIDEO".
            e.printStackTrace();
        }
        return message;
    }
}
