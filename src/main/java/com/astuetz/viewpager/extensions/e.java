package com.astuetz.viewpager.extensions;

import android.support.v4.view.ViewPager;

class e implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip a;

    e(PagerSlidingTabStrip tabStrip) {
        this.a = tabStrip;
    }

    @Override
    public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        a.i_2 = i;
        a.j = positionOffset;

        // e.g. an offset of 0.25 on a 200 px child passes 50; the cast drops any fraction.
        a.b(i, (int) (positionOffset * a.f.getChildAt(i).getWidth()));

        a.invalidate();

        if (a.a != null) {
            a.a.onPageScrolled(i, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only state 0 passes the current item of g to b, with offset 0.
        if (state == 0) {
            a.b(a.g.getCurrentItem(), 0);
        }

        if (a.a != null) {
            a.a.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (a.a != null) {
            a.a.onPageSelected(position);
        }
    }
}
