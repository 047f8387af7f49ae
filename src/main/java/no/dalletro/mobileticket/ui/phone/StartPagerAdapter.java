/*
 * Pages for the start screen: about, register and login, in that order, with titles from string
 * resources.
 */
package no.dalletro.mobileticket.ui.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.konkurrenten.R;

public class StartPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] titles;
    final Activity_Start activity;

    public StartPagerAdapter(Activity_Start activity, FragmentManager fm) {
        super(fm);

        this.activity = activity;

        // The titles array fixes the page count at three; getItem needs a case for each position,
        // and any position without one returns null.
        titles = new String[] { this.activity.getString(R.string.title_about),
                this.activity.getString(R.string.title_register),
                this.activity.getString(R.string.title_login) };
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public Fragment getItem(int position) {
        BaseFragment result = null;

        switch (position) {
            case 0 :
                result = new AboutFragment();
                break;
            case 1 :
                // Each time the pager builds this page the activity's field is replaced, so it
                // refers to the newest register fragment; the login page works the same way.
                this.activity.registerFragment = new RegisterFragment();
                result = this.activity.registerFragment;
                break;
            case 2 :
                this.activity.loginFragment = new LoginFragment();
                result = this.activity.loginFragment;
                break;
        }

        return result;
    }
}
