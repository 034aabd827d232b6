/*
 * Holds a login session's identifiers and tokens as strings. It converts the session to and from
 * JSON using the same seven keys in both directions.
 */
package com.evtemex.chinapost.app.model;

import org.json.JSONObject;

/**
 * @描述 用户会话
 */
public final class UserSession {

    public String uid;
    public String account;
    public String token;
    public String ulToken;
    public String ulId;
    public String guid;
    public String guidCrypt;

    /**
     * Null input returns null before any parsing. Malformed text also returns null, because the
     * session is created only after the JSON parses.
     */
    public static UserSession fromJson(String json) {
        if (json == null) {
            return null;
        }
        UserSession session = null;
        try {
            JSONObject jo = new JSONObject(json);
            session = new UserSession();
            // A key that is absent or JSON null leaves its field null. Non-string values are
            // stored as text, so "ulId":7 gives "7".
            if (!jo.isNull("uid")) {
                session.uid = jo.getString("uid");
            }
            if (!jo.isNull("account")) {
                session.account = jo.getString("account");
            }
            if (!jo.isNull("token")) {
                session.token = jo.getString("token");
            }
            if (!jo.isNull("ulToken")) {
                session.ulToken = jo.getString("ulToken");
            }
            if (!jo.isNull("ulId")) {
                session.ulId = jo.getString("ulId");
            }
            if (!jo.isNull("guid")) {
                session.guid = jo.getString("guid");
            }
            if (!jo.isNull("guidCrypt")) {
                session.guidCrypt = jo.getString("guidCrypt");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }

    /**
     * Returns null when session is null or serialization fails. Null fields are omitted, so an
     * empty session yields {}.
     */
    public static String toJson(UserSession session) {
        String json = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", session.uid);
            jo.put("account", session.account);
            jo.put("token", session.token);
            jo.put("ulToken", session.ulToken);
            jo.put("ulId", session.ulId);
            jo.put("guid", session.guid);
            jo.put("guidCrypt", session.guidCrypt);
            json = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
