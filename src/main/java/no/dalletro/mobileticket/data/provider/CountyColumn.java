/*
 * Names the three county table columns with their SQL types; CountyTable reads them to build its
 * CREATE and INSERT statements and its projection, so changing a constant's string renames the
 * database column.
 */
package no.dalletro.mobileticket.data.provider;

import no.dalletro.mobileticket.data.provider.column.SqlColumn;

public enum CountyColumn implements SqlColumn {
    _ID    ("_id",    "integer"),
    FEE_ID ("fee_id", "text"),
    NAME   ("name",   "text");

    private final String columnName;
    private final String sqlType;

    private CountyColumn(String name, String type) {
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
