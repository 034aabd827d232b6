package com.evtemex.chinapost.app.ui.adapter;

import com.evtemex.chinapost.app.model.FiveStrings;

public class ActionItemHolder {

    /**
     * Row data for ActionsAdapter, which shows title and time.
     */
    public FiveStrings action;
}
