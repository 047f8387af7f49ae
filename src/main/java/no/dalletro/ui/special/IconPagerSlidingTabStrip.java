/*
 * Tab strip that builds a tab with an icon above a single-line, centred title when the adapter
 * implements TabResourceProvider. Any other adapter gets the base strip's tabs unchanged.
 */
package no.dalletro.ui.special;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

/**
 * Tab strip whose tabs show the icon above the title of a TabResourceProvider adapter.
 */
public class IconPagerSlidingTabStrip extends PagerSlidingTabStrip {

    /**
     * The three constructors match the standard View constructors, so the strip can be made in
     * code or inflated from XML.
     */
    public IconPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public IconPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View newTab(PagerAdapter adapter, int position) {
        // Both resource ids come from the adapter for each position, so icon tabs need an adapter
        // that implements TabResourceProvider.
        if (!(adapter instanceof TabResourceProvider)) {
            return super.newTab(adapter, position);
        }
        final TabResourceProvider provider = (TabResourceProvider) adapter;
        TextView tab = new TextView(getContext());
        tab.setText(provider.getTitleResId(position));
        // The drawable slots are left, top, right, bottom. The icon goes in the top slot, and 0
        // leaves a slot empty.
        tab.setCompoundDrawablesWithIntrinsicBounds(0, provider.getIconResId(position), 0, 0);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        return tab;
    }
}
