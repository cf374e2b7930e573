/*
 * Maps pager positions 0, 1 and 2 to new number, name-search and registered-year fragments, and
 * returns null for any other position. The page count is whatever the caller passes; MainActivity
 * takes it from its three tabs.
 */
package com.solriria.android.stox;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
    int pageCount;

    public TabPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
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
    public int getCount() {
        return pageCount;
    }
}
