/*
 * Narrow read view of a JDBC-style result set: closing, metadata, cursor movement, and typed
 * getters for a fixed set of types, each reachable by column index or by column name. Consumers
 * such as RecordFileWriter advance with next() and read fields through getString. Any row source
 * that can supply these calls can therefore feed them.
 */
package com.brinera.odi.hfm.wrapper.util;

import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface IResultSet 
{
	public void close() throws SQLException;
	public ResultSetMetaData getMetaData() throws SQLException;
	public boolean next()  throws SQLException;
	
	/**
	 * Index getters follow the JDBC convention. RestrictedResultSet passes them to
	 * java.sql.ResultSet, where the first column is 1.
	 */
	public Object  getObject  (int columnIndex) throws SQLException;
	public String  getString  (int columnIndex) throws SQLException;
	public boolean getBoolean (int columnIndex) throws SQLException;
	public byte    getByte    (int columnIndex) throws SQLException;
	public short   getShort   (int columnIndex) throws SQLException;
	public int     getInt     (int columnIndex) throws SQLException;
	public long    getLong    (int columnIndex) throws SQLException;	
	public float   getFloat   (int columnIndex) throws SQLException;
	public double  getDouble  (int columnIndex) throws SQLException;
	public Date    getDate    (int columnIndex) throws SQLException;
	
	/**
	 * The name-based getters mirror the index-based ones one for one and cover the same types.
	 */
	public Object  getObject  (String columnName) throws SQLException;
	public String  getString  (String columnName) throws SQLException;
	public boolean getBoolean (String columnName) throws SQLException;
	public byte    getByte    (String columnName) throws SQLException;
	public short   getShort   (String columnName) throws SQLException;
	public int     getInt     (String columnName) throws SQLException;
	public long    getLong    (String columnName) throws SQLException;	
	public float   getFloat   (String columnName) throws SQLException;
	public double  getDouble  (String columnName) throws SQLException;
	public Date    getDate    (String columnName) throws SQLException;
}
