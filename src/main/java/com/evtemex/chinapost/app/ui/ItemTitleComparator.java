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
     * values. If either title is blank, the pair counts as equal.
     */
    public int compareTitles(HomeAppItem a,HomeAppItem b){
        if(!StringUtils.isBlank((CharSequence)a.app.appTitle)&&!StringUtils.isBlank((CharSequence)b.app.appTitle)){
            return a.app.appTitle.compareTo(b.app.appTitle);
        }else{
            return 0;
        }
    }

    @Override
    public int compare(HomeAppItem a,HomeAppItem b){
        return compareTitles(a, b);
    }
}
