/*
 * Parses a ticket response object whose "valid", "active" and "expired" keys each hold a ticket
 * array. The result is one list ordered valid, then active, then expired, and each group is passed
 * to Ticket.fromJson with type 0, 1 or 2 respectively. For period and value-card tickets, the line
 * name is looked up through the content resolver and copied into both stop-name fields.
 */
package no.dalletro.mobileticket.data.factory;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.provider.LineTable;
import no.dalletro.util.LineMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketListFactory {

    public static ArrayList parseTickets(Context context, String response) throws JSONException {

        ArrayList tickets = new ArrayList();

        JSONObject ticketsObj = new JSONObject(response);

        Log.d("TicketListFactory", "array type = valid");
        // If any of the three keys is missing, a JSONException is thrown and no list is returned,
        // not even the groups already parsed.
        JSONArray ticketsArray = new JSONArray(ticketsObj.getString("valid"));
        tickets.addAll(parseTicketArray(context, ticketsArray, 0));

        Log.d("TicketListFactory", "array type = active");
        ticketsArray = new JSONArray(ticketsObj.getString("active"));
        tickets.addAll(parseTicketArray(context, ticketsArray, 1));

        Log.d("TicketListFactory", "array type = expired");
        ticketsArray = new JSONArray(ticketsObj.getString("expired"));
        tickets.addAll(parseTicketArray(context, ticketsArray, 2));

        return tickets;
    }

    private static ArrayList parseTicketArray(Context context, JSONArray ticketsArray, int type) throws JSONException {

        ArrayList tickets = new ArrayList();
        Ticket t;
        Log.d("TicketListFactory", "size = " + ticketsArray.length());
        for (int i = 0; i < ticketsArray.length(); i++) {
            JSONObject ticketObj = ticketsArray.getJSONObject(i);

            t = Ticket.fromJson(ticketObj, type);
            // For these two type codes, both stop names are set to the name of the line row whose
            // ws id matches t.lineId, passed as a string selection argument. If no row matches,
            // both names become empty strings. Only the first column of the first row is read.
            if (t.typeCode.equalsIgnoreCase("period_ticket_30_day")
                    || t.typeCode.equalsIgnoreCase("value_card")) {
                String[] lineId = {String.valueOf(t.lineId)};
                String lineName = "";
                final Cursor cursor = context.getContentResolver()
                        .query(LineTable.contentUri, LineMapper.nameColumns,
                                LineMapper.wsIdSelection, lineId, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        lineName = cursor.getString(0);
                    }
                }
                cursor.close();

                t.fromBusStopName = lineName;
                t.toBusStopName = lineName;
            }

            tickets.add(t);
        }

        return tickets;
    }

}
