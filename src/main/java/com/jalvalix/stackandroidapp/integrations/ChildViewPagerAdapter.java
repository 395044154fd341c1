/*
 * Serves a ViewPager's own existing child views as its pages. Position n returns child n, and the
 * page count is the child count. The offscreen page limit is set once, from the child count at
 * construction.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class ChildViewPagerAdapter extends PagerAdapter {
    private final ViewPager pager;

    ChildViewPagerAdapter(ViewPager pager) {
        this.pager = pager;
        pager.setOffscreenPageLimit(getCount());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return pager.getChildAt(position);
    }

    @Override
    public int getCount() {
        return pager.getChildCount();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }
}
