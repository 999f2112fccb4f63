package com.obrira.kuke.ui.common.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrira.kuke.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * Tab strip plus pager. Subclasses list their pages in populateTabs, which runs from
 * onViewCreated, so it may read fields the subclass set in onCreate.
 */
public abstract class SlidingTabsFragment extends BaseFragment {

    private SmartTabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sliding_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        populateTabs(pages);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager(), pages));

        tabLayout = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SlidingTabsFragment.this.onPageSelected(position);
            }
        });
    }

    protected abstract void populateTabs(FragmentPagerItems pages);

    /** Takes a color value (not a resource id); valid once onViewCreated has run. */
    public void setTabBackgroundColor(int color) {
        tabLayout.setBackgroundColor(color);
    }

    /** Hook for subclasses; called when a page becomes selected. */
    public void onPageSelected(int position) {
    }
}
