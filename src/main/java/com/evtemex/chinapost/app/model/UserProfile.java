/*
 * Holds a user's profile as plain strings and maps it to and from a JSON object by fixed keys.
 * toJson writes exactly the keys that fromJson reads, so a round trip through these two methods
 * keeps those fields.
 */
package com.evtemex.chinapost.app.model;

import org.json.JSONObject;

/**
 * @描述 用户信息
 */
public final class UserProfile {

    public String uid;
    public String guid;
    public String nickName;
    public String userName;
    public String address;
    public String email;
    public String sex;
    public String avatar;
    public String mobile;
    public String idcardNo;
    public String role;
    public String servno;
    public String lvId;
    public String mp;

    /**
     * Returns null for null input. A key that is absent or JSON null leaves its field null. Values
     * are read with getString, so a numeric uid of 42 becomes "42".
     */
    public static UserProfile fromJson(String json) {
        if (json == null) {
            return null;
        }
        UserProfile profile = null;
        try {
            JSONObject jo = new JSONObject(json);
            // The profile is created only after parsing succeeds, so malformed text returns null
            // rather than an empty profile. A failure after this point returns the fields copied
            // up to then.
            profile = new UserProfile();
            if (!jo.isNull("uid")) {
                profile.uid = jo.getString("uid");
            }
            if (!jo.isNull("guid")) {
                profile.guid = jo.getString("guid");
            }
            if (!jo.isNull("nickName")) {
                profile.nickName = jo.getString("nickName");
            }
            if (!jo.isNull("userName")) {
                profile.userName = jo.getString("userName");
            }
            if (!jo.isNull("address")) {
                profile.address = jo.getString("address");
            }
            if (!jo.isNull("email")) {
                profile.email = jo.getString("email");
            }
            if (!jo.isNull("sex")) {
                profile.sex = jo.getString("sex");
            }
            if (!jo.isNull("avatar")) {
                profile.avatar = jo.getString("avatar");
            }
            if (!jo.isNull("mobile")) {
                profile.mobile = jo.getString("mobile");
            }
            if (!jo.isNull("role")) {
                profile.role = jo.getString("role");
            }
            if (!jo.isNull("servno")) {
                profile.servno = jo.getString("servno");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * A null profile throws inside the try, so the method returns null. Null fields are dropped
     * from the output, because putting null removes a key, so an all-null profile gives {}.
     */
    public static String toJson(UserProfile profile) {
        String json = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", profile.uid);
            jo.put("guid", profile.guid);
            jo.put("nickName", profile.nickName);
            jo.put("userName", profile.userName);
            jo.put("address", profile.address);
            jo.put("email", profile.email);
            jo.put("sex", profile.sex);
            jo.put("avatar", profile.avatar);
            jo.put("mobile", profile.mobile);
            jo.put("role", profile.role);
            jo.put("servno", profile.servno);
            json = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
