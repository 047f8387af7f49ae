package com.astuetz.viewpager.extensions;

import android.view.View;

/**
 * A click passes the tab index captured at construction to setCurrentItem on the strip's pager.
 */
class TextTabClickListener implements View.OnClickListener {
    private final int tabIndex;
    final PagerSlidingTabStrip tabStrip;

    TextTabClickListener(PagerSlidingTabStrip tabStrip, int tabIndex) {
        this.tabStrip = tabStrip;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        tabStrip.pager.setCurrentItem(tabIndex);
    }
}
