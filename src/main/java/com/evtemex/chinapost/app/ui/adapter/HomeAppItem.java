/*
 * Holds one home grid entry: an app and its icon's file path.
 */
package com.evtemex.chinapost.app.ui.adapter;

import com.evtemex.chinapost.app.model.AppInfo;

public class HomeAppItem {

    public String iconPath;
    public AppInfo app;
}
