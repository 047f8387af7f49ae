/*
 * Supplies the two pages of the main screen, a product list and the user's tickets, with a title
 * and icon resource for the tab at each index.
 */
package no.dalletro.mobileticket.ui.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.ui.special.TabResourceProvider;

public class MainPagerAdapter extends FragmentPagerAdapter implements TabResourceProvider {
    final Activity_Main activity;
    /**
     * Kept in step with getItem: index 0 is the product list page, index 1 the tickets page.
     */
    private final int[] titleIds = new int[]{R.string.main_activity_tab1_title, R.string.main_activity_tab2_title};
    private final int[] iconIds = new int[]{
            R.drawable.ic_tab_travel,
            R.drawable.ic_tab_tickets
    };

    public MainPagerAdapter(Activity_Main mainActivity, FragmentManager fm) {
        super(fm);
        activity = mainActivity;
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a new fragment for the position; FragmentPagerAdapter calls getItem only when no
        // fragment exists yet for that position. Positions other than 0 and 1 return null.
        Fragment fragment = null;

        switch (i) {
            case 0:
                fragment = new ProductListFragment();
                break;
            case 1:
                fragment = new MyTicketsFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the length of titleIds and iconIds, since both getters index them directly.
        return 2;
    }

    @Override
    public int getIconResId(int i) {
        return iconIds[i];
    }

    @Override
    public int getTitleResId(int i) {
        return titleIds[i];
    }
}
