package com.astuetz.viewpager.extensions;

import android.view.View;

/**
 * A click passes the tab index captured at construction to setCurrentItem on the strip's g.
 */
class b implements View.OnClickListener {
    private final int b;
    final PagerSlidingTabStrip a;

    b(PagerSlidingTabStrip tabStrip, int tabIndex) {
        this.a = tabStrip;
        this.b = tabIndex;
    }

    @Override
    public void onClick(View v) {
        a.g.setCurrentItem(b);
    }
}
