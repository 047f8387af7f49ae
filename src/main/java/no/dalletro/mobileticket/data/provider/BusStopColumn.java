/*
 * Describes each column of the bus stop table as a pair of SQL column name and SQL type, which
 * BusStopTable reads to build its CREATE, INSERT and projection strings. Declaration order
 * matters: it matches BusStopTable.allColumns, so a constant's ordinal is also its index in that
 * projection.
 */
package no.dalletro.mobileticket.data.provider;

import no.dalletro.mobileticket.data.provider.column.SqlColumn;

public enum BusStopColumn implements SqlColumn {
    _ID          ("_id",           "integer"),
    WS_ID        ("ws_id",         "integer"),
    NAME         ("name",          "text"),
    LONGITUDE    ("longitude",     "text"),
    LATITUDE     ("latitude",      "text"),
    ROUTE_ID     ("route_id",      "integer"),
    ZONE_ID      ("zone_id",       "integer"),
    ZONE_NAME    ("zone_name",     "text"),
    FAV_COUNTER  ("fav_counter",   "integer"),
    LINE_ID      ("line_id",       "integer"),
    SPECIAL      ("special",       "integer"),
    PRODUCT_WS_ID("product_ws_id", "integer"),
    ENTRY        ("entry",         "integer"),
    EXIT         ("exit",          "integer"),
    SORT_ORDER   ("sort_order",    "integer");

    /**
     * Returns the declaration position, so inserting a constant in the middle shifts the index of
     * every later column.
     */
    public final int getOrdinal() {
        return ordinal();
    }

    private final String columnName;
    private final String sqlType;

    private BusStopColumn(String name, String type) {
        columnName = name;
        sqlType = type;
    }

    @Override
    public final String getName() {
        return columnName;
    }

    public final String getSqlType() {
        return sqlType;
    }
}
