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
     * In each JSON-building method here, any failure is printed and swallowed. The request is
     * still returned, with a null body.
     */
    public static ApiRequest buildConfigInit(Context context) {
        String jstring = null;
        try {
            Integer appversion = AppHelper.getVersionCode(context);
            JSONObject params = new JSONObject();
            params.put("OSType", "01");
            params.put("SID", DeviceInfo.getSid(context));
            params.put("DeviceType", DeviceInfo.getDeviceType(context));
            params.put("ScreenSize", DeviceInfo.getScreenSize(context));
            params.put("PhoneRender", DeviceInfo.getPhoneRender(context));
            params.put("OSVersion", String.valueOf(Build.VERSION.RELEASE));
            params.put("SDKVersion", String.valueOf(Build.VERSION.SDK_INT));
            // If the version code comes back null, String.valueOf sends the text "null" instead of
            // omitting the key.
            params.put("AppVersion", String.valueOf(appversion));
            params.put("CharacterString", context.getPackageName());
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.CONFIGURATION_INIT, jstring);
    }

    public static ApiRequest buildAppDownload(AppInfo item, String districtCode) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            // A null item throws inside the try, so the caller gets a request with a null body
            // rather than an exception.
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
     * Builds a fixed request with no stored state: one country entry, plus province and city
     * entries when a city code is known. All of them use MsgType 3 and Limit -10.
     */
    public static ApiRequest buildPullBatchMsg(Location location) {
        String jstring = null;
        try {
            String b3WithoutDetail = "3";
            String districtCode = "999999";
            // MaxNoticeNo is sent as a string, so this 18-digit value is never parsed as a number
            // here.
            String maxRowId = "999999999999999999";
            String batchNumber = "-10";

            String provinceCode = null;
            String cityCode = null;
            if (location != null) {
                provinceCode = location.provinceCode;
                cityCode = location.cityCode;
            }

            JSONObject params = new JSONObject();
            JSONArray detail = new JSONArray();

            JSONObject ds = new JSONObject();
            ds.put("MsgType", b3WithoutDetail);
            ds.put("ScopeType", "1");
            ds.put("PosCode", districtCode);
            ds.put("MaxNoticeNo", maxRowId);
            ds.put("Limit", batchNumber);
            detail.put(ds);

            // The province entry depends only on cityCode. A null provinceCode therefore gives a
            // province entry with no PosCode key.
            if (!TextUtils.isEmpty(cityCode)) {
                JSONObject ds1 = new JSONObject();
                ds1.put("MsgType", b3WithoutDetail);
                ds1.put("ScopeType", "2");
                ds1.put("PosCode", provinceCode);
                ds1.put("MaxNoticeNo", maxRowId);
                ds1.put("Limit", batchNumber);
                detail.put(ds1);

                JSONObject ds2 = new JSONObject();
                ds2.put("MsgType", b3WithoutDetail);
                ds2.put("ScopeType", "3");
                ds2.put("PosCode", cityCode);
                ds2.put("MaxNoticeNo", maxRowId);
                ds2.put("Limit", batchNumber);
                detail.put(ds2);
            }
            params.put("TableData", detail);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.PULL_BATCHMSG, jstring);
    }

    public static ApiRequest buildUserInfoLoad(UserSession session) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            // A null session is handled the same way: the body is null and nothing is thrown.
            params.put("Uid", session.uid);
            params.put("PhoneNo", session.account);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.USERINFO_LOAD, jstring);
    }

    public static ApiRequest buildActionsQuery(String serviceNo) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            // serviceNo is sent under the DistrictCode key.
            params.put("DistrictCode", serviceNo);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.ACTIONS_QUERY, jstring);
    }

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

    public static ApiRequest buildVerificationCode(String category,
            String phoneNo) {
        String jstring = null;
        try {
            String innerTransCode = null;
            // Any other category leaves innerTransCode null, and org.json then omits
            // InnerTransCode from the body.
            if ("password_set_registe".equals(category)) {
                innerTransCode = TransCode.REGISTER.transCode;
            } else if ("password_set_forgot".equals(category)) {
                innerTransCode = TransCode.PASSWORD_RESET.transCode;
            }
            JSONObject params = new JSONObject();
            params.put("InnerTransCode", innerTransCode);
            params.put("PhoneNo", phoneNo);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.VERIFICATIONCODE_GET, jstring);
    }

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
     * appends one pair to rid_maps, in the same order, so the caller's list grows in step with the
     * request. The three country entries are always sent. The six province and city entries are
     * sent only when a city code is stored, and the one user entry only when uid is non-empty.
     * With both present, 10 entries and 10 pairs are added; with neither, 3.
     */
    public static ApiRequest buildPullBatchMsgWithCache(String uid, String rid,
            Context context, List<Pair<String, String>> rid_maps) {
        String jstring = null;
        try {
            String provinceCode = null;
            String cityCode = null;
            String locationJson = PreferenceStore.getLocationLastInfo(context);
            // If the stored location text parses to null, the dereference throws and is caught
            // below. The request then carries a null body, and no pair has been added yet.
            if (!TextUtils.isEmpty(locationJson)) {
                Location location = Location.fromJson(locationJson);
                provinceCode = location.provinceCode;
                cityCode = location.cityCode;
            }
            String districtCode = "999999";
            JSONObject params = new JSONObject();
            params.put("PhoneNo", uid);

            JSONArray detail = new JSONArray();

            String msgType = "1";

            JSONObject ds11 = new JSONObject();
            String scopeType = "1";
            Pair<String, String> pair11 = PreferenceStore.getMaxNoticeNo1Pair(msgType, context);

            // An empty stored number makes rid the MaxNoticeNo and adds a Limit. When a number is
            // stored, no Limit key is sent at all.
            if (TextUtils.isEmpty(pair11.second)) {
                pair11 = new Pair<String, String>(pair11.first, rid);
                // In every scope below, types 1 and 3 start with Limit -5 and type 4 with -1.
                ds11.put("Limit", "-5");
            }

            ds11.put("MsgType", msgType);
            ds11.put("ScopeType", scopeType);
            ds11.put("PosCode", districtCode);
            ds11.put("MaxNoticeNo", pair11.second);
            detail.put(ds11);
            // The pair keeps its stored first value, and only second is replaced by rid. This is
            // the pair the caller receives.
            rid_maps.add(pair11);

            msgType = "3";
            JSONObject ds22 = new JSONObject();
            String scopeType2 = "1";
            Pair<String, String> pair22 = PreferenceStore.getMaxNoticeNo1Pair(msgType, context);

            if (TextUtils.isEmpty(pair22.second)) {
                pair22 = new Pair<String, String>(pair22.first, rid);
                ds22.put("Limit", "-5");
            }

            ds22.put("MsgType", msgType);
            ds22.put("ScopeType", scopeType2);
            ds22.put("PosCode", districtCode);
            ds22.put("MaxNoticeNo", pair22.second);
            detail.put(ds22);
            rid_maps.add(pair22);

            msgType = "4";
            JSONObject ds33 = new JSONObject();
            String scopeType3 = "1";
            Pair<String, String> pair33 = PreferenceStore.getMaxNoticeNo1Pair(msgType, context);

            if (TextUtils.isEmpty(pair33.second)) {
                pair33 = new Pair<String, String>(pair33.first, rid);
                ds33.put("Limit", "-1");
            }

            ds33.put("MsgType", msgType);
            ds33.put("ScopeType", scopeType3);
            ds33.put("PosCode", districtCode);
            ds33.put("MaxNoticeNo", pair33.second);
            detail.put(ds33);
            rid_maps.add(pair33);

            // Province and city scoped entries, only when a location is stored
            if (!TextUtils.isEmpty(cityCode)) {
                msgType = "1";
                JSONObject ds1 = new JSONObject();
                String scopeType1 = "2";
                Pair<String, String> pair1 = PreferenceStore.getMaxNoticeNo2Pair(msgType,
                        provinceCode, context);
                if (TextUtils.isEmpty(pair1.second)) {
                    pair1 = new Pair<String, String>(pair1.first, rid);
                    ds1.put("Limit", "-5");
                }

                ds1.put("MsgType", msgType);
                ds1.put("ScopeType", scopeType1);
                // provinceCode is not checked here. If it is null, org.json drops PosCode from the
                // province entries.
                ds1.put("PosCode", provinceCode);
                ds1.put("MaxNoticeNo", pair1.second);
                detail.put(ds1);
                rid_maps.add(pair1);

                msgType = "3";
                JSONObject ds2 = new JSONObject();
                String scopeType4 = "2";
                Pair<String, String> pair2 = PreferenceStore.getMaxNoticeNo2Pair(msgType,
                        provinceCode, context);

                if (TextUtils.isEmpty(pair2.second)) {
                    pair2 = new Pair<String, String>(pair2.first, rid);
                    ds2.put("Limit", "-5");
                }

                ds2.put("MsgType", msgType);
                ds2.put("ScopeType", scopeType4);
                ds2.put("PosCode", provinceCode);
                ds2.put("MaxNoticeNo", pair2.second);
                detail.put(ds2);
                rid_maps.add(pair2);

                msgType = "4";
                JSONObject ds3 = new JSONObject();
                String scopeType5 = "2";
                Pair<String, String> pair3 = PreferenceStore.getMaxNoticeNo2Pair(msgType,
                        provinceCode, context);
                if (TextUtils.isEmpty(pair3.second)) {
                    pair3 = new Pair<String, String>(pair3.first, rid);
                    ds3.put("Limit", "-1");
                }
                ds3.put("MsgType", msgType);
                ds3.put("ScopeType", scopeType5);
                ds3.put("PosCode", provinceCode);
                ds3.put("MaxNoticeNo", pair3.second);
                detail.put(ds3);
                rid_maps.add(pair3);

                msgType = "1";
                JSONObject ds4 = new JSONObject();
                String scopeType6 = "3";
                Pair<String, String> pair4 = PreferenceStore.getMaxNoticeNo3Pair(msgType,
                        cityCode, context);
                if (TextUtils.isEmpty(pair4.second)) {
                    pair4 = new Pair<String, String>(pair4.first, rid);
                    ds4.put("Limit", "-5");
                }

                ds4.put("MsgType", msgType);
                ds4.put("ScopeType", scopeType6);
                ds4.put("PosCode", cityCode);
                ds4.put("MaxNoticeNo", pair4.second);
                detail.put(ds4);
                rid_maps.add(pair4);

                msgType = "3";
                JSONObject ds5 = new JSONObject();
                String scopeType8 = "3";
                Pair<String, String> pair5 = PreferenceStore.getMaxNoticeNo3Pair(msgType,
                        cityCode, context);

                if (TextUtils.isEmpty(pair5.second)) {
                    pair5 = new Pair<String, String>(pair5.first, rid);
                    ds5.put("Limit", "-5");
                }

                ds5.put("MsgType", msgType);
                ds5.put("ScopeType", scopeType8);
                ds5.put("PosCode", cityCode);
                ds5.put("MaxNoticeNo", pair5.second);
                detail.put(ds5);
                rid_maps.add(pair5);

                msgType = "4";
                JSONObject ds6 = new JSONObject();
                String scopeType9 = "3";

                Pair<String, String> pair6 = PreferenceStore.getMaxNoticeNo3Pair(msgType,
                        cityCode, context);
                if (TextUtils.isEmpty(pair6.second)) {
                    pair6 = new Pair<String, String>(pair6.first, rid);
                    ds6.put("Limit", "-1");
                }
                ds6.put("MsgType", msgType);
                ds6.put("ScopeType", scopeType9);
                ds6.put("PosCode", cityCode);
                ds6.put("MaxNoticeNo", pair6.second);
                detail.put(ds6);
                rid_maps.add(pair6);
            }

            // User scoped entry, only when a phone number is given
            if (!TextUtils.isEmpty(uid)) {
                msgType = "2";
                JSONObject ds7 = new JSONObject();
                String loginScopeType = "3";

                Pair<String, String> pair7 = PreferenceStore.getMaxNoticeNoPair(uid, context);
                if (TextUtils.isEmpty(pair7.second)) {
                    pair7 = new Pair<String, String>(pair7.first, rid);
                    ds7.put("Limit", "-5");
                }

                ds7.put("MsgType", msgType);
                ds7.put("ScopeType", loginScopeType);
                // The user entry takes cityCode as its PosCode. Without a stored location that is
                // null, and the key is left out of this entry.
                ds7.put("PosCode", cityCode);
                ds7.put("MaxNoticeNo", pair7.second);
                detail.put(ds7);
                rid_maps.add(pair7);
            }

            params.put("TableData", detail);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Pairs appended before a failure stay in rid_maps even though the body is null.
            jstring = null;
        }
        return new ApiRequest(TransCode.PULL_BATCHMSG, jstring);
    }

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

    public static ApiRequest buildRegister(String userid, String verifycode,
            String password, String serviceNo) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            // The user id is sent as PhoneNo.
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
        // Passes no version number, so the request is built with the constructor that takes none.
        return RequestBuilder.buildAppVersionQuery(appID, null);
    }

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

    public static ApiRequest buildUserInfoChange(String uid, String phoneNum,
            String checkInJsonKey, String checkInValue) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("UID", uid);
            params.put("PhoneNo", phoneNum);
            // The caller chooses this key. "UID" or "PhoneNo" would overwrite the values above,
            // and a null key makes put throw, which leaves the body null.
            params.put(checkInJsonKey, checkInValue);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ApiRequest(TransCode.USERINFO_CHANGE, jstring);
    }

    public static ApiRequest buildAppListQueryDefault(String location) {
        return buildAppListQuery(location, null);
    }

    public static ApiRequest buildAppVersionQuery(String appID,
            String latestVersionNo) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            // OSType:01
            params.put("OSType", "01");
            JSONArray detail = new JSONArray();
            // An empty appID still sends TableData, as an empty array.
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
        // latestVersionNo only selects the ApiRequest constructor; it never enters the JSON body.
        if (StringUtils.isBlank(latestVersionNo)) {
            return new ApiRequest(TransCode.APPVERSION_QUERY, jstring);
        } else {
            return new ApiRequest(TransCode.APPVERSION_QUERY, latestVersionNo,
                    jstring);
        }
    }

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

    public static ApiRequest buildAppListQuery(String parentID,
            String latestVersionNo) {
        String jstring = null;
        try {
            JSONObject params = new JSONObject();
            params.put("Key", parentID);
            jstring = params.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // As above, latestVersionNo only selects the constructor and is not part of the body.
        if (StringUtils.isBlank(latestVersionNo)) {
            return new ApiRequest(TransCode.APPLIST_QUERY, jstring);
        } else {
            return new ApiRequest(TransCode.APPLIST_QUERY, latestVersionNo,
                    jstring);
        }
    }
}
