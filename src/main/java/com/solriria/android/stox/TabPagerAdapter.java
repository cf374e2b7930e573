package com.solriria.android.stox;

import android.support.v4.a.m;
import android.support.v4.a.q;

public class TabPagerAdapter extends q {
    /**
     * Set from the tab count so pages and tabs stay equal in number.
     */
    int pageCount;

    public TabPagerAdapter(m fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    /**
     * Positions follow the tab order set in MainActivity: 0 number, 1 name search, 2 year list.
     * Any other position gives null.
     */
    @Override
    public android.support.v4.a.h a(int position) {
        switch (position) {
            case 0:
                return new NumberFragment();
            case 1:
                return new SearchFragment();
            case 2:
                return new RegisteredFragment();
            default:
                return null;
        }
    }

    @Override
    public int b() {
        return pageCount;
    }
}
