package no.dalletro.mobileticket.data.model;

import java.util.ArrayList;

/**
 * A line of a product, with the stops of its two routes
 */
public class TicketOrder {

    public ArrayList<BusStop> stops = new ArrayList<>();
    public int toRouteId;
    public String name;
    public int fromRouteId;
    public int wsId;
    public int id;
    public int productWsId;

}
