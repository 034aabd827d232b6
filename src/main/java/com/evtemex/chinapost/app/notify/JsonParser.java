/*
 * Turns JSON response bodies into model objects: a login session, flat and grouped message lists,
 * device configuration, a user profile and app descriptors. Each static method builds a fresh
 * JSONObject from its input and copies string values into a new model object. Most fields are
 * copied only when their key is present and not JSON null, so any skipped field keeps the model's
 * default. Exceptions raised while parsing are caught inside each method, so callers get a partly
 * filled object or list instead of an exception; only parseDeviceConfig and parseAppInfo can
 * return null. The methods share no state, so they can be called in any order.
 */
package com.evtemex.chinapost.app.notify;

import android.content.Context;
import android.text.TextUtils;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.FiveStrings;
import com.evtemex.chinapost.app.model.MessageInfo;
import com.evtemex.chinapost.app.model.ParamHolder;
import com.evtemex.chinapost.app.model.UserProfile;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Log tag, read only by parseDeviceConfig.
     */
    private static final String TAG = JsonParser.class.getSimpleName();

    /**
     * Builds a session for userName from a login response: Token is read from the top level, and
     * the ids and tokens come from the nested UserInfo object. The account is set before parsing,
     * so input that cannot be parsed still yields a session that carries only the account name.
     */
    public static UserSession parseLoginInfo(String userName, String responseJson, Context context) {
        UserSession info = new UserSession();
        info.account = userName;
        try {
            JSONObject json = new JSONObject(responseJson);
            // isNull is true for a missing key as well as for an explicit JSON null, so in either
            // case the field keeps its default.
            if (!json.isNull("Token")) {
                info.token = json.getString("Token");
            }
            if (!json.isNull("UserInfo")) {
                // Rebinds json to the nested object, so every read below looks up its key inside
                // UserInfo, not at the top level.
                json = json.getJSONObject("UserInfo");
                if (!json.isNull("Uid")) {
                    info.uid = json.getString("Uid");
                }
                if (!json.isNull("ul_uid")) {
                    info.ulId = json.getString("ul_uid");
                }
                if (!json.isNull("Uul_tokenid")) {
                    info.ulToken = json.getString("Uul_tokenid");
                }
                if (!json.isNull("Guid")) {
                    info.guid = json.getString("Guid");
                }
                if (!json.isNull("DesGUid")) {
                    info.guidCrypt = json.getString("DesGUid");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned in every case, so this method never returns null.
        return info;
    }

    /**
     * Reads the TableData array of a message listing and maps each element to a FiveStrings that
     * holds id, title, content, type and time, in server order. Blank input returns an empty list
     * before any JSON parsing. If an element fails to parse, the catch ends the loop and the list
     * keeps the elements already added.
     */
    public static List parseMessages(String paramStr) {
        List list = new ArrayList();
        if (StringUtils.isBlank(paramStr)) {
            return list;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            if (!jsonObject.isNull("TableData")) {
                JSONArray jsonArray = jsonObject.getJSONArray("TableData");
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    // The outer object is not read again after TableData is fetched, so the same
                    // variable is reused for each element; each element must be an object, or
                    // getJSONObject throws and parsing stops.
                    jsonObject = jsonArray.getJSONObject(i);
                    FiveStrings action = new FiveStrings();
                    if (!jsonObject.isNull("MsgID")) {
                        action.msgId = jsonObject.getString("MsgID");
                    }
                    if (!jsonObject.isNull("MsgTitle")) {
                        action.title = jsonObject.getString("MsgTitle");
                    }
                    if (!jsonObject.isNull("MsgContent")) {
                        action.content = jsonObject.getString("MsgContent");
                    }
                    if (!jsonObject.isNull("MsgType")) {
                        action.msgType = jsonObject.getString("MsgType");
                    }
                    if (!jsonObject.isNull("MsgTime")) {
                        action.time = jsonObject.getString("MsgTime");
                    }
                    list.add(action);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses TableData as an array of arrays and returns a list whose entries are ArrayLists of
     * MessageInfo, one inner list per group, in server order. extra is attached only to messages
     * whose MsgType is "2". Every other message gets flag 0, and type-2 messages keep whatever
     * flag MessageInfo starts with.
     */
    public static List parseMessageGroups(String extra, String responseJson) {
        List list = new ArrayList();
        try {
            JSONObject parentJson = new JSONObject(responseJson);
            // has is true even when TableData is JSON null; in that case getJSONArray throws and
            // the outer catch returns the empty list.
            if (parentJson.has("TableData")) {
                JSONArray parentJsonArray = parentJson.getJSONArray("TableData");
                if (parentJsonArray.length() > 0) {
                    // This inner try keeps the groups finished before a failure. For example,
                    // TableData [[{...}], 5] yields one group, then getJSONArray fails on 5. A
                    // group that is still being built when the failure hits is dropped, because it
                    // is added only after its own loop completes.
                    try {
                        for (int j = 0; j < parentJsonArray.length(); j++) {
                            // Each TableData element must itself be an array; a plain object at
                            // this position throws, and the loop ends here.
                            JSONArray childJsonArray = parentJsonArray.getJSONArray(j);
                            ArrayList childArrayList = new ArrayList();
                            for (int k = 0; k < childJsonArray.length(); k++) {
                                JSONObject childJson = childJsonArray.getJSONObject(k);
                                MessageInfo messageInfo = new MessageInfo();
                                if (!childJson.isNull("MsgID")) {
                                    messageInfo.msgId = childJson.getString("MsgID");
                                }
                                if (!childJson.isNull("MsgType")) {
                                    messageInfo.msgType = childJson.getString("MsgType");
                                }
                                if (!childJson.isNull("SubMsgType")) {
                                    messageInfo.subMsgType = childJson.getString("SubMsgType");
                                }
                                if (!childJson.isNull("Title")) {
                                    messageInfo.title = childJson.getString("Title");
                                }
                                if (!childJson.isNull("CTime")) {
                                    messageInfo.createTime = childJson.getString("CTime");
                                }
                                if (!childJson.isNull("InValidTime")) {
                                    messageInfo.invalidTime = childJson.getString("InValidTime");
                                }
                                if (!childJson.isNull("MsgContent")) {
                                    messageInfo.content = childJson.getString("MsgContent");
                                }
                                if (!childJson.isNull("AppName")) {
                                    messageInfo.appName = childJson.getString("AppName");
                                }
                                if (!childJson.isNull("FromUid")) {
                                    messageInfo.fromUid = childJson.getString("FromUid");
                                }
                                if (!childJson.isNull("FromUser")) {
                                    messageInfo.fromUser = childJson.getString("FromUser");
                                }
                                // TextUtils.equals treats a null msgType, which happens when
                                // MsgType is missing, as unequal to "2", so such a message takes
                                // the flag 0 branch below and gets no extra.
                                if (TextUtils.equals("2", messageInfo.msgType)) {
                                    messageInfo.extra = extra;
                                }
                                if (!TextUtils.equals("2", messageInfo.msgType)) {
                                    messageInfo.flag = 0;
                                }
                                childArrayList.add(messageInfo);
                            }
                            list.add(childArrayList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the same nested TableData layout as parseMessageGroups but flattens all groups into
     * one list of MessageInfo, kept in group order, and sets neither extra nor flag. A single
     * catch wraps everything, so a malformed group or element ends parsing and the list keeps only
     * the messages read before it.
     */
    public static List parseMessageDetails(String paramString) {
        List list = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(paramString);
            if (!jsonObject.isNull("TableData")) {
                JSONArray jsonArray = jsonObject.getJSONArray("TableData");
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    // An element of TableData that is not an array throws here, which stops the
                    // whole parse rather than skipping that group.
                    JSONArray innerArray = jsonArray.getJSONArray(i);
                    for (int j = 0; j < innerArray.length(); j++) {
                        jsonObject = innerArray.getJSONObject(j);
                        MessageInfo messageInfo = new MessageInfo();
                        if (!jsonObject.isNull("MsgID")) {
                            messageInfo.msgId = jsonObject.getString("MsgID");
                        }
                        if (!jsonObject.isNull("MsgType")) {
                            messageInfo.msgType = jsonObject.getString("MsgType");
                        }
                        if (!jsonObject.isNull("SubMsgType")) {
                            messageInfo.subMsgType = jsonObject.getString("SubMsgType");
                        }
                        if (!jsonObject.isNull("Title")) {
                            messageInfo.title = jsonObject.getString("Title");
                        }
                        if (!jsonObject.isNull("CTime")) {
                            messageInfo.createTime = jsonObject.getString("CTime");
                        }
                        if (!jsonObject.isNull("InValidTime")) {
                            messageInfo.invalidTime = jsonObject.getString("InValidTime");
                        }
                        if (!jsonObject.isNull("MsgContent")) {
                            messageInfo.content = jsonObject.getString("MsgContent");
                        }
                        if (!jsonObject.isNull("AppName")) {
                            messageInfo.appName = jsonObject.getString("AppName");
                        }
                        if (!jsonObject.isNull("FromUid")) {
                            messageInfo.fromUid = jsonObject.getString("FromUid");
                        }
                        if (!jsonObject.isNull("FromUser")) {
                            messageInfo.fromUser = jsonObject.getString("FromUser");
                        }
                        list.add(messageInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads DeviceID and copies every key of the ConfigInfo object into paramHolder.params as
     * text. Returns null when DeviceID is missing, JSON null or blank as judged by
     * StringUtils.isBlank. Input that fails to parse at all never reaches that check, so it
     * returns a holder with no deviceId instead of null.
     */
    public static ParamHolder parseDeviceConfig(String jsonString) {
        ParamHolder paramHolder = new ParamHolder();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.isNull("DeviceID")) {
                paramHolder.deviceId = jsonObject.getString("DeviceID");
            }
            // Logged before the blank check, so a missing id is logged as well.
            Logger.error(TAG, "deviceId = " + paramHolder.deviceId);
            if (StringUtils.isBlank(paramHolder.deviceId)) {
                return null;
            }
            // has is true for a ConfigInfo that is JSON null; getJSONObject then throws, and the
            // holder is returned with its deviceId and no params.
            if (jsonObject.has("ConfigInfo")) {
                jsonObject = jsonObject.getJSONObject("ConfigInfo");
                Iterator<String> keyItr = jsonObject.keys();
                while (keyItr.hasNext()) {
                    String key = keyItr.next();
                    // Unlike the other fields, these values get no isNull check, and getString
                    // coerces non-string values, so numbers and booleans are stored as their text
                    // form. If a value fails, the entries already put stay in params.
                    String value = jsonObject.getString(key);
                    Logger.error(TAG, "Key[" + key + "], Value[" + value + "]");
                    paramHolder.params.put(key, value);
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, e);
        }
        return paramHolder;
    }

    /**
     * Maps a flat profile object directly onto UserProfile, with no nested object to descend into.
     * PhoneNo goes to mobile and ServiceNo to servno. If parsing fails, the profile is still
     * returned with whatever fields were set before the error.
     */
    public static UserProfile parseUserProfile(String responseStr) {
        UserProfile userInfo = new UserProfile();
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            if (!jsonObject.isNull("Uid")) {
                userInfo.uid = jsonObject.getString("Uid");
            }
            if (!jsonObject.isNull("Guid")) {
                userInfo.guid = jsonObject.getString("Guid");
            }
            if (!jsonObject.isNull("PhoneNo")) {
                userInfo.mobile = jsonObject.getString("PhoneNo");
            }
            if (!jsonObject.isNull("NickName")) {
                userInfo.nickName = jsonObject.getString("NickName");
            }
            if (!jsonObject.isNull("Sex")) {
                userInfo.sex = jsonObject.getString("Sex");
            }
            if (!jsonObject.isNull("UserName")) {
                userInfo.userName = jsonObject.getString("UserName");
            }
            if (!jsonObject.isNull("Email")) {
                userInfo.email = jsonObject.getString("Email");
            }
            if (!jsonObject.isNull("Address")) {
                userInfo.address = jsonObject.getString("Address");
            }
            if (!jsonObject.isNull("IdcardNo")) {
                userInfo.idcardNo = jsonObject.getString("IdcardNo");
            }
            if (!jsonObject.isNull("LvId")) {
                userInfo.lvId = jsonObject.getString("LvId");
            }
            if (!jsonObject.isNull("LvId")) {
                userInfo.lvId = jsonObject.getString("LvId");
            }
            if (!jsonObject.isNull("Mp")) {
                userInfo.mp = jsonObject.getString("Mp");
            }
            if (!jsonObject.isNull("Role")) {
                userInfo.role = jsonObject.getString("Role");
            }
            if (!jsonObject.isNull("ServiceNo")) {
                userInfo.servno = jsonObject.getString("ServiceNo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Returns an AppInfo only when TableData holds exactly one element. Zero or several elements,
     * a missing TableData, or input that cannot be parsed all give null. The object is created
     * before its fields are read, so an error on a later field returns an AppInfo with only the
     * earlier fields filled.
     */
    public static AppInfo parseAppInfo(String responseStr) {
        AppInfo appInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            if (!jsonObject.isNull("TableData")) {
                JSONArray appInfoArray = jsonObject.getJSONArray("TableData");
                // For example, a TableData that lists two apps is not reduced to its first entry;
                // appInfo stays null and null is returned.
                if (1 == appInfoArray.length()) {
                    jsonObject = appInfoArray.getJSONObject(0);

                    appInfo = new AppInfo();
                    // Key names here differ from parseAppInfoList: AppID fills appId, AppURI fills
                    // appUrl and IconName fills appIconName, while ClientVersion fills
                    // appVersionName and VersionNo fills appVersionNo.
                    if (!jsonObject.isNull("AppID")) {
                        appInfo.appId = jsonObject.getString("AppID");
                    }
                    if (!jsonObject.isNull("AppName")) {
                        appInfo.appName = jsonObject.getString("AppName");
                    }
                    if (!jsonObject.isNull("VersionNo")) {
                        appInfo.appVersionNo = jsonObject.getString("VersionNo");
                    }
                    if (!jsonObject.isNull("ClientVersion")) {
                        appInfo.appVersionName = jsonObject.getString("ClientVersion");
                    }
                    if (!jsonObject.isNull("AppURI")) {
                        appInfo.appUrl = jsonObject.getString("AppURI");
                    }
                    if (!jsonObject.isNull("UpdateHint")) {
                        appInfo.appUpdateHint = jsonObject.getString("UpdateHint");
                    }
                    if (!jsonObject.isNull("AppTitle")) {
                        appInfo.appTitle = jsonObject.getString("AppTitle");
                    }
                    if (!jsonObject.isNull("IconName")) {
                        appInfo.appIconName = jsonObject.getString("IconName");
                    }
                    if (!jsonObject.isNull("IconUri")) {
                        appInfo.appIconUrl = jsonObject.getString("IconUri");
                    }
                    if (!jsonObject.isNull("AppSize")) {
                        appInfo.appSize = jsonObject.getString("AppSize");
                    }
                    if (!jsonObject.isNull("NeedLogin")) {
                        appInfo.needLogin = jsonObject.getString("NeedLogin");
                    }
                    if (!jsonObject.isNull("PackageName")) {
                        appInfo.packageName = jsonObject.getString("PackageName");
                    }
                    if (!jsonObject.isNull("MinSdkVersion")) {
                        appInfo.minSdkVersion = jsonObject.getString("MinSdkVersion");
                    }
                    if (!jsonObject.isNull("MaxSdkVersion")) {
                        appInfo.maxSdkVersion = jsonObject.getString("MaxSdkVersion");
                    }
                    if (!jsonObject.isNull("TargetSdkVersion")) {
                        appInfo.targetSdkVersion = jsonObject.getString("TargetSdkVersion");
                    }
                    if (!jsonObject.isNull("TargetSdkVersion")) {
                        appInfo.targetSdkVersion = jsonObject.getString("TargetSdkVersion");
                    }
                    if (!jsonObject.isNull("MinMpoVersion")) {
                        appInfo.minMPOVersion = jsonObject.getString("MinMpoVersion");
                    }
                    if (!jsonObject.isNull("MaxMpoVersion")) {
                        appInfo.maxMPOVersion = jsonObject.getString("MaxMpoVersion");
                    }
                    if (!jsonObject.isNull("AppType")) {
                        appInfo.appType = jsonObject.getString("AppType");
                    }
                    if (!jsonObject.isNull("Scope")) {
                        appInfo.appScope = jsonObject.getString("Scope");
                    }
                    if (!jsonObject.isNull("AppSecret")) {
                        appInfo.appSecret = jsonObject.getString("AppSecret");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Builds one AppInfo per TableData element, in server order, and returns an empty list when
     * TableData is missing or the input cannot be parsed. Some keys differ from parseAppInfo for
     * the same fields: ServiceId fills appId, DownloadUrl fills appUrl and AppIcon fills
     * appIconName. This listing also reads DefaultIndex into displayIndex and Signature into
     * apkSign.
     */
    public static List parseAppInfoList(String responseStr) {
        List list = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            if (!jsonObject.isNull("TableData")) {
                JSONArray jsonArray = jsonObject.getJSONArray("TableData");
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    // An element that is not an object throws here. The catch then ends the loop,
                    // so the apps added before it are kept and the later ones are lost.
                    jsonObject = jsonArray.getJSONObject(i);
                    AppInfo info = new AppInfo();
                    if (!jsonObject.isNull("ServiceId")) {
                        info.appId = jsonObject.getString("ServiceId");
                    }
                    if (!jsonObject.isNull("AppName")) {
                        info.appName = jsonObject.getString("AppName");
                    }
                    if (!jsonObject.isNull("VersionNo")) {
                        info.appVersionNo = jsonObject.getString("VersionNo");
                    }
                    if (!jsonObject.isNull("ClientVersion")) {
                        info.appVersionName = jsonObject.getString("ClientVersion");
                    }
                    if (!jsonObject.isNull("DownloadUrl")) {
                        info.appUrl = jsonObject.getString("DownloadUrl");
                    }
                    if (!jsonObject.isNull("UpdateHint")) {
                        info.appUpdateHint = jsonObject.getString("UpdateHint");
                    }
                    if (!jsonObject.isNull("AppTitle")) {
                        info.appTitle = jsonObject.getString("AppTitle");
                    }
                    if (!jsonObject.isNull("AppIcon")) {
                        info.appIconName = jsonObject.getString("AppIcon");
                    }
                    if (!jsonObject.isNull("IconUri")) {
                        info.appIconUrl = jsonObject.getString("IconUri");
                    }
                    if (!jsonObject.isNull("AppSize")) {
                        info.appSize = jsonObject.getString("AppSize");
                    }
                    if (!jsonObject.isNull("NeedLogin")) {
                        info.needLogin = jsonObject.getString("NeedLogin");
                    }
                    if (!jsonObject.isNull("PackageName")) {
                        info.packageName = jsonObject.getString("PackageName");
                    }
                    if (!jsonObject.isNull("MinSdkVersion")) {
                        info.minSdkVersion = jsonObject.getString("MinSdkVersion");
                    }
                    if (!jsonObject.isNull("MaxSdkVersion")) {
                        info.maxSdkVersion = jsonObject.getString("MaxSdkVersion");
                    }
                    if (!jsonObject.isNull("TargetSdkVersion")) {
                        info.targetSdkVersion = jsonObject.getString("TargetSdkVersion");
                    }
                    if (!jsonObject.isNull("TargetSdkVersion")) {
                        info.targetSdkVersion = jsonObject.getString("TargetSdkVersion");
                    }
                    if (!jsonObject.isNull("MinMpoVersion")) {
                        info.minMPOVersion = jsonObject.getString("MinMpoVersion");
                    }
                    if (!jsonObject.isNull("MaxMpoVersion")) {
                        info.maxMPOVersion = jsonObject.getString("MaxMpoVersion");
                    }
                    if (!jsonObject.isNull("AppType")) {
                        info.appType = jsonObject.getString("AppType");
                    }
                    if (!jsonObject.isNull("Scope")) {
                        info.appScope = jsonObject.getString("Scope");
                    }
                    if (!jsonObject.isNull("AppSecret")) {
                        info.appSecret = jsonObject.getString("AppSecret");
                    }
                    if (!jsonObject.isNull("DefaultIndex")) {
                        info.displayIndex = jsonObject.getString("DefaultIndex");
                    }
                    if (!jsonObject.isNull("Signature")) {
                        info.apkSign = jsonObject.getString("Signature");
                    }
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
