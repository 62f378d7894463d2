/*
 * Backs a view pager with the given fragment list, one page per element in list order, so getCount
 * equals the list size. Only the page on screen is resumed under
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT; pages off screen stay merely started.
 */
package com.veltedex.yiqudao.base.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomeViewPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;

    public HomeViewPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


}
