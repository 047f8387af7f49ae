/*
 * Relays a ViewPager's page events to the tab strip and then hands each event on to the strip's
 * delegate listener. While the pager scrolls, it records where the indicator should be, scrolls
 * the strip to the matching tab and redraws it.
 */
package com.astuetz.viewpager.extensions;

import android.support.v4.view.ViewPager;

class PageListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip tabStrip;

    PageListener(PagerSlidingTabStrip tabStrip) {
        this.tabStrip = tabStrip;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // onDraw reads these two fields, so they must be set before the invalidate below, or the
        // frame would show the old indicator place.
        tabStrip.currentPosition = position;
        tabStrip.currentPositionOffset = positionOffset;

        // e.g. an offset of 0.25 on a 200 px child passes 50; the cast drops any fraction.
        tabStrip.scrollToChild(position, (int) (positionOffset * tabStrip.tabsContainer.getChildAt(position).getWidth()));

        tabStrip.invalidate();

        // The delegate is optional, so every callback checks it for null before passing the event
        // on.
        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the idle state passes the current item of pager to scrollToChild, with offset 0.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            tabStrip.scrollToChild(tabStrip.pager.getCurrentItem(), 0);
        }

        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageSelected(position);
        }
    }
}
