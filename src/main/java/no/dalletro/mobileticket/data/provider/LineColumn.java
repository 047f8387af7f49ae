/*
 * Lists the line table columns and their SQL types for LineTable. Declaration order equals
 * LineTable.allColumns order, which getOrdinal relies on to give a column's cursor index, for
 * example 3 for from_route_id.
 */
package no.dalletro.mobileticket.data.provider;

import no.dalletro.mobileticket.data.provider.column.SqlColumn;

public enum LineColumn implements SqlColumn {
    _ID           ("_id",             "integer"),
    WS_ID         ("ws_id",           "integer"),
    NAME          ("name",            "text"),
    FROM_ROUTE_ID ("from_route_id",   "integer"),
    TO_ROUTE_ID   ("to_route_id",     "integer"),
    PRODUCT_WS_ID ("product_ws_id",   "integer");

    public final int getOrdinal() {
        return ordinal();
    }

    private final String columnName;
    private final String sqlType;

    private LineColumn(String name, String type) {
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
