/*
 * Defines the fee type table columns as name and SQL type pairs used by FeeTypeTable; both prices
 * are real and the now column is text. Constant order mirrors FeeTypeTable.allColumns, so
 * getOrdinal doubles as the column index in a cursor projected with that array.
 */
package no.dalletro.mobileticket.data.provider;

import no.dalletro.mobileticket.data.provider.column.SqlColumn;

public enum FeeTypeColumn implements SqlColumn {
    _ID                   ("_id",                    "integer"),
    WS_ID                 ("ws_id",                  "integer"),
    ROUTE_ID              ("route_id",               "integer"),
    FEE_TYPE_ID           ("fee_type_id",            "integer"),
    NAME                  ("name",                   "text"),
    PRICE                 ("price",                  "real"),
    PRICE_ROUNDTRIP       ("price_roundtrip",        "real"),
    NOW                   ("now",                    "text"),
    LINE_WS_ID            ("line_ws_id",             "integer"),
    PRODUCT_WS_ID         ("product_ws_id",          "integer"),
    FEE_TYPE_DESCRIPTION  ("fee_type_description",   "text");

    /**
     * Returns the declaration position; reordering or inserting constants changes the index
     * callers read.
     */
    public final int getOrdinal() {
        return ordinal();
    }

    private final String columnName;
    private final String sqlType;

    private FeeTypeColumn(String name, String type) {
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
