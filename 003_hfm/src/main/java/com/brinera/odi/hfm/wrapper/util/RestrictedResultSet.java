/*
 * Adapts a java.sql.ResultSet to the narrower IResultSet interface by forwarding each method
 * unchanged to the wrapped set. Code holding only an IResultSet can move the cursor and read typed
 * values but cannot reach the wider ResultSet API through this type. Values, nulls and
 * SQLExceptions come straight from the source. Getters for primitive types follow JDBC and return
 * 0 or false for SQL NULL.
 */
package com.brinera.odi.hfm.wrapper.util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class RestrictedResultSet implements IResultSet 
{
	/**
	 * close() closes this source as well, so the wrapper and the source end together.
	 */
	private final ResultSet sourceResultSet;

	public RestrictedResultSet(ResultSet srcResultSet) throws SQLException 
	{
		// No check is made here. A null source surfaces as a NullPointerException on first use.
		this.sourceResultSet = srcResultSet;
	}

	public void close() throws SQLException {
		sourceResultSet.close();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return sourceResultSet.getMetaData();
	}

	public boolean next() throws SQLException {
		// Cursor state lives in the source, so moving the source directly also moves this view.
		return sourceResultSet.next();
	}

	public Object getObject(int columnIndex) throws SQLException {
		return sourceResultSet.getObject(columnIndex);
	}

	public String getString(int columnIndex) throws SQLException {
		// Column indexes are 1-based as in JDBC, so the first column is getString(1).
		return sourceResultSet.getString(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return sourceResultSet.getBoolean(columnIndex);
	}

	public byte getByte(int columnIndex) throws SQLException {
		return sourceResultSet.getByte(columnIndex);
	}

	public short getShort(int columnIndex) throws SQLException {
		return sourceResultSet.getShort(columnIndex);
	}

	public int getInt(int columnIndex) throws SQLException {
		return sourceResultSet.getInt(columnIndex);
	}

	public long getLong(int columnIndex) throws SQLException {
		return sourceResultSet.getLong(columnIndex);
	}

	public float getFloat(int columnIndex) throws SQLException {
		return sourceResultSet.getFloat(columnIndex);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return sourceResultSet.getDouble(columnIndex);
	}

	public Date getDate(int columnIndex) throws SQLException {
		// Returns java.sql.Date, as declared by the interface, not java.util.Date.
		return sourceResultSet.getDate(columnIndex);
	}

	public Object getObject(String columnName) throws SQLException {
		// Name lookups are resolved by the source's driver, under whatever column-name matching
		// rules it applies.
		return sourceResultSet.getObject(columnName);
	}

	public String getString(String columnName) throws SQLException {
		return sourceResultSet.getString(columnName);
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return sourceResultSet.getBoolean(columnName);
	}

	public byte getByte(String columnName) throws SQLException {
		return sourceResultSet.getByte(columnName);
	}

	public short getShort(String columnName) throws SQLException {
		return sourceResultSet.getShort(columnName);
	}

	public int getInt(String columnName) throws SQLException {
		return sourceResultSet.getInt(columnName);
	}

	public long getLong(String columnName) throws SQLException {
		return sourceResultSet.getLong(columnName);
	}

	public float getFloat(String columnName) throws SQLException {
		return sourceResultSet.getFloat(columnName);
	}

	public double getDouble(String columnName) throws SQLException {
		return sourceResultSet.getDouble(columnName);
	}

	public Date getDate(String columnName) throws SQLException {
		return sourceResultSet.getDate(columnName);
	}
}
