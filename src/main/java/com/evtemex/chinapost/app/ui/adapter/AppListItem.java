/*
 * Pairs an app with the local file path of its icon.
 */
package com.evtemex.chinapost.app.ui.adapter;

import com.evtemex.chinapost.app.model.AppInfo;

public class AppListItem {

    public String iconPath;
    public AppInfo app;
}
