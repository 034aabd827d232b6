package com.evtemex.chinapost.app.model;

import java.io.Serializable;

/**
 * @描述 字符串域(5个)
 */
public class FiveStrings implements Serializable {

    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
}
