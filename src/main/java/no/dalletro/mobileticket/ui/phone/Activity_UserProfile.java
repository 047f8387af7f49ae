/*
 * Hosts a user profile screen: a ViewPager filled by ProfilePagerAdapter under a sliding tab
 * strip, and an action bar that switches between its normal form and an edit mode with done and
 * discard buttons. The edit menu item, the discard button and onStateChanged all go through
 * setEditMode, which updates the details fragment first and then swaps the action bar. The two
 * menu item fields stay null until onCreateOptionsMenu runs, so the edit-mode methods check them
 * before touching the bar.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.NetworkUtils;
import no.dalletro.util.ToastHelper;

public class Activity_UserProfile extends BaseActivity implements StateChangeListener, View.OnClickListener,
        ActionBar.TabListener, EnabledChangeListener {
    ViewPager viewPager;
    ActionBar actionBar;
    /**
     * Starts true. Only onResume changes it, setting it false when there is no network, and
     * nothing sets it back; onCreateOptionsMenu reads it.
     */
    boolean editEnabled = true;
    Bundle intentExtras;
    /**
     * Null until onCreateOptionsMenu inflates the menu, which is why onResume, enterEditMode and
     * exitEditMode check it first.
     */
    MenuItem editMenuItem;
    MenuItem moreMenuItem;
    ProfilePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; onEnabledChanged later switches
        // this indeterminate indicator on and off.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_user_profile);

        clearCompanyCity();

        actionBar = getSupportActionBar();

        ProgressDialogs.setupActionBar(this, actionBar, true);

        intentExtras = extrasFromIntent(getIntent());

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.userprofile_tabs);
        LinearLayout tabHolder = (LinearLayout) findViewById(R.id.linearlayout_tabholder);

        // With receipts enabled the whole tab holder is hidden and the styling below is skipped,
        // but the strip is still bound to the pager at the end.
        if (AppConfig.isReceiptEnabled()) {
            tabHolder.setVisibility(View.GONE);
        } else {
            tabStrip.setShouldExpand(true);
            tabStrip.setTextColorResource(android.R.color.black);
            tabStrip.setIndicatorColor(getResources().getColor(R.color.flybussen_blue_indicator));
            tabStrip.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        viewPager = (ViewPager) findViewById(R.id.ViewPager_UserProfileAct);
        pagerAdapter = new ProfilePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the screen density, then truncates; at density 1.5 that
        // gives a 6 px gap between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so coming back while offline repeats the toast. The menu item
        // is null if the options menu has not been inflated yet.
        if (!NetworkUtils.isConnected(this)) {
            ToastHelper.showToast(this, getString(R.string.header_title_error), getString(R.string.connection_failed_not_able_to_edit_profile), null);
            if (editMenuItem != null) {
                editMenuItem.setVisible(false);
            }
            editEnabled = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.user_profile, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        moreMenuItem = menu.findItem(R.id.action_menu_more);

        editMenuItem.setVisible(false);

        if (!editEnabled) {
            editMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled here; only other ids take the superclass result.
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.action_edit:
                setEditMode(true);
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Receives clicks from the done and discard buttons wired in showDoneDiscardBar. Done calls
     * saveChanges and does not use its result; discard clears the password fields before leaving
     * edit mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_done:
                // Save the changes
                saveChanges();
                break;

            case R.id.actionbar_discard:
                discardChanges();

                // Show the user details and exit edit mode
                setEditMode(false);
                break;

            default:
                break;
        }
    }

    /**
     * Looks the details fragment up by the pager's view id and does nothing when none is found.
     */
    private void discardChanges() {
        UserProfileUserDetailsFragment frag = (UserProfileUserDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.ViewPager_UserProfileAct);

        if (frag != null) {
            frag.clearPasswordFields();
        }
    }

    /**
     * The fragment is updated first, then the action bar. When no details fragment is found
     * neither step runs, so the bar keeps its current mode.
     */
    private void setEditMode(boolean edit) {
        UserProfileUserDetailsFragment frag = (UserProfileUserDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.ViewPager_UserProfileAct);

        if (frag != null) {
            if (edit) {
                frag.resetFormForEditing();
                enterEditMode();
            } else {
                frag.showUserDetails();
                exitEditMode();
            }
        }
    }

    /**
     * False when no details fragment is found, otherwise whatever confirmChanges returns.
     */
    private boolean saveChanges() {
        boolean success = false;
        UserProfileUserDetailsFragment frag = (UserProfileUserDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.ViewPager_UserProfileAct);

        if (frag != null) {
            success = frag.confirmChanges();
        }

        return success;
    }

    /**
     * Moves the pager to the selected tab's position; unselect and reselect need no action.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Replaces the action bar's custom view with the done/discard layout and routes both buttons
     * to this activity's onClick; whether the custom view shows depends on the display options set
     * in enterEditMode.
     */
    public void showDoneDiscardBar() {
        // Show the done/discard bar
        actionBar.setCustomView(R.layout.actionbar_custom_view_done_discard);

        // Wire up the two upper buttons
        View customView = actionBar.getCustomView();
        FrameLayout done = (FrameLayout) customView.findViewById(R.id.actionbar_done);
        FrameLayout discard = (FrameLayout) customView.findViewById(R.id.actionbar_discard);
        done.setOnClickListener(this);
        discard.setOnClickListener(this);
    }

    /**
     * Does nothing before the menu exists. The mask covers custom, title and home while only
     * custom is set, so title and home are hidden and the done/discard bar is shown.
     */
    public void enterEditMode() {
        if (editMenuItem != null) {
            showDoneDiscardBar();
            editMenuItem.setVisible(false);
            moreMenuItem.setVisible(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        }
    }

    /**
     * Restores both menu items and rebuilds the action bar with the same setup call as onCreate,
     * then hides the soft keyboard from whichever view has focus.
     */
    public void exitEditMode() {
        if (editMenuItem != null && moreMenuItem != null) {
            editMenuItem.setVisible(true);
            moreMenuItem.setVisible(true);
            ProgressDialogs.setupActionBar(this, actionBar, true);
        }

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // No focused view to hide the keyboard from
        }
    }

    /**
     * Switches edit mode through the same path as the edit menu item and the discard button.
     */
    @Override
    public void onStateChanged(boolean edit) {
        setEditMode(edit);
    }

    /**
     * Turns the indeterminate progress indicator requested in onCreate on or off, together with
     * its visibility.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        setSupportProgressBarIndeterminate(enabled);
        setSupportProgressBarIndeterminateVisibility(enabled);
    }
}
