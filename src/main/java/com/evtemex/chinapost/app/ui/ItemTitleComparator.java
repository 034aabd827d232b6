package com.evtemex.chinapost.app.ui;

import com.evtemex.chinapost.app.ui.adapter.HomeAppItem;
import com.evtemex.chinapost.app.util.StringUtils;

import java.util.Comparator;

class ItemTitleComparator implements Comparator<HomeAppItem>{
    final MainActivity activity;

    ItemTitleComparator(MainActivity activity){
        this.activity=activity;
    }

    /**
     * Compares by app title using String.compareTo, which is case-sensitive and goes by char
     * values. Blank titles sort after the others and count as equal among themselves.
     */
    public int compareTitles(HomeAppItem a,HomeAppItem b){
        boolean blankA=StringUtils.isBlank(a.app.appTitle),blankB=StringUtils.isBlank(b.app.appTitle);
        if(!blankA&&!blankB){
            return a.app.appTitle.compareTo(b.app.appTitle);
        }else{
            return Boolean.compare(blankA, blankB);
        }
    }

    @Override
    public int compare(HomeAppItem a,HomeAppItem b){
        return compareTitles(a, b);
    }
}
