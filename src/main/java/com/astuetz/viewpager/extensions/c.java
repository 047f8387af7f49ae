package com.astuetz.viewpager.extensions;

import android.view.View;

/**
 * Same as b: each click passes the captured tab index to setCurrentItem on the strip's g.
 */
class c implements View.OnClickListener {
    final PagerSlidingTabStrip a;
    private final int b;

    c(PagerSlidingTabStrip tabStrip, int tabIndex) {
        this.a = tabStrip;
        this.b = tabIndex;
    }

    @Override
    public void onClick(View view) {
        a.g.setCurrentItem(b);
    }
}
