/*
 * Holds one pushed message as plain public fields; being Serializable, it can travel in an Intent
 * extra, and the tests read it back with getSerializableExtra("msg").
 */
package com.evtemex.chinapost.app.model;

import java.io.Serializable;

/**
 * @描述 一条推送消息
 */
public class MessageInfo implements Serializable {

    public String msgId;
    public String msgType;
    public String subMsgType;
    public String title;
    public String createTime;
    public String invalidTime;
    public String content;
    public String appName;
    public String fromUid;
    public String fromUser;
    /** The user a type "2" message is addressed to. */
    public String extra;
    public String status;
    /** Messages of type "2" keep this start value; JsonParser sets 0 for the others. */
    public int flag = 1;
}
