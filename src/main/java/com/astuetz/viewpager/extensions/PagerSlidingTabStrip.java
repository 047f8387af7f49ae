/*
 * Builds one tab view per adapter page inside a horizontal LinearLayout that fills the scroll
 * view, keeps the scroll position on the current tab, and draws the indicator itself in onDraw.
 * setViewPager has to come first, because notifyDataSetChanged and both click listeners read
 * pager. The package-private fields are shared with PageListener and the click listeners:
 * PageListener writes the position and offset that onDraw reads. The style setters call
 * updateTabStyles, which loops up to tabCount, so before any tabs exist they only store the value
 * for the next rebuild.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page, an indicator line under the current tab that
 * follows the pager's scrolling (PageListener), and a tap on a tab selects its page
 * (TextTabClickListener, IconTabClickListener). Adapters that implement IconTabProvider get icon
 * tabs, others text tabs from getPageTitle.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Receives each page event after PageListener has handled it; null means there is no delegate.
     */
    ViewPager.OnPageChangeListener delegatePageListener;
    LinearLayout tabsContainer;
    ViewPager pager;
    /**
     * Index of the tab the indicator starts from; currentPositionOffset, from 0 up to under 1, is
     * how far the indicator has moved towards the next tab.
     */
    int currentPosition = 0;
    float currentPositionOffset = 0f;

    /**
     * Number of tabs built by the last notifyDataSetChanged; the styling loop and the empty-strip
     * checks use it instead of the container's child count.
     */
    private int tabCount;
    private final Paint indicatorPaint = new Paint();
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int tabPadding;
    private int textColor = 0xFF666666;
    /**
     * 0 means no background resource, so updateTabStyles leaves each tab's own background in
     * place.
     */
    private int tabBackgroundResId = 0;
    private boolean shouldExpand = false;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the container to at least the visible width, so expanded tabs
        // can fill it. setWillNotDraw(false) is needed because a ViewGroup skips onDraw by
        // default, and the indicator is drawn there.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        // 4 dp and 12 dp are converted to pixels for this screen's density; for example, at
        // density 2.0 they become 8 and 24 px.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // setOnPageChangeListener holds a single listener, so this replaces any listener set on
        // the pager earlier; further listeners get events only through delegatePageListener.
        pager.setOnPageChangeListener(new PageListener(this));
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, so it has to be called again whenever the adapter's
        // pages change.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int position = 0; position < tabCount; position++) {
            View tab = newTab(adapter, position);
            tab.setFocusable(true);
            // Both listener kinds select the page at the position captured here.
            tab.setOnClickListener(adapter instanceof IconTabProvider ? new IconTabClickListener(this, position) : new TextTabClickListener(this, position));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // With shouldExpand, each tab gets width 0 and weight 1 so the tabs share the width
            // evenly; otherwise each tab wraps its content.
            tabsContainer.addView(tab, position, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Styles are applied only after all tabs exist, because updateTabStyles walks the
        // container by index.
        updateTabStyles();
        // Puts the indicator and the scroll on the pager's current page; currentPositionOffset
        // keeps its last value.
        currentPosition = pager.getCurrentItem();
        scrollToChild(currentPosition, 0);
    }

    /**
     * The view of one tab; subclasses may show other contents.
     */
    protected View newTab(PagerAdapter adapter, int position) {
        if (adapter instanceof IconTabProvider) {
            ImageButton tab = new ImageButton(getContext());
            tab.setImageResource(((IconTabProvider) adapter).getPageIconResId(position));
            return tab;
        }
        TextView tab = new TextView(getContext());
        tab.setText(adapter.getPageTitle(position));
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        return tab;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
            // Only text tabs take the text colour; icon tabs are left as they are.
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(textColor);
            }
        }
    }

    /**
     * Scrolls so that the tab at position, moved on by offset pixels, is in view.
     */
    void scrollToChild(int position, int offset) {
        // An empty strip has no child to look up, so the scroll is skipped.
        if (tabCount == 0) {
            return;
        }
        // Brings the tab's left edge plus offset to the strip's left edge; for example, a tab at
        // 300 px with offset 50 scrolls to 350.
        scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Edit mode is the layout editor's preview; with no tabs there is no child to draw under.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Between two pages the line slides towards the next tab by the scroll offset.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Blends the edges of the two tabs by the offset. With offset 0.25, a current tab at
            // 0–100 and a next tab at 100–250, the line spans 25 to 137.5.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        indicatorPaint.setColor(indicatorColor);
        // Tab edges from getLeft and getRight are in content coordinates, the space onDraw draws
        // in, so the line moves with the scrolled tabs.
        canvas.drawRect(lineLeft, getHeight() - indicatorHeight, lineRight, getHeight(), indicatorPaint);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        // Only the paint colour changes, so a redraw is enough and no tabs are rebuilt.
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Only a layout pass is requested, so the new widths reach tabs built by the next
        // notifyDataSetChanged; existing tabs keep their layout params.
        requestLayout();
    }

    public void setTextColorResource(int resId) {
        // Resolves the resource to a colour int now and applies it to any tabs already built;
        // later tabs get it in the rebuild's styling pass.
        this.textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
