/*
 * Parses one ticket JSON object string into a new Ticket through Ticket.fromJson, using type 0,
 * the same value TicketListFactory gives valid tickets.
 */
package no.dalletro.mobileticket.data.factory;

import no.dalletro.mobileticket.data.model.Ticket;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketParser {

    public static Ticket parseTicket(String response, Ticket t)
            throws JSONException {

        JSONObject ticketObj = new JSONObject(response);
        Ticket ticket = Ticket.fromJson(ticketObj, 0);
        return ticket;
    }

}
