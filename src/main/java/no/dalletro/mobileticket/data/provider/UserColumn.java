/*
 * Defines the user table's four columns with their SQL names and types, used to build its CREATE,
 * projection and insert SQL.
 */
package no.dalletro.mobileticket.data.provider;

import no.dalletro.mobileticket.data.provider.column.SqlColumn;

public enum UserColumn implements SqlColumn {

    _ID("_id", "integer"),
    WS_ID("ws_id", "integer"),
    NUMBER("number", "text"),
    EMAIL("email", "text"),
    ;

    private final String colName;
    private final String colType;

    private UserColumn(String colName, String colType) {
        this.colName = colName;
        this.colType = colType;
    }

    @Override
    public String getName() {
        return colName;
    }

    public String getType() {
        return colType;
    }

}
