/*
 * Screen that reuses the info layout, hides its version and header views, titles the action bar
 * for timetable search with an up arrow, and shows a PaymentWebFragment in the fragment container.
 */
package no.dalletro.mobileticket.ui.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import no.dalletro.android.widget.LetterSpacingTextView;
import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.konkurrenten.R;

public class Activity_Custom_TimeTable extends BaseActivity {

    private TextView versionText;
    private LetterSpacingTextView headerText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which Android rejects
		// otherwise.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_info);
        clearCompanyCity();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.timetable_search);

        setActionBarIcon(R.drawable.ic_timetable_blue, getResources().getColor(R.color.white));
		// Runs after setContentView so findViewById can find the two views.
		hideHeaderViews();
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
		fragmentTransaction.replace(R.id.fragment_container, new PaymentWebFragment());
        // commitAllowingStateLoss commits even after the activity state has been saved, in which
        // case the change may be lost when the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
	}

	private void hideHeaderViews() {
        // get fields
        versionText = (TextView) findViewById(R.id.textview_appversion);
        headerText = (LetterSpacingTextView) findViewById(R.id.textView_Header);

        // set visibility
        versionText.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
	}
}
