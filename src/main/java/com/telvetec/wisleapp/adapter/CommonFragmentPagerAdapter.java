/*
 * Supplies a pager's pages from a list of fragments: position n returns the n-th entry and the
 * page count is the list size.
 */
package com.telvetec.wisleapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, in list order.
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept, not copied, so later changes to it change the pages.
     */
    private List<Fragment> fList;

    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return fList.get(position);
    }

    @Override
    public int getCount() {
        return fList.size();
    }
}
