package no.dalletro.mobileticket.data.provider.column;

/**
 * Implemented by the per-table column enums. Names are placed into SQL text unquoted.
 */
public interface SqlColumn {

    /** The column name */
    String getName();

}
