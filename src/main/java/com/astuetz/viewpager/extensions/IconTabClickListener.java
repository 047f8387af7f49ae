package com.astuetz.viewpager.extensions;

import android.view.View;

/**
 * Same as TextTabClickListener: each click passes the captured tab index to setCurrentItem on
 * the strip's pager.
 */
class IconTabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip tabStrip;
    private final int tabIndex;

    IconTabClickListener(PagerSlidingTabStrip tabStrip, int tabIndex) {
        this.tabStrip = tabStrip;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View view) {
        tabStrip.pager.setCurrentItem(tabIndex);
    }
}
