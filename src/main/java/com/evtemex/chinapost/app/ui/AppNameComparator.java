package com.evtemex.chinapost.app.ui;

import com.evtemex.chinapost.app.ui.adapter.AppListItem;
import com.evtemex.chinapost.app.util.StringUtils;

import java.util.Comparator;

class AppNameComparator implements Comparator {

    final AppListUI owner;

    AppNameComparator(final AppListUI owner) {
        this.owner = owner;
    }

    public int compareByDisplayIndex(AppListItem o1, AppListItem o2) {
        // Blank displayIndexes sort after the others and count as equal among themselves;
        // otherwise plain string order, so "10" sorts before "9".
        boolean blank1 = StringUtils.isBlank(o1.app.displayIndex), blank2 = StringUtils.isBlank(o2.app.displayIndex);
        if(blank1 || blank2) return Boolean.compare(blank1, blank2);
        return o1.app.displayIndex.compareTo(o2.app.displayIndex);
    }


    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByDisplayIndex((AppListItem) lhs, (AppListItem) rhs);
    }
}
