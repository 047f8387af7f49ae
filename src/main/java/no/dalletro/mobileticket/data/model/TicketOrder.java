package no.dalletro.mobileticket.data.model;

import java.util.ArrayList;

/**
 * Abstraction for a ticket order
 */
public class TicketOrder {

    public ArrayList<BusStop> tickets = new ArrayList<>();
    public int ticketCount;
    public String customerName;
    public int priceCode;
    public int zoneCount;
    public int tripCount;
    public int validity;

}
