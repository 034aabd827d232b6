package com.evtemex.chinapost.app.ui;

import com.evtemex.chinapost.app.ui.adapter.AppListItem;
import com.evtemex.chinapost.app.util.StringUtils;

import java.util.Comparator;

class AppNameComparator implements Comparator {

    final AppListUI owner;

    AppNameComparator(final AppListUI owner) {
        this.owner = owner;
    }

    public int compareByName(AppListItem o1, AppListItem o2) {
        // If either displayIndex is blank the pair counts as equal; otherwise plain string order,
        // so "10" sorts before "9".
        if(StringUtils.isBlank(o1.app.displayIndex) || StringUtils.isBlank(o2.app.displayIndex)) return 0;
        return o1.app.displayIndex.compareTo(o2.app.displayIndex);
    }


    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByName((AppListItem) lhs, (AppListItem) rhs);
    }
}
