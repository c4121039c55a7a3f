/*
 * Serves a fixed list of fragments to a ViewPager by position. Count and order come straight from
 * the constructor's list, so that list must keep the same contents while the pager uses this
 * adapter.
 */
package com.zenmeza.qcst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器。用 StatePager:搜索时每次换一组新 Fragment,不能按 tag 复用旧的
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
