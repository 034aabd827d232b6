/*
 * Builds the JSON request bodies the app sends to its server: configuration, login and
 * registration, password, user info, feedback, app list and version queries, and notice pulls.
 * Each static builder fills a JSONObject, turns it into a string and wraps it in an ApiRequest
 * together with the TransCode for that call. No builder throws. If building the body fails, the
 * stack trace is printed and the ApiRequest is created with a null body. The cached notice pull
 * reads stored location and notice numbers from PreferenceStore, and it also fills a list owned by
 * the caller, one entry per TableData row.
 */
package com.evtemex.chinapost.app.notify;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.Location;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.request.TransCode;
import com.evtemex.chinapost.app.util.DeviceInfo;
import com.evtemex.chinapost.app.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息请求封装类
 */
public class RequestBuilder {
    /**
     * Collects device and app facts for the configuration call: the SID, device type, screen size
     * and render info from DeviceInfo, the OS release and SDK level from Build, the app version
     * code, and the package name.
     */
    public static ApiRequest buildConfigInit(Context context) {
        String jstring = null;
        try {
            // The value is boxed, so String.valueOf below takes the Object overload; a null result
            // becomes the text "null" rather than throwing.
            Integer appversion = AppHelper.getVersionCode(context);
            JSONObject params = new JSONObject();
            params.put("OSType", "01");
            params.put("SID", DeviceInfo.getSid(context));
            params.put("DeviceType", DeviceInfo.getDeviceType(context));
            params.put("ScreenSize", DeviceInfo.getScreenSize(context));
            params.put("PhoneRender", DeviceInfo.getPhoneRender(context));
            params.put("OSVersion", String.valueOf(Build.VERSION.RELEASE));
            params.put("SDKVersion", String.valueOf(Build.VERSION.SDK_INT));
            params.put("AppVersion", String.valueOf(appversion));
            params.put("CharacterString", context.getPackageName());
            jstring = params.toString();
        } catch (Exception ex) {
            // Every builder uses this pattern: any exception leaves jstring null, and an
            // ApiRequest is still returned with that null body, so callers never see the
            // exception.
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.CONFIGURATION_INIT, jstring);
    }

    /**
     * Copies the type, id and version number from the AppInfo, and the caller's district code,
     * into the download body; a null item throws inside the try and yields a null body.
     */
    public static ApiRequest buildAppDownload(AppInfo item, String districtCode) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("AppType", item.appType);
            params.put("DistrictCode", districtCode);
            params.put("ServiceId", item.appId);
            params.put("VersionNo", item.appVersionNo);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.NOTIFY_SERVER_APPDOWNLOAD, jstring);
    }

    /**
     * Builds a fixed notice pull that uses no stored state: every row carries message type "3",
     * the same MaxNoticeNo and the same Limit, and only the scope and position code differ.
     */
    public static ApiRequest buildPullBatchMsg(Location location) {
        String jstring = null;
        try {
            String msgType = "3";
            String districtCode = "999999";
            String maxRowId = "999999999999999999";
            String batchNumber = "-10";

            String provinceCode = null;
            String cityCode = null;
            // With no location, both codes stay null and the city check below is skipped, so
            // TableData holds only the country row.
            if (location != null) {
                provinceCode = location.provinceCode;
                cityCode = location.cityCode;
            }

            JSONObject params = new JSONObject();
            JSONArray detail = new JSONArray();

            JSONObject countryEntry = new JSONObject();
            countryEntry.put("MsgType", msgType);
            countryEntry.put("ScopeType", "1");
            countryEntry.put("PosCode", districtCode);
            countryEntry.put("MaxNoticeNo", maxRowId);
            countryEntry.put("Limit", batchNumber);
            detail.put(countryEntry);

            // The province row is also gated on the city code, not on the province code; with a
            // city code present there are three rows, otherwise one.
            if (!TextUtils.isEmpty(cityCode)) {
                JSONObject provinceEntry = new JSONObject();
                provinceEntry.put("MsgType", msgType);
                provinceEntry.put("ScopeType", "2");
                provinceEntry.put("PosCode", provinceCode);
                provinceEntry.put("MaxNoticeNo", maxRowId);
                provinceEntry.put("Limit", batchNumber);
                detail.put(provinceEntry);

                JSONObject cityEntry = new JSONObject();
                cityEntry.put("MsgType", msgType);
                cityEntry.put("ScopeType", "3");
                cityEntry.put("PosCode", cityCode);
                cityEntry.put("MaxNoticeNo", maxRowId);
                cityEntry.put("Limit", batchNumber);
                detail.put(cityEntry);
            }
            // org.json drops a key whose value is null, so a null provinceCode leaves PosCode out
            // of the province row rather than sending null.
            params.put("TableData", detail);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.PULL_BATCHMSG, jstring);
    }

    /**
     * Reads uid and account straight from the session; a null session throws inside the try, and
     * the request goes out with a null body.
     */
    public static ApiRequest buildUserInfoLoad(UserSession session) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("Uid", session.uid);
            params.put("PhoneNo", session.account);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.USERINFO_LOAD, jstring);
    }

    /**
     * The caller's serviceNo is sent under the key DistrictCode; it is the only field in the body.
     */
    public static ApiRequest buildActionsQuery(String serviceNo) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("DistrictCode", serviceNo);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.ACTIONS_QUERY, jstring);
    }

    /**
     * Content and contact are CharSequence values; org.json writes a non-String value as the text
     * of its toString().
     */
    public static ApiRequest buildFeedback(String uid, CharSequence content,
            CharSequence contact) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("Content", content);
            params.put("Contact", contact);
            params.put("Uid", uid);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.FEEDBACK, jstring);
    }

    /**
     * The category picks which inner transaction code the server sees: "password_set_registe" maps
     * to REGISTER and "password_set_forgot" maps to PASSWORD_RESET.
     */
    public static ApiRequest buildVerificationCode(String category,
            String phoneNo) {
        String jstring = null;
        try {
            String innerTransCode = null;
            if ("password_set_registe".equals(category)) {
                innerTransCode = TransCode.REGISTER.transCode;
            } else if ("password_set_forgot".equals(category)) {
                innerTransCode = TransCode.PASSWORD_RESET.transCode;
            }
            // For any other category innerTransCode stays null, and org.json then leaves
            // InnerTransCode out of the body, so only PhoneNo is sent.
            JSONObject params = new JSONObject();
            params.put("InnerTransCode", innerTransCode);
            params.put("PhoneNo", phoneNo);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.VERIFICATIONCODE_GET, jstring);
    }

    /**
     * Only uid and token go into the body; context is not read.
     */
    public static ApiRequest buildLogout(String uid, String token,
            Context context) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("Uid", uid);
            params.put("Token", token);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.LOGOUT, jstring);
    }

    /**
     * Builds a PULL_BATCHMSG body from stored notice numbers. For every TableData entry it also
     * appends one pair to ridPairs, in the same order, so the caller's list grows in step with the
     * request. The three country entries are always sent. The six province and city entries are
     * sent only when a city code is stored, and the one user entry only when uid is non-empty.
     * With both present, 10 entries and 10 pairs are added; with neither, 3.
     */
    public static ApiRequest buildPullBatchMsgWithCache(String uid, String rid,
            Context context, List<Pair<String, String>> ridPairs) {
        String jstring = null;
        try {
            String provinceCode = null;
            String cityCode = null;
            // Location comes from the last stored location JSON; if nothing is stored, both codes
            // stay null and only country and user rows are built.
            String locationJson = PreferenceStore.getLocationLastInfo(context);
            if (!TextUtils.isEmpty(locationJson)) {
                Location location = Location.fromJson(locationJson);
                provinceCode = location.provinceCode;
                cityCode = location.cityCode;
            }
            String districtCode = "999999";
            JSONObject params = new JSONObject();
            // The uid parameter is sent as PhoneNo; a null uid leaves the key out and also skips
            // the user row below.
            params.put("PhoneNo", uid);

            JSONArray detail = new JSONArray();

            // msgType is reassigned before each row, and every lookup and put reads its current
            // value, so each reassignment must stay ahead of the row it belongs to.
            String msgType = "1";

            JSONObject countryType1Entry = new JSONObject();
            String countryType1Scope = "1";
            // Country rows look up the stored pair by message type alone, province rows by type
            // and province code, city rows by type and city code, and the user row by uid.
            Pair<String, String> countryType1Pair = PreferenceStore.getMaxNoticeNo1Pair(msgType, context);

            // When nothing is stored for this key, rid becomes the starting notice number and a
            // Limit is added. For example, an empty stored value with rid "R" sends MaxNoticeNo
            // "R" with Limit "-5", and the pair (first, "R") is added to ridPairs.
            if (TextUtils.isEmpty(countryType1Pair.second)) {
                countryType1Pair = new Pair<String, String>(countryType1Pair.first, rid);
                countryType1Entry.put("Limit", "-5");
            }

            countryType1Entry.put("MsgType", msgType);
            countryType1Entry.put("ScopeType", countryType1Scope);
            countryType1Entry.put("PosCode", districtCode);
            countryType1Entry.put("MaxNoticeNo", countryType1Pair.second);
            detail.put(countryType1Entry);
            // Each pair is added right after its row, so index i of the rows added by this call
            // matches index i of the pairs it appends.
            ridPairs.add(countryType1Pair);

            msgType = "3";
            JSONObject countryType3Entry = new JSONObject();
            String countryType3Scope = "1";
            Pair<String, String> countryType3Pair = PreferenceStore.getMaxNoticeNo1Pair(msgType, context);

            if (TextUtils.isEmpty(countryType3Pair.second)) {
                countryType3Pair = new Pair<String, String>(countryType3Pair.first, rid);
                countryType3Entry.put("Limit", "-5");
            }

            countryType3Entry.put("MsgType", msgType);
            countryType3Entry.put("ScopeType", countryType3Scope);
            countryType3Entry.put("PosCode", districtCode);
            countryType3Entry.put("MaxNoticeNo", countryType3Pair.second);
            detail.put(countryType3Entry);
            ridPairs.add(countryType3Pair);

            msgType = "4";
            JSONObject countryType4Entry = new JSONObject();
            String countryType4Scope = "1";
            Pair<String, String> countryType4Pair = PreferenceStore.getMaxNoticeNo1Pair(msgType, context);

            if (TextUtils.isEmpty(countryType4Pair.second)) {
                countryType4Pair = new Pair<String, String>(countryType4Pair.first, rid);
                // Message type "4" rows use Limit "-1" on the fallback path, while types "1", "2"
                // and "3" use "-5"; rows with a stored number get no Limit at all.
                countryType4Entry.put("Limit", "-1");
            }

            countryType4Entry.put("MsgType", msgType);
            countryType4Entry.put("ScopeType", countryType4Scope);
            countryType4Entry.put("PosCode", districtCode);
            countryType4Entry.put("MaxNoticeNo", countryType4Pair.second);
            detail.put(countryType4Entry);
            ridPairs.add(countryType4Pair);

            // Province and city scoped entries, only when a location is stored
            if (!TextUtils.isEmpty(cityCode)) {
                msgType = "1";
                JSONObject provinceType1Entry = new JSONObject();
                String provinceType1Scope = "2";
                // The province lookup also takes provinceCode, so each province keeps its own
                // stored numbers.
                Pair<String, String> provinceType1Pair = PreferenceStore.getMaxNoticeNo2Pair(msgType,
                        provinceCode, context);
                if (TextUtils.isEmpty(provinceType1Pair.second)) {
                    provinceType1Pair = new Pair<String, String>(provinceType1Pair.first, rid);
                    provinceType1Entry.put("Limit", "-5");
                }

                provinceType1Entry.put("MsgType", msgType);
                provinceType1Entry.put("ScopeType", provinceType1Scope);
                provinceType1Entry.put("PosCode", provinceCode);
                provinceType1Entry.put("MaxNoticeNo", provinceType1Pair.second);
                detail.put(provinceType1Entry);
                ridPairs.add(provinceType1Pair);

                msgType = "3";
                JSONObject provinceType3Entry = new JSONObject();
                String provinceType3Scope = "2";
                Pair<String, String> provinceType3Pair = PreferenceStore.getMaxNoticeNo2Pair(msgType,
                        provinceCode, context);

                if (TextUtils.isEmpty(provinceType3Pair.second)) {
                    provinceType3Pair = new Pair<String, String>(provinceType3Pair.first, rid);
                    provinceType3Entry.put("Limit", "-5");
                }

                provinceType3Entry.put("MsgType", msgType);
                provinceType3Entry.put("ScopeType", provinceType3Scope);
                provinceType3Entry.put("PosCode", provinceCode);
                provinceType3Entry.put("MaxNoticeNo", provinceType3Pair.second);
                detail.put(provinceType3Entry);
                ridPairs.add(provinceType3Pair);

                msgType = "4";
                JSONObject provinceType4Entry = new JSONObject();
                String provinceType4Scope = "2";
                Pair<String, String> provinceType4Pair = PreferenceStore.getMaxNoticeNo2Pair(msgType,
                        provinceCode, context);
                if (TextUtils.isEmpty(provinceType4Pair.second)) {
                    provinceType4Pair = new Pair<String, String>(provinceType4Pair.first, rid);
                    provinceType4Entry.put("Limit", "-1");
                }
                provinceType4Entry.put("MsgType", msgType);
                provinceType4Entry.put("ScopeType", provinceType4Scope);
                provinceType4Entry.put("PosCode", provinceCode);
                provinceType4Entry.put("MaxNoticeNo", provinceType4Pair.second);
                detail.put(provinceType4Entry);
                ridPairs.add(provinceType4Pair);

                msgType = "1";
                JSONObject cityType1Entry = new JSONObject();
                String cityType1Scope = "3";
                // City lookups are keyed by cityCode, which the enclosing check has already shown
                // to be non-empty.
                Pair<String, String> cityType1Pair = PreferenceStore.getMaxNoticeNo3Pair(msgType,
                        cityCode, context);
                if (TextUtils.isEmpty(cityType1Pair.second)) {
                    cityType1Pair = new Pair<String, String>(cityType1Pair.first, rid);
                    cityType1Entry.put("Limit", "-5");
                }

                cityType1Entry.put("MsgType", msgType);
                cityType1Entry.put("ScopeType", cityType1Scope);
                cityType1Entry.put("PosCode", cityCode);
                cityType1Entry.put("MaxNoticeNo", cityType1Pair.second);
                detail.put(cityType1Entry);
                ridPairs.add(cityType1Pair);

                msgType = "3";
                JSONObject cityType3Entry = new JSONObject();
                String cityType3Scope = "3";
                Pair<String, String> cityType3Pair = PreferenceStore.getMaxNoticeNo3Pair(msgType,
                        cityCode, context);

                if (TextUtils.isEmpty(cityType3Pair.second)) {
                    cityType3Pair = new Pair<String, String>(cityType3Pair.first, rid);
                    cityType3Entry.put("Limit", "-5");
                }

                cityType3Entry.put("MsgType", msgType);
                cityType3Entry.put("ScopeType", cityType3Scope);
                cityType3Entry.put("PosCode", cityCode);
                cityType3Entry.put("MaxNoticeNo", cityType3Pair.second);
                detail.put(cityType3Entry);
                ridPairs.add(cityType3Pair);

                msgType = "4";
                JSONObject cityType4Entry = new JSONObject();
                String cityType4Scope = "3";

                Pair<String, String> cityType4Pair = PreferenceStore.getMaxNoticeNo3Pair(msgType,
                        cityCode, context);
                if (TextUtils.isEmpty(cityType4Pair.second)) {
                    cityType4Pair = new Pair<String, String>(cityType4Pair.first, rid);
                    cityType4Entry.put("Limit", "-1");
                }
                cityType4Entry.put("MsgType", msgType);
                cityType4Entry.put("ScopeType", cityType4Scope);
                cityType4Entry.put("PosCode", cityCode);
                cityType4Entry.put("MaxNoticeNo", cityType4Pair.second);
                detail.put(cityType4Entry);
                ridPairs.add(cityType4Pair);
            }

            // User scoped entry, only when a phone number is given
            if (!TextUtils.isEmpty(uid)) {
                // The user row reuses scope "3", the same scope as the city rows, but with message
                // type "2" and a number stored per uid.
                msgType = "2";
                JSONObject userEntry = new JSONObject();
                String loginScopeType = "3";

                Pair<String, String> userPair = PreferenceStore.getMaxNoticeNoPair(uid, context);
                if (TextUtils.isEmpty(userPair.second)) {
                    userPair = new Pair<String, String>(userPair.first, rid);
                    userEntry.put("Limit", "-5");
                }

                userEntry.put("MsgType", msgType);
                userEntry.put("ScopeType", loginScopeType);
                // Position code for the user row is the city code; if no location is stored,
                // cityCode is null and org.json leaves PosCode out of this row.
                userEntry.put("PosCode", cityCode);
                userEntry.put("MaxNoticeNo", userPair.second);
                detail.put(userEntry);
                ridPairs.add(userPair);
            }

            // TableData is attached only after every row is built, so the body holds all rows or,
            // after a failure, no body at all.
            params.put("TableData", detail);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Pairs appended before a failure stay in ridPairs even though the body is null.
            jstring = null;
        }
        return new ApiRequest(TransCode.PULL_BATCHMSG, jstring);
    }

    /**
     * Sends phone number, check code and new password as given, with no checks on any of them.
     */
    public static ApiRequest buildPasswordReset(String phoneNo,
            String checkCode, String newPasswd) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("PhoneNo", phoneNo);
            params.put("CheckCode", checkCode);
            params.put("NewPasswd", newPasswd);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.PASSWORD_RESET, jstring);
    }

    /**
     * The user id is sent under PhoneNo together with the check code, password and service number.
     */
    public static ApiRequest buildRegister(String userid, String verifycode,
            String password, String serviceNo) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("PhoneNo", userid);
            params.put("CheckCode", verifycode);
            params.put("Passwd", password);
            params.put("ServiceNo", serviceNo);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.REGISTER, jstring);
    }

    public static ApiRequest buildAppVersionQueryDefault(String appID) {
        // Passes no device id, so the request carries the stored one.
        return RequestBuilder.buildAppVersionQuery(appID, null);
    }

    /**
     * Sends the phone number and password as given, under PhoneNo and Passwd.
     */
    public static ApiRequest buildLogin(String phoneNo, String password) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("PhoneNo", phoneNo);
            params.put("Passwd", password);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.LOGIN, jstring);
    }

    /**
     * The last field's key is chosen by the caller. A null key makes put throw, which leaves the
     * body null. A key of "UID" or "PhoneNo" replaces the value set just before it.
     */
    public static ApiRequest buildUserInfoChange(String uid, String phoneNum,
            String checkInJsonKey, String checkInValue) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("UID", uid);
            params.put("PhoneNo", phoneNum);
            params.put(checkInJsonKey, checkInValue);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.USERINFO_CHANGE, jstring);
    }

    /**
     * Passes a null deviceId, which buildAppListQuery treats as blank, so the two-argument
     * ApiRequest constructor is used.
     */
    public static ApiRequest buildAppListQueryDefault(String parentID) {
        return buildAppListQuery(parentID, null);
    }

    /**
     * Builds a version query with a TableData array that holds at most one AppID row.
     */
    public static ApiRequest buildAppVersionQuery(String appID,
            String deviceId) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            // OSType:01
            params.put("OSType", "01");
            JSONArray detail = new JSONArray();
            // An empty or null appID still sends TableData, but as an empty array.
            if (!TextUtils.isEmpty(appID)) {
                JSONObject detailDs = new JSONObject();
                detailDs.put("AppID", appID);
                detail.put(detailDs);
            }
            params.put("TableData", detail);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A given deviceId goes in the request header instead of the stored one; it never enters the
        // JSON body.
        if (StringUtils.isBlank(deviceId)) {
            return new ApiRequest(TransCode.APPVERSION_QUERY, jstring);
        } else {
            // The three-argument constructor takes deviceId between the trans code and the body.
            return new ApiRequest(TransCode.APPVERSION_QUERY, deviceId,
                    jstring);
        }
    }

    /**
     * The old and new passwords go in as given, together with the uid and phone number.
     */
    public static ApiRequest buildPasswordChange(String uid, String phoneNo,
            String passwdOld, String passwdNew) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("Uid", uid);
            params.put("PhoneNo", phoneNo);
            params.put("NewPasswd", passwdNew);
            params.put("OldPasswd", passwdOld);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.PASSWORD_CHANGE, jstring);
    }

    /**
     * The body holds only the parent id, under Key; a null parentID leaves the body as an empty
     * object.
     */
    public static ApiRequest buildAppListQuery(String parentID,
            String deviceId) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("Key", parentID);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // As above, deviceId is for the header only and is not part of the body.
        if (StringUtils.isBlank(deviceId)) {
            return new ApiRequest(TransCode.APPLIST_QUERY, jstring);
        } else {
            return new ApiRequest(TransCode.APPLIST_QUERY, deviceId,
                    jstring);
        }
    }
}
