/*
 * Supplies the profile screen's tabs: the user details fragment and, unless receipts are enabled,
 * the other-profile fragment, each given the activity's intent extras as arguments.
 */
package no.dalletro.mobileticket.ui.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.konkurrenten.R;

public class ProfilePagerAdapter extends FragmentPagerAdapter {
	final Activity_UserProfile activity;
    private final int[] tabTitles = { R.string.my_profile_tab1_title,
            R.string.my_profile_tab2_title };

    public ProfilePagerAdapter(Activity_UserProfile activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        switch (position) {
            case 0 :
                result = new UserProfileUserDetailsFragment();
                break;
            case 1 :
                result = new OtherProfileFragment();
                break;
        }

        // The same Bundle instance is set as arguments on every fragment made here.
        if (this.activity.intentExtras != null) {
            result.setArguments(this.activity.intentExtras);
        }

        return result;
    }

    @Override
    public int getCount() {
    	// With receipts enabled only position 0 is reachable, so just the details tab shows;
    	// otherwise the two titles give two tabs.
    	if (AppConfig.isReceiptEnabled())
    		return 1;
    	else
    		return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.activity.getString(tabTitles[position]);
    }
}
