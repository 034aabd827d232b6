/*
 * A plain serializable holder for a message's id, title, content, type and time, all kept as
 * strings.
 */
package com.evtemex.chinapost.app.model;

import java.io.Serializable;

/**
 * @描述 字符串域(5个)
 */
public class FiveStrings implements Serializable {

    public String msgId;
    public String title;
    public String content;
    public String msgType;
    public String time;
}
