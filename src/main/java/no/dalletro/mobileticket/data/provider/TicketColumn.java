/*
 * Defines the ticket table's columns, each with its SQL name and SQLite type. The declaration
 * order also serves as a column index.
 */
package no.dalletro.mobileticket.data.provider;

import no.dalletro.mobileticket.data.provider.column.SqlColumn;

/**
 * Each constant pairs the stored column name, used verbatim including the camelCase ones, with the
 * type text used when the table is defined.
 */
public enum TicketColumn implements SqlColumn {

    _ID("_id", "integer"),
    WS_ID("ws_id", "integer"),
    CREATION("creation", "text"),
    PUBLIC_KEY("public_key", "text"),
    USER_ID("user_id", "integer"),
    ACTIVATION("activation", "text"),
    HASH("hash", "text"),
    DEVICE_HASH("device_hash", "text"),
    PRICE("price", "real"),
    TAX("tax", "real"),
    FROM_BUS_STOP_WS_ID("from_bus_stop_ws_id", "integer"),
    TO_BUS_STOP_WS_ID("to_bus_stop_ws_id", "integer"),
    FROM_ZONE_ID("from_zone_id", "integer"),
    TO_ZONE_ID("to_zone_id", "integer"),
    PAYLOAD("payload", "text"),
    ORDER_LINES("order_lines", "text"),
    FROM_BUS_STOP_NAME("from_bus_stop_name", "text"),
    TO_BUS_STOP_NAME("to_bus_stop_name", "text"),
    VALID("valid", "integer"),
    ACTIVE("active", "integer"),
    TICKET_IS_ONLINE("ticket_is_online", "integer"),
    INTERNAL_CURRENT_STATE("internal_current_state", "integer"),
    PRODUCT_ID("product_id", "integer"),
    TYPE_CODE("type_code", "text"),
    LINE_ID("line_id", "integer"),
    ROUTE_ID("route_id", "integer"),
    SIGN("sign", "text"),
    IS_ROUNDTRIP("is_roundtrip", "integer"),
    COUNTER("counter", "integer"),
    IS_TICKET_EXPIRED("isTicketExpired", "integer"),
    IS_TICKET_ACTIVATED("isTicketActivated", "integer"),
    ACTIVE_EXPIRATION_TIME("activeExpirationTime", "text"),
    PURCHASE_TYPE("purchase_type", "text"),
    ;

    private final String columnName;
    private final String columnType;

    private TicketColumn(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    /**
     * Returns the declaration position, so _ID is 0, WS_ID is 1 and PURCHASE_TYPE is 32; inserting
     * or reordering constants shifts every later index, which only lines up with a cursor whose
     * projection lists the columns in this same order.
     */
    public int getIndex() {
        return ordinal();
    }

    @Override
    public String getName() {
        return columnName;
    }

    public String getType() {
        return columnType;
    }

}
