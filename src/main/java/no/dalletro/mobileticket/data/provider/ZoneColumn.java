/*
 * Defines the zone table's four columns with SQL names and types; zone_id is stored as text, not
 * integer.
 */
package no.dalletro.mobileticket.data.provider;

import no.dalletro.mobileticket.data.provider.column.SqlColumn;

public enum ZoneColumn implements SqlColumn {

    _ID("_id", "integer"),
    ZONE_ID("zone_id", "text"),
    NAME("name", "text"),
    COUNTY("county", "text"),
    ;

    private final String colName;
    private final String colType;

    private ZoneColumn(String colName, String colType) {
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
