/*
 * Shows the terms layout under an action bar.
 */
package no.dalletro.mobileticket.ui.phone;

import android.os.Bundle;

import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;

/**
 * Shows the terms of use, opened from the register page.
 */
public class Activity_Terms extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_terms);
		// Passes true where Activity_Start passes false to the same action bar setup.
		ProgressDialogs.setupActionBar(this, getSupportActionBar(), true);
	}
}
