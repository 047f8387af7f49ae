package no.dalletro.mobileticket.data.model;

import java.util.ArrayList;

/**
 * Abstraction for a ticket order
 */
public class TicketOrder {

    /**
     * This is a raw list, so nothing checks the type of the elements that are added.
     */
    public ArrayList tickets = new ArrayList<>();
    public int ticketCount;
    public String customerName;
    public int priceCode;
    public int zoneCount;
    public int tripCount;
    public int validity;

}
