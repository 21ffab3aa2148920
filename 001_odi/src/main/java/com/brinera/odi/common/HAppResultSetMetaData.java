/*
 * Serves fixed, read-only JDBC result set metadata from parallel arrays supplied at construction,
 * one element per column. Column-indexed getters take the 1-based JDBC index and read array
 * element index minus one, and the column count comes from the names array alone. Precision and
 * scale read 0 when their arrays were not given. The remaining attributes are constants that
 * ignore the index.
 */
package com.brinera.odi.common;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public final class HAppResultSetMetaData implements ResultSetMetaData {
	
	
	/**
	 * Reported as the display size of every column, whatever its type.
	 */
	private final int DEFAULT_DISPLAY_SIZE=50;
	private final String tableName;
	private final String[] columnNames;
	private final int[] columnTypes;
	private final String[] columnTypeNames;
	private int[] columnPrecision;
	private final int[] columnScale;

	
	/**
	 * Leaves precision and scale null, so getPrecision and getScale return 0 for every column.
	 */
	public HAppResultSetMetaData(String tableName,String[] columnNames,int[] columnTypes,String[] columnTypeNames) {
		this.tableName=tableName;
		this.columnNames=columnNames;
		this.columnTypes=columnTypes;
		this.columnTypeNames=columnTypeNames;
		this.columnPrecision=null;
		this.columnScale=null;
	}
	
	/**
	 * The arrays are kept by reference, so later changes by the caller show through. Each array
	 * must hold at least as many elements as columnNames.
	 */
	public HAppResultSetMetaData(String tableName,
								 String[] columnNames,
								 int[] columnTypes,
								 String[] columnTypeNames,
								 int[] columnPrecision,
								 int[] columnScale
								) {
		this.tableName=tableName;
		this.columnNames=columnNames;
		this.columnTypes=columnTypes;
		this.columnTypeNames=columnTypeNames;
		this.columnPrecision=columnPrecision;
		this.columnScale=columnScale;
	}
	
	public int getColumnCount() throws SQLException {
		return columnNames.length;
	}
	
	public String getColumnName(int columnIndex) throws SQLException {
		// Index 1 reads element 0. An index of 0, or one above the column count, throws
		// ArrayIndexOutOfBoundsException rather than SQLException.
		return columnNames[columnIndex-1];
	}
	
	public String getColumnLabel(int columnIndex) throws SQLException {
		return columnNames[columnIndex-1];
	}
	
	public int 	getPrecision(int columnIndex) throws SQLException {
		// With precision {10, 5}, column 2 gives 5; without the array it gives 0.
		return (columnPrecision==null) ? 0 : columnPrecision[columnIndex-1];
	}
	
	public int 	getScale(int columnIndex) throws SQLException {
		return (columnScale==null) ? 0 : columnScale[columnIndex-1];
	}
	
	public String getTableName(int columnIndex) throws SQLException {
		// Every column reports the same table name, and the index is not checked.
		return tableName;
	}
	
	public int	getColumnType(int columnIndex) throws SQLException {
		return columnTypes[columnIndex-1];
	}
	
	public String getColumnTypeName(int columnIndex) throws SQLException {
		return columnTypeNames[columnIndex-1];
	}
	
	/**
	 * Every column reports java.lang.String, whatever columnTypes says.
	 */
	public String getColumnClassName(int columnIndex) throws SQLException {
		return String.class.getName();
	}
	
	public String getCatalogName(int columnIndex) throws SQLException {
		return "";
	}
	
	public int 	getColumnDisplaySize(int columnIndex) throws SQLException {
		return DEFAULT_DISPLAY_SIZE;
	}
	
	public boolean 	isAutoIncrement(int columnIndex) throws SQLException {
		return false;
	}
	
	public boolean 	isCaseSensitive(int columnIndex) throws SQLException {
		return false;
	}
	
	public boolean 	isSearchable(int columnIndex) throws SQLException {
		return false;
	}
	
	public boolean 	isCurrency(int columnIndex) throws SQLException {
		return false;
	}
	
	public int 	isNullable(int columnIndex) throws SQLException {
		return ResultSetMetaData.columnNullableUnknown;
	}
	
	public boolean 	isSigned(int columnIndex) throws SQLException {
		return false;
	}
	
	public String getSchemaName(int columnIndex) throws SQLException {
		return "";
	}
	
	public boolean 	isReadOnly(int columnIndex) throws SQLException {
		return true;
	}
	
	public boolean 	isWritable(int columnIndex) throws SQLException {
		return false;
	}
	
	public boolean 	isDefinitelyWritable(int columnIndex) throws SQLException {
		return false;
	}	

	public Object unwrap(Class iface) throws SQLException {
		// Only a type this object already is can be unwrapped, and the object itself is returned.
		if (iface.isInstance(this)) {
			return this;
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}

}
