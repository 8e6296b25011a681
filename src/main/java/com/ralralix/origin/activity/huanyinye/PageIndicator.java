/*
 * Contract for a ViewPager page indicator: it hears page changes itself, binds to a pager at an
 * optional start position, passes callbacks on to another listener, and is told when data changes.
 */
package com.ralralix.origin.activity.huanyinye;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public abstract void notifyDataSetChanged();

    public abstract void setCurrentItem(int i);

    public abstract void setOnPageChangeListener(
            ViewPager.OnPageChangeListener onpagechangelistener);

    public abstract void setViewPager(ViewPager viewpager);

    public abstract void setViewPager(ViewPager viewpager, int i);

}
