/*
 * Builds a tab host in code with one tab per entry of tabTypes. Each tab hosts a
 * TicketListFragment whose "fragment_list_type" argument is that entry. Tab labels come from the
 * ticket_type string array at the same index, and each tab's tag is the type number as a string.
 * The context and inflater used by onCreateView are captured in onCreate, which runs first.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import no.dalletro.mobileticket.konkurrenten.R;

public final class TicketListTabsFragment extends Fragment implements
        TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;
    /**
     * Each value becomes a tab tag and a list-type argument, and its index picks the label from
     * ticketTypes, so ticket_type needs at least three entries.
     */
    private final int[] tabTypes = { 0, 1, 2 };

    LayoutInflater inflater;

    private String[] ticketTypes;

    private Context context;

    private String tag = TicketListTabsFragment.class.getSimpleName();

    public TicketListTabsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        ticketTypes = getActivity().getResources().getStringArray(
                R.array.ticket_type);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Uses the context saved in onCreate. The child fragment manager keeps the tab fragments
        // nested under this fragment, in the fragment_tab_ticket_list_container container.
        tabHost = new FragmentTabHost(context);
        tabHost.setup(context, getChildFragmentManager(),
                R.id.fragment_tab_ticket_list_container);
        tabHost.setBackgroundResource(R.drawable.card_bg_r4_flat_top);

        tabHost.setOnTabChangedListener(this);

        for (int i = 0; i < tabTypes.length; i++) {
            // Uses the inflater field from onCreate rather than the parameter, and inflates a
            // fresh indicator view for each tab.
            View view = this.inflater.inflate(R.layout.layout_tab, null);

            TextView textView = (TextView) view
                    .findViewById(R.id.textview_tab_name);
            Bundle args = new Bundle();

            TabHost.TabSpec tabSpec = tabHost.newTabSpec(Integer.toString(tabTypes[i]));
            textView.setText(ticketTypes[i]);
            tabSpec.setIndicator(view);

            args.putInt("fragment_list_type", tabTypes[i]);
            tabHost.addTab(tabSpec, TicketListFragment.class, args);
        }

        return tabHost;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Tab changes need no handling here, since FragmentTabHost switches the tab fragments itself.
     */
    @Override
    public void onTabChanged(String tabId) {
    }
}
