package no.dalletro.mobileticket.data.provider.column;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Builds the ORDER BY part of an SQL statement.
 */
public class OrderBuilder {

    private StringBuilder buffer = new StringBuilder();
    private List items = new ArrayList();
    private boolean ready = true;
    private Stack stack = new Stack();
    private StringBuilder orderBuffer;
    private boolean first = true;

    public OrderBuilder() {
        this.orderBuffer = new StringBuilder();
        stack.push(true);
    }

    /** Appends a column with its sort direction; @return this builder */
    public OrderBuilder addOrder(final SqlColumn col, final boolean ascending) {
        // A comma goes before every column except the first. For example, NAME ascending and then
        // COUNTY descending gives "name ASC,county DESC".
        if (first) {
            first = false;
        } else {
            orderBuffer.append(",");
        }
        orderBuffer.append(col.getName()).append(ascending ? " ASC" : " DESC");
        return this;
    }

    /** @return The order statement to be used in a SQL statement, or null if empty */
    public String build() {
        // Returns null rather than an empty string when no column was added.
        if (orderBuffer.length() == 0) {
            return null;
        }
        return orderBuffer.toString();
    }

}
