/*
 * Hosts the ticket list screen: each time its view is created, a new TicketListTabsFragment is
 * placed into my_tickets_child_fragment through the child fragment manager.
 */
package no.dalletro.mobileticket.ui.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.konkurrenten.R;

public final class MyTicketsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_tickets, container, false);
        TicketListTabsFragment listTabsFragment = new TicketListTabsFragment();
        // commitAllowingStateLoss lets the commit proceed after state is saved, so it may be lost
        // on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.my_tickets_child_fragment, listTabsFragment)
                .commitAllowingStateLoss();
        return view;
    }
}
