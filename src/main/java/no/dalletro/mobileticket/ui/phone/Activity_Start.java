/*
 * Start screen for users not logged in. Hosts the start pages in a ViewPager filled by
 * StartPagerAdapter, and as RegisterCallbacks lets those pages change the visible page through
 * showPage.
 */
package no.dalletro.mobileticket.ui.phone;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;

/**
 * Start screen for users not logged in: pages About, Register and Login.
 */
public class Activity_Start extends BaseActivity implements RegisterCallbacks {

	RegisterFragment registerFragment;
	LoginFragment loginFragment;

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);
		ProgressDialogs.setupActionBar(this, getSupportActionBar(), false);

		viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter gets this activity and the support fragment manager, which holds the page
		// fragments.
		viewPager.setAdapter(new StartPagerAdapter(this, getSupportFragmentManager()));
	}

	@Override
	public void showPage(int page) {
		// Scrolls with animation to the given page index. viewPager is set only in onCreate, so
		// this needs onCreate to have run first.
		viewPager.setCurrentItem(page, true);
	}
}
