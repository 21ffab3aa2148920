/*
 * Presents a wide source result set as a narrow one: each source row is returned once per period,
 * and column reads are redirected through the current period's row of the column index map built
 * by UnpivotParameters. next() cycles a period counter and moves the source cursor only when the
 * counter wraps to 0. Each getter then reads the source column that the current period row gives
 * for the requested column. Getters that take a name first turn it into a 1-based target index
 * from the target metadata. next() must be called before any getter, since the counter starts at
 * -1.
 */
package com.brinera.odi.hfm.wrapper.util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class UnpivottedResultSet implements IResultSet {
  
  private final IResultSet sourceResultSet;
  private final ResultSetMetaData resultSetMetaData;
  private final Map columnNameIndexMap;
  /**
   * One row per period of 1-based source positions, indexed by target column minus 1; its row
   * count sets how many rows each source row yields.
   */
  private final int[][] columnIndexMap;
  
  /**
   * Stays -1 until the first next(); afterwards it selects the row of columnIndexMap the getters
   * use.
   */
  private  int currentPeriodIndex = -1; //initially nothing
  
   public UnpivottedResultSet( 
                     ResultSet srcResultSet, 
                     ResultSetMetaData metadata,
                     int[][] columnIndexMap) throws SQLException {
     // The public constructor wraps a plain ResultSet in RestrictedResultSet; the package
     // constructor takes an IResultSet directly.
     this(new RestrictedResultSet(srcResultSet), metadata, columnIndexMap);                
   }
   
  UnpivottedResultSet( 
                     IResultSet sourceResultSet, 
                     ResultSetMetaData metadata,
                     int[][] columnIndexMap) throws SQLException {
    this.sourceResultSet = sourceResultSet;
    this.resultSetMetaData = metadata;
    this.columnNameIndexMap = getColumnNameIndexMap(resultSetMetaData);
    this.columnIndexMap = columnIndexMap;
  }

  public void close() throws SQLException {
    sourceResultSet.close();
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    return resultSetMetaData;
  }

  /**
   * With 3 periods the counter goes from -1 to 0 and the source advances, then to 1 and 2, then
   * wraps to 0 and the source advances again, so each source row yields 3 rows. For periods after
   * the first it returns true without touching the source.
   */
  public boolean next() throws SQLException {
    
    currentPeriodIndex ++;
    if (currentPeriodIndex == columnIndexMap.length) {
      currentPeriodIndex = 0;
    }
    if (currentPeriodIndex == 0) {
      return sourceResultSet.next();
    }
    return true;
  }

  public Object getObject(int columnIndex) throws SQLException {
    // Target columns are 1-based, hence columnIndex - 1. With map rows [1, 2, 4] and [1, 3, 5],
    // column 3 in the second period reads source column 5.
    return sourceResultSet.getObject(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public String getString(int columnIndex) throws SQLException {
    return sourceResultSet.getString(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    return sourceResultSet.getBoolean(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public byte getByte(int columnIndex) throws SQLException {
    return sourceResultSet.getByte(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public short getShort(int columnIndex) throws SQLException {
    return sourceResultSet.getShort(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public int getInt(int columnIndex) throws SQLException {
    return sourceResultSet.getInt(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public long getLong(int columnIndex) throws SQLException {
    return sourceResultSet.getLong(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public float getFloat(int columnIndex) throws SQLException {
    return sourceResultSet.getFloat(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public double getDouble(int columnIndex) throws SQLException {
    return sourceResultSet.getDouble(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public Date getDate(int columnIndex) throws SQLException {
    return sourceResultSet.getDate(columnIndexMap[currentPeriodIndex][columnIndex - 1]);
  }

  public Object getObject(String columnName) throws SQLException {
    // The lookup is case-sensitive on the target metadata names; an unknown name returns null, and
    // unboxing it throws NullPointerException.
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getObject(columnIndex);
  }

  public String getString(String columnName) throws SQLException {
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getString(columnIndex);
  }

  public boolean getBoolean(String columnName) throws SQLException {
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getBoolean(columnIndex);
  }

  public byte getByte(String columnName) throws SQLException {
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getByte(columnIndex);
  }

  public short getShort(String columnName) throws SQLException {
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getShort(columnIndex);
  }

  public int getInt(String columnName) throws SQLException {
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getInt(columnIndex);
  }

  public long getLong(String columnName) throws SQLException {
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getLong(columnIndex);
  }

  public float getFloat(String columnName) throws SQLException {
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getFloat(columnIndex);
  }

  public double getDouble(String columnName) throws SQLException {
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getDouble(columnIndex);
  }

  public Date getDate(String columnName) throws SQLException {
    int columnIndex = ((Integer)columnNameIndexMap.get(columnName)).intValue();
    return getDate(columnIndex);
  }
  
  /**
   * Keys are the metadata column names exactly as given; a repeated name keeps its last position.
   */
  private static Map getColumnNameIndexMap(ResultSetMetaData rsmd) throws SQLException {
    Map map = new HashMap();
    for (int columnIndex = 1; columnIndex <= rsmd.getColumnCount(); columnIndex++) {
      map.put(rsmd.getColumnName(columnIndex), new Integer(columnIndex)); //begins with 1
    }
    return map;
  }
}
