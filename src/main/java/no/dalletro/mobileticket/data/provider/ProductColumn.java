/*
 * Names the ten columns of the dBproduct table, pairing each column name with the SQL type that
 * ProductTable uses when it builds its CREATE TABLE statement.
 */
package no.dalletro.mobileticket.data.provider;

import no.dalletro.mobileticket.data.provider.column.SqlColumn;

public enum ProductColumn implements SqlColumn {
	_ID("_id", "integer"),

	MODIFIED("modified", "text"),

	WS_ID("ws_id", "integer"),

	WS_PRODUCT_TYPE_ID("ws_product_type_id", "integer"),

	TYPE_CODE("type_code", "text"),

	WS_TOPOLOGY_ID("ws_topology_id", "integer"),

	TOPOLOGY_NAME("topology_name", "text"),

	TOPOLOGY_TYPE("topology_type", "text"),

	IMAGE_URL("image_url", "text"),

	RETURN_TICKET("return_ticket", "integer");

	private final String columnName;

	private final String columnType;

	ProductColumn(final String name, final String type)
	{
		this.columnName = name;
		this.columnType = type;
	}

	/**
	 * Returns the declaration position, so _ID is 0 and RETURN_TICKET is 9. That matches the order
	 * of ProductTable.PROJECTION, and reordering the constants shifts every index.
	 */
	public int getIndex() {
		return ordinal();
	}

	@Override
	public String getName() {
		return columnName;
	}

	public String getColumnType() {
		return columnType;
	}

}
