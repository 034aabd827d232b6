/*
 * Holds one app's catalogue entry as string fields and converts it to and from JSON by reflection.
 * Each public field carries a JsonField key. fromJson and toJson walk the class's public fields,
 * skip those without the annotation, and copy each value under its key. An annotated public String
 * field therefore takes part in both directions without further code.
 */
package com.evtemex.chinapost.app.model;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

import com.evtemex.chinapost.app.annotation.JsonField;
import com.evtemex.chinapost.app.util.StringUtils;

/**
 * @描述 App信息模型
 */
public class AppInfo implements Serializable {

    @JsonField(key = "appId")
    public String appId;
    @JsonField(key = "appName")
    public String appName;
    @JsonField(key = "appVersionNo")
    public String appVersionNo;
    @JsonField(key = "appVersionName")
    public String appVersionName;
    @JsonField(key = "appUrl")
    public String appUrl;
    @JsonField(key = "appUpdateHint")
    public String appUpdateHint;
    @JsonField(key = "appDlUrl")
    public String appDlUrl;
    @JsonField(key = "appTitle")
    public String appTitle;
    @JsonField(key = "appIconName")
    public String appIconName;
    @JsonField(key = "appIconUrl")
    public String appIconUrl;
    @JsonField(key = "appSize")
    public String appSize;
    @JsonField(key = "needLogin")
    public String needLogin;
    @JsonField(key = "packageName")
    public String packageName;
    @JsonField(key = "minSdkVersion")
    public String minSdkVersion;
    @JsonField(key = "maxSdkVersion")
    public String maxSdkVersion;
    @JsonField(key = "targetSdkVersion")
    public String targetSdkVersion;
    @JsonField(key = "minMPOVersion")
    public String minMPOVersion;
    @JsonField(key = "maxMPOVersion")
    public String maxMPOVersion;
    @JsonField(key = "appType")
    public String appType;
    @JsonField(key = "appScope")
    public String appScope;
    @JsonField(key = "appLastVersionNo")
    public String appLastVersionNo;
    /**
     * The JSON key starts with a capital A while the field name does not, and lookups use the key
     * exactly.
     */
    @JsonField(key = "AppSecret")
    public String appSecret;
    @JsonField(key = "apkSign")
    public String apkSign;
    @JsonField(key = "displayIndex")
    public String displayIndex;

    /**
     * Returns null for null or blank input, and also when the text does not parse as a JSON
     * object. A key that is absent or JSON null leaves its field null. getString turns numbers and
     * booleans into text, so {"appSize":1024} gives appSize "1024".
     */
    public static AppInfo fromJson(String json) {
        AppInfo appInfo = null;
        if (!StringUtils.isBlank(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                appInfo = new AppInfo();
                Field[] fields = AppInfo.class.getFields();
                for (Field field : fields) {
                    JsonField jsonField = field.getAnnotation(JsonField.class);
                    if (jsonField != null) {
                        String key = jsonField.key();
                        if (!jo.isNull(key)) {
                            // field.set relies on each annotated field being a String. A failure
                            // here is caught, and the partly filled object is still returned.
                            field.set(appInfo, jo.getString(key));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appInfo;
    }

    /**
     * Fields that are null are left out of the output, because putting a null value removes the
     * key. If serialization fails, null is returned.
     */
    public String toJson() {
        String s = null;
        try {
            JSONObject jo = new JSONObject();
            Field[] fields = AppInfo.class.getFields();
            for (Field field : fields) {
                JsonField jsonField = field.getAnnotation(JsonField.class);
                if (jsonField != null) {
                    String key = jsonField.key();
                    Object value = field.get(this);
                    jo.put(key, value);
                }
            }
            s = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
