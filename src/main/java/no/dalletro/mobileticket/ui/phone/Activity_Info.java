/*
 * About screen: sets a custom action bar, shows the app version, and fills the fragment container
 * according to the session token. With no token it shows an InfoFragment; with one it shows a
 * WebFragment and also looks up the header views.
 */
package no.dalletro.mobileticket.ui.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import no.dalletro.android.widget.LetterSpacingTextView;
import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.AppInfo;
import no.dalletro.util.StringUtils;

public class Activity_Info extends BaseActivity {

    private LetterSpacingTextView headerText;
    private RelativeLayout infoContainer;
    ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
        clearCompanyCity();

        actionBar = getSupportActionBar();
        // Passing true picks the action bar layout whose up button navigates to the parent
        // activity.
        ProgressDialogs.setupActionBar(this, actionBar, true);
		final TextView versionText = (TextView) findViewById(R.id.textview_appversion);
		versionText.setText(getString(R.string.version, AppInfo.versionName));
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
        BaseFragment infoFragment;
        if (StringUtils.isEmpty(AppConfig.getSessionToken())) {
            infoFragment = new InfoFragment();
            fragmentTransaction.replace(R.id.fragment_container, infoFragment);

        } else {
            findHeaderViews();
            infoFragment = new WebFragment();
        }
		// Both branches end here, so the fragment chosen above replaces the container's content in
		// one committed transaction.
		fragmentTransaction.replace(R.id.fragment_container, infoFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

    private void findHeaderViews() {
        // get fields
        headerText = (LetterSpacingTextView) findViewById(R.id.textView_Header);
        // headerText and infoContainer are only assigned when a session token exists and stay null
        // otherwise.
        infoContainer = (RelativeLayout) findViewById(R.id.relativelayout_info_container);
    }
}
