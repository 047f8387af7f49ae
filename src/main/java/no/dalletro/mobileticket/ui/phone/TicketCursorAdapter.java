/*
 * Binds ticket rows from a cursor to list lines for TicketListFragment. Each bound row is read as
 * a Ticket and passed to the fragment's checkTicketValidity. After that, a TicketRowHolder,
 * created once per line in newView and kept as the view tag, fills the line from the cursor.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.TicketQueries;

class TicketCursorAdapter extends CursorAdapter {

    final TicketListFragment ticketFragment;

    public TicketCursorAdapter(TicketListFragment fragment, Context context) {
        // passing in null as the cursor. Make sure to call changeCursor(Cursor!) after querying the content provider
        super(context, null, false);
        ticketFragment = fragment;
    }

    /**
     * Needs a cursor set through changeCursor; the cursor is left at the given position.
     */
    public Ticket getTicketAt(int position) {
        Cursor data = getCursor();
        data.moveToPosition(position);
        return TicketQueries.ticketAt(data, position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor passed to bindView is the adapter's own cursor at this row, so moving it here
        // keeps the holder on the same row.
        Ticket ticket = getTicketAt(cursor.getPosition());
        ticketFragment.checkTicketValidity(ticket);
        TicketRowHolder holder = (TicketRowHolder) view.getTag();
        holder.bindTicket(cursor);
    }

    @Override
    public Cursor getCursor() {
        return super.getCursor();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = ticketFragment.inflater.inflate(R.layout.fragment_my_tickets_ticket_list_line, null);
        view.setTag(new TicketRowHolder(ticketFragment, view));
        // Records the row the view was first created for; bindView does not update it when the
        // view is reused.
        view.setTag(R.id.TAG_POSITION, Integer.valueOf(cursor.getPosition()));
        return view;
    }
}
