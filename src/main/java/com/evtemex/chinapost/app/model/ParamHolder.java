/*
 * Bundles a device id with a map of parameters. The map reference is final, but entries can still
 * be added or removed.
 */
package com.evtemex.chinapost.app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述 参数容器
 */
public class ParamHolder {

    public String deviceId;
    public final Map params = new HashMap();
}
