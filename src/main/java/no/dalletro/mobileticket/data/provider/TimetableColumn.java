/*
 * Names the seven columns of a timetable store, each pairing a column name with its SQL type.
 * getIndex returns the declaration position, from 0 for _ID through 6 for TRIP_TYPE.
 */
package no.dalletro.mobileticket.data.provider;

import no.dalletro.mobileticket.data.provider.column.SqlColumn;

public enum TimetableColumn implements SqlColumn {
	_ID("_id", "integer"),

	STOP_ID("stop_id", "text"),

	NAME("name", "text"),

	DIRECTION("direction", "integer"),

	DAY_TYPE("day_type", "text"),

	TIME("time", "integer"),

	TRIP_TYPE("trip_type", "integer");

	private final String columnName;

	private final String columnType;

	TimetableColumn(final String name, final String type)
	{
		this.columnName = name;
		this.columnType = type;
	}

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
