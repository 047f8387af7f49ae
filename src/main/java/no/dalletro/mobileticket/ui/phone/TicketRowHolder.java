/*
 * Holds the views of one ticket-list row and fills them from the ticket at the cursor's current
 * position. Period and value-card tickets show only the to-stop name, while other tickets show
 * both stops with their labels. The remaining-time text is coloured by the ticket's internal
 * state, and the icon is loaded from a PNG named after the ticket's type code.
 */
package no.dalletro.mobileticket.ui.phone;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.DateUtils;
import no.dalletro.util.ProductImages;
import no.dalletro.util.TicketQueries;

class TicketRowHolder {
    /**
     * The owning list fragment; its resources, context and activity supply colours, strings,
     * images and validity times.
     */
    final TicketListFragment owner;
    private TextView fromStopView;
    private TextView toStopView;
    private TextView activeTimeView;
    private ImageView productIconView;
    private LinearLayout stopLabelsLayout;
    private LinearLayout productLabelsLayout;
    private TextView productLabelView;

    public TicketRowHolder(TicketListFragment ticketListFragment, View view) {
        owner = ticketListFragment;

        fromStopView = (TextView) view.findViewById(R.id.textView_TicketFromBusStop);
        toStopView = (TextView) view.findViewById(R.id.textView_TicketToBusStop);
        activeTimeView = (TextView) view.findViewById(R.id.textView_TicketActiveTime);
        productIconView = (ImageView) view.findViewById(R.id.imageView_TicketProductIcon);
        stopLabelsLayout = (LinearLayout) view.findViewById(R.id.linearLayout_BusStopLabels);
        productLabelsLayout = (LinearLayout) view.findViewById(R.id.linearLayout_product_labels);
        productLabelView = (TextView) view.findViewById(R.id.textView_product_label);
    }

    public void bindTicket(Cursor cursor) {
        // The cursor is already positioned on the row being bound, so its current position picks
        // the ticket.
        Ticket ticket = TicketQueries.ticketAt(cursor, cursor.getPosition());
        String typeCode = ticket.typeCode;

        // For these two types only toStopView is shown, holding the trimmed to-stop name.
        if (typeCode.equalsIgnoreCase("period_ticket_30_day") || typeCode.equalsIgnoreCase("value_card")) {
            productLabelsLayout.setVisibility(View.GONE);
            stopLabelsLayout.setVisibility(View.GONE);
            fromStopView.setVisibility(View.GONE);
            toStopView.setVisibility(View.VISIBLE);
            if (typeCode.equalsIgnoreCase("period_ticket_30_day")) {
                toStopView.setText(ticket.toBusStopName.trim());
            } else if (typeCode.equalsIgnoreCase("value_card")) {
                toStopView.setText(ticket.toBusStopName.trim());
            }
        } else {
            // Each view's visibility is set in both branches, so a recycled row taken from the
            // other kind of ticket still shows correctly.
            fromStopView.setTypeface(Typeface.DEFAULT);
            productLabelsLayout.setVisibility(View.GONE);
            stopLabelsLayout.setVisibility(View.VISIBLE);
            fromStopView.setVisibility(View.VISIBLE);
            toStopView.setVisibility(View.VISIBLE);
            fromStopView.setText(ticket.fromBusStopName.trim());
            toStopView.setText(ticket.toBusStopName.trim());
        }

        activeTimeView.setText(formatActiveTime(ticket));

        // Text colour follows the internal state: 1 is green, 0 orange, and any other value,
        // including negatives, red.
        if (1 == ticket.getInternalState()) {
            activeTimeView.setTextColor(owner.getResources().getColor(R.color.text_color_green));
        } else if (ticket.getInternalState() == 0) {
            activeTimeView.setTextColor(owner.getResources().getColor(R.color.text_color_orange));
        } else {
            activeTimeView.setTextColor(owner.getResources().getColor(R.color.text_color_red));
        }

        // The file name is the product image directory, then the type code, then .png; a
        // single_ticket ticket loads single_ticket.png from that directory.
        String filename = ProductImages.getProductImageDirectory() + typeCode + ".png";
        Bitmap bitmap = ProductImages.loadScaledBitmap(filename, owner.context);
        productIconView.setImageBitmap(bitmap);
    }

    /**
     * Expired tickets show the expired text. Otherwise the milliseconds until the validity
     * calendar's time are split into whole days, hours within the day and minutes within the hour.
     */
    private String formatActiveTime(Ticket ticket) {
        String activeTime;

        if (1 == ticket.getTicketExpired()) {
            activeTime = owner.getString(R.string.expired);
        } else {
            long expiresInMillis;

            if (1 == ticket.getTicketActivated()) {
                expiresInMillis = DateUtils.millisUntil(Ticket.getValidityCalendar(this.owner.getActivity(), ticket, false, false, false));
            } else {
                expiresInMillis = DateUtils.millisUntil(Ticket.getValidityCalendar(this.owner.getActivity(), ticket, false, false, false));
            }

            // For 93,780,000 ms: minutes = 1563 % 60 = 3, hours = 26 % 24 = 2 and days = 1, so the
            // days format is used with 1.
            int minutes = (int) ((expiresInMillis / 60000L) % 60);
            int hours = (int) ((expiresInMillis / 3600000L) % 24);
            int days = (int) (expiresInMillis / 86400000L);

            // Only the largest non-zero unit picks the format; 300,000 ms gives 0 days and 0 hours
            // and shows 5 minutes. A negative remaining time gives zero or negative values and
            // ends in the minutes text.
            if (days > 0) {
                activeTime = owner.getString(R.string.days_short, days);
            } else if (hours > 0) {
                activeTime = owner.getString(R.string.hours_and_minutes_short, hours, minutes);
            } else {
                activeTime = owner.getString(R.string.minutes_short, minutes);
            }
        }

        return activeTime;
    }
}
