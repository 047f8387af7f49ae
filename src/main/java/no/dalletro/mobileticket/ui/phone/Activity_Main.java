/*
 * Main tabbed screen. When online, onCreate shows a blocking progress dialog and requests the
 * product list, and the tabs are built only when a request of type 15 finishes or reports a custom
 * error; offline they are built at once. Building the tabs may also open the user profile. Menu
 * items open the profile or info screens, and a security error from a child activity is shown in a
 * dialog.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.foxykeep.datadroid.requestmanager.Request;

import no.dalletro.application.AppSession;
import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.mobileticket.dialog.CancelCallback;
import no.dalletro.mobileticket.dialog.OkCallback;
import no.dalletro.mobileticket.dialog.OkCancelDialog;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.ui.special.IconPagerSlidingTabStrip;
import no.dalletro.util.NetworkUtils;

public class Activity_Main extends BaseActivity implements ActionBar.TabListener, CancelCallback, OkCallback {
    MainPagerAdapter pagerAdapter;
    /**
     * Page index to open first, from the fragment_type extra; 0 when the extra is absent.
     */
    int fragmentType = 0;
    ViewPager viewPager;
    UserPreferences session;
    OkCancelDialog errorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new UserPreferences(this);

        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);
        ProgressDialogs.setupActionBar(this, getSupportActionBar(), false);

        fragmentType = (getIntent().getIntExtra("fragment_type", 0));

        // Both branches reach setupTabs, but online the pager has no adapter until the product
        // request calls back.
        if (NetworkUtils.isConnected(this)) {
            loadProducts();
        } else {
            setupTabs();
        }
    }

    /**
     * Attaches the adapter, links the tab strip to the pager and then scrolls to fragmentType; it
     * needs the content view to exist.
     */
    private void setupTabs() {
        //Setup tabs through Strip-Library
        IconPagerSlidingTabStrip strip = (IconPagerSlidingTabStrip) findViewById(R.id.tabs);
        strip.setShouldExpand(true);
        strip.setTextColorResource(android.R.color.black);
        strip.setIndicatorColor(getResources().getColor(R.color.flybussen_blue_indicator));
        strip.setTabBackground(R.drawable.selectable_background_mobilbillettactionbarstyle);
        strip.setBackgroundColor(getResources().getColor(android.R.color.white));

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // 5 dp converted to pixels for the current screen, e.g. 10 px at density 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        strip.setViewPager(viewPager);
        viewPager.setCurrentItem(fragmentType, true);

        // Open the user profile when coming from the start or splash screen
        final String calledFromActivityName = getIntent().getStringExtra("activity_name");
        // The caller's simple class name arrives in the activity_name extra and is compared
        // ignoring case; a missing extra skips the check, and the stored user's canCard is read
        // only after a name matched.
        if (calledFromActivityName != null && (calledFromActivityName.equalsIgnoreCase(Activity_Start.class.getSimpleName()) || calledFromActivityName.equalsIgnoreCase(Activity_Splash.class.getSimpleName()))
                && session.getUser().canCard == 0) {
            openUserProfile();
        }
    }

    private void loadProducts() {
        // The user cannot cancel this dialog; the type 15 handlers below dismiss it.
        ProgressDialogs.showProgressDialog(this, null, 0, getString(R.string.please_wait), getString(R.string.loading_products), false);

        Request request = RequestFactory.newProductListRequest(1);
        dataManager.execute(request, this);
        savedRequests.add(request);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Other request types are ignored here and never reach BaseActivity, since super is not
        // called.
        if (request.getRequestType() == 15) {
            ProgressDialogs.dismissProgressDialog();
            setupTabs();
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        // A custom error for the product request still builds the tabs; the BaseActivity handling
        // then runs for every request type.
        if (request.getRequestType() == 15) {
            ProgressDialogs.dismissProgressDialog();
            setupTabs();
        }
        super.onRequestCustomError(request, resultData);
    }

    /**
     * Called from setupTabs with profile_has_no_payment_options set; the menu entry opens the same
     * screen without that extra.
     */
    public void openUserProfile() {
        Intent intent = new Intent(this, Activity_UserProfile.class);
        intent.putExtra("profile_has_no_payment_options", true);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Unmatched items fall through, and super's result is returned for every item.
        switch (item.getItemId()) {
            case R.id.action_main_user_profile:
                intent = new Intent(this, Activity_UserProfile.class);
                startActivity(intent);
                break;
            case R.id.action_main_about:
                intent = new Intent(this, Activity_Info.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // viewPager is only set once setupTabs has run.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 0 with resultCode RESULT_FIRST_USER shows the error. The message
        // includes error code 103.
        if (requestCode == 0 && RESULT_FIRST_USER == resultCode) {
            String tempError = getString(R.string.dialog_error_application_security_error_message) + "\n"
                    + getString(R.string.error_could_not_open_ticket, 103);
            errorDialog = OkCancelDialog.newInstance(getString(R.string.title_general_error), tempError, false);
            errorDialog.show(getSupportFragmentManager(), "error payload");
        }
    }

    /**
     * Both dialog callbacks are empty, so nothing in this activity reacts to a choice in the
     * dialog.
     */
    @Override
    public void onOk() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause clears the shared AppSession connected flag.
        AppSession.getInstance().connected = false;
    }
}
