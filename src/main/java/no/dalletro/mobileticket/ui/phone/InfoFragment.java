/*
 * Shows the information screen: text views from the layout, a support link, a support page text
 * with clickable web addresses, and a button that places a phone call. Views are looked up in
 * onCreateView and wired in onActivityCreated, which runs after it, so the fields are set before
 * listeners and link handling are attached.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.konkurrenten.R;

public class InfoFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTravelTab;
    private TextView mTicketTab;
    private TextView mUserTab;
    private TextView mSupportLink;
    private TextView mSupportInfoPage;
    private Button mButton177;

    private ImageView mBigIconImage;
    private TextView mAboutTitle;
    private TextView mAboutMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.verbose("UserFragment", "/Info ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from XML are not applied; the
        // next line sets them to fill the parent instead.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_info_screen, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mTravelTab = (TextView) rootView.findViewById(R.id.info_travel_tab);
        mTicketTab = (TextView) rootView.findViewById(R.id.info_ticket_tab);
        mUserTab = (TextView) rootView.findViewById(R.id.info_user_tab);
        mSupportLink = (TextView) rootView.findViewById(R.id.info_support_link);
        mButton177 = (Button) rootView.findViewById(R.id.info_177_link);
        mBigIconImage = (ImageView) rootView.findViewById(R.id.imaged_big_icon);
        mAboutTitle = (TextView) rootView.findViewById(R.id.Info_about_title);
        mAboutMessage = (TextView) rootView.findViewById(R.id.Info_about_message);
        mSupportInfoPage = (TextView) rootView.findViewById(R.id.info_support_info_page);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // LinkMovementMethod makes links already present in the support text respond to taps.
        mSupportLink.setMovementMethod(LinkMovementMethod.getInstance());
        mButton177.setOnClickListener(this);
        // Linkify scans the support page text for web addresses and turns each one into a tappable
        // link.
        Linkify.addLinks(mSupportInfoPage, Linkify.WEB_URLS);
    }

    @Override
    public void onClick(View v) {

        // The switch matches view ids, so only the 177 button leads to a call; clicks from any
        // other view do nothing.
        switch (v.getId()) {
        case R.id.info_177_link:
            // ACTION_CALL starts the call at once without showing the dialer, which requires the
            // CALL_PHONE permission; without it startActivity throws a SecurityException.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:177"));
            startActivity(callIntent);
            break;
        }
    }

    @Override
    public void onPause() {
        AppLog.debug("InfoFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("InfoFragment", "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        AppLog.debug("InfoFragment", "onDestroy");
        super.onDestroy();
    }
};
