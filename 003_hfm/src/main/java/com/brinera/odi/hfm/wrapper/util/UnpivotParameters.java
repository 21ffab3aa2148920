/*
 * Builds the plan for turning one wide source row, which holds numbered Period, DataValue and
 * Description columns, into several narrow rows, one per period. createUnpivotParameters checks
 * which of those three names are selected and counts the source columns whose names start with
 * Period. It finds the 1-based source position of each numbered copy and combines these with the
 * positions of the other selected columns into a table with one row per period and one entry per
 * select column. It also builds target metadata from the source column types. unpivotColumnNames
 * produces the matching narrow column list.
 */
package com.brinera.odi.hfm.wrapper.util;

import com.brinera.odi.common.HAppResultSetMetaData;
import com.brinera.odi.hfm.wrapper.HFMException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

public final class UnpivotParameters {

  private static final String EMPTYSTRING = "";

  private static final int INDEX_UNSET = -1;

  private final ResultSetMetaData metadata;

  /**
   * Row p holds, for each select column in select order, the 1-based source column to read for
   * period p; every row has the same length.
   */
  private final int[][] columnIndexMap;

  /**
   * Number of rows in columnIndexMap; stays 1 when Period is not selected.
   */
  private final int periodCount;

  UnpivotParameters(int[][] columnIndexMap,
            ResultSetMetaData metadata,
            int periodCount) {
    super();
    this.columnIndexMap = columnIndexMap;
    this.metadata = metadata;
    this.periodCount = periodCount;
  }

  public ResultSetMetaData getMetaData() {
    return metadata;
  }

  public int[][] getColumnIndexMap() {
    return columnIndexMap;
  }

  public int getPeriodCount() {
    return periodCount;
  }

  public static UnpivotParameters createUnpivotParameters(
      ResultSetMetaData sourceRSMetadata,
      String[] sourceColumnNames,
      String targetTableName,
      String[] selectColumnNames) throws SQLException, HFMException {
    // Only whole names match here, ignoring case; a numbered name such as Period1 in the select
    // list is not treated as an unpivot column and ends in the "is missing in source" error.
    boolean periodSelected = contains(selectColumnNames, "Period", true);
    boolean dataSelected = contains(selectColumnNames, "DataValue", true);
    boolean descSelected = contains(selectColumnNames, "Description", true);
    
    
    // When Period is not selected this stays 1, so DataValue and Description then resolve to a
    // single source column each.
    int periodCount = 1;
    // all the select columns except period,data,desc
    StringIntegerMap nonperiodDimSourceIndicesMap = 
           getNonPeriodDimensionIndicesMap(sourceColumnNames, selectColumnNames);
    
    int[] periodSourceIndices = null;
    if (periodSelected) {
      // The check is by prefix on the metadata, so any column starting with Period passes it.
      if (!containsColumn(sourceRSMetadata, "Period")) {
        throw new HFMException("Missing required Column Period");
      }
      // The count comes from the metadata, but the positions come from sourceColumnNames and are
      // later used against that same metadata, so both must describe the same columns in the same
      // order.
      periodCount = findPeriodCount(sourceRSMetadata);
      periodSourceIndices = getColumnIndices(sourceColumnNames, "Period", periodCount);
    }
    
    int[] dataSourceIndices = null;
    if (dataSelected) {
      if (!containsColumn(sourceRSMetadata, "DataValue")) {
        throw new HFMException("Missing required Column DataValue");
      }
      // Sized by the period count, so with three Period columns the source also needs three
      // DataValue columns or getColumnIndices throws.
      dataSourceIndices = getColumnIndices(sourceColumnNames, "DataValue", periodCount);    
    }
      
    int[] descSourceIndices = null;
    if (descSelected) {
      if (!containsColumn(sourceRSMetadata, "Description")) {
          throw new HFMException("Missing required Column Description");
      }
      descSourceIndices = getColumnIndices(sourceColumnNames, "Description", periodCount);    
    }
    
    int[][] columnIndexMap = createColumnIndexMap(periodCount, 
                                    selectColumnNames,
                                   nonperiodDimSourceIndicesMap, 
                                   periodSourceIndices, 
                                   dataSourceIndices, 
                                   descSourceIndices);
    // Target column types are read only from the first period's source columns.
    int[] selectColumnSourceIndices = columnIndexMap[0];
    
    ResultSetMetaData metadata = 
             createTargetResultSetMetadata(sourceRSMetadata, targetTableName, 
                                   selectColumnNames, selectColumnSourceIndices);

    return new UnpivotParameters(columnIndexMap, metadata, periodCount);
  }

  /**
   * Example: Entity, Period1, Period2, DataValue1, DataValue2 becomes Entity, Period, DataValue.
   * Names are matched by prefix, ignoring case. The remaining names keep their order, and the
   * collapsed names always come last in the order Period, DataValue, Description.
   */
  public static String[] unpivotColumnNames(String[] sourceColumnNames) {
    if (sourceColumnNames == null) {
      return null;
    }
    
    boolean periodPresent = false;
    boolean dataPresent = false;
    boolean descPresent = false;
   
    ArrayList colList = new ArrayList();
    
    for (int i = 0; i < sourceColumnNames.length; i++) {
      String colName = sourceColumnNames[i];
      if (colName.toUpperCase().startsWith("Period".toUpperCase())) {
          periodPresent = true;
          
      } else if (colName.toUpperCase().startsWith("DataValue".toUpperCase())) {
          dataPresent = true;
          
      } else if (colName.toUpperCase().startsWith("Description".toUpperCase())) {
          descPresent = true;
          
      } else {
         colList.add(colName);
      }
    }
          
    if (periodPresent) {
      colList.add("Period");
    }
    if (dataPresent) {
      colList.add("DataValue");
    }
    if (descPresent) {
      colList.add("Description");
    }
    
    return (String[])colList.toArray(new String[colList.size()]);
  }

  /**
   * Maps each select column that is not an unpivot column and is found in the source to its
   * 1-based source position. Select names not found are left out here and rejected later by
   * createColumnIndexMap.
   */
  private static StringIntegerMap getNonPeriodDimensionIndicesMap(String[] srcColumnNames,
                                                                  String[] selectColumnNames) throws SQLException {
    StringIntegerMap nameIndexMap = getColumnNameIndexMap(srcColumnNames);

    StringIntegerMap nonPeriodDimIndicesMap = new StringIntegerMap(true); //ignoreCase
    
    for (int columnIndex = 0; columnIndex < selectColumnNames.length; columnIndex++) {
      String columnName = selectColumnNames[columnIndex];
      if (  columnName.toUpperCase().startsWith("Period".toUpperCase()) ||
            columnName.toUpperCase().startsWith("DataValue".toUpperCase()) ||
            columnName.toUpperCase().startsWith("Description".toUpperCase())) {
         continue;
      } 
      
      // nameIndexMap keys are stored upper-cased, so the lookup upper-cases too.
      if ( nameIndexMap.containsKey(columnName.toUpperCase())) {
         nonPeriodDimIndicesMap.put(columnName, nameIndexMap.get(columnName.toUpperCase()));
      
      } 
      
    }
    return nonPeriodDimIndicesMap;
  }

  /**
   * Returns 0 when no column starts with Period; the caller checks for one first.
   */
  private static int findPeriodCount(ResultSetMetaData rsmd) throws SQLException {
    int periodCount = 0;

    for (int columnIndex = 1; columnIndex <= rsmd.getColumnCount(); columnIndex++) {
      String columnName = rsmd.getColumnName(columnIndex);

      if (columnName.toUpperCase().startsWith("Period".toUpperCase())) {
        periodCount++;
      }
    }
    return periodCount;
  }

  /**
   * Returns size 1-based source positions for columns named prefix followed by a number n, which
   * is stored at slot n-1, spaces allowed. A bare prefix fills slot 0. Example: Entity, Period1,
   * Period2 with prefix Period and size 2 gives [2, 3]. A later column overwrites an earlier one
   * in the same slot. A non-integer suffix throws NumberFormatException, and an n outside 1..size
   * throws ArrayIndexOutOfBoundsException.
   */
  private static int[] getColumnIndices(String[] sourceColumnNames, String columnNamePrefix, int size) 
                                                         throws SQLException,HFMException {
    int[] indices = new int[size];
    //-1 not set
    for (int i = 0; i < size; i++) {
      indices[i] = INDEX_UNSET;
    }

    String strIndex = null;
    for (int columnIndex = 1; columnIndex <= sourceColumnNames.length; columnIndex++) {

      String columnName = sourceColumnNames[columnIndex - 1];

      if (columnName.toUpperCase().startsWith(columnNamePrefix.toUpperCase())) {
        strIndex = columnName.toUpperCase().replaceFirst(columnNamePrefix.toUpperCase(), "");
        strIndex = strIndex.trim();

        // prefix without numeric suffix
        if (strIndex.equals(EMPTYSTRING)) {
          indices[0] = columnIndex;
        } else {
          int pivotIndex = Integer.parseInt(strIndex);
          indices[pivotIndex - 1] = columnIndex;
        }
      }
    }

    //search for -1 in the array
    for (int i = 0; i < size; i++) {
      if (indices[i] == INDEX_UNSET) {
        throw new HFMException("Missing field " + columnNamePrefix);
      }
    }
    return indices;
  }

  /**
   * Prefix match, ignoring case, over the 1-based metadata columns.
   */
  private static boolean containsColumn(ResultSetMetaData rsmd, String name) throws SQLException {
    for (int columnIndex = 1; columnIndex <= rsmd.getColumnCount(); columnIndex++) {
      String columnName = rsmd.getColumnName(columnIndex);
      if (columnName.toUpperCase().startsWith(name.toUpperCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Keys are upper-cased names; a repeated name keeps its last position.
   */
  private static StringIntegerMap getColumnNameIndexMap(String[] columnNames) 
                                                                throws SQLException {
    StringIntegerMap map = new StringIntegerMap(true); //ignoreCase
    for (int columnIndex = 1; columnIndex <= columnNames.length; columnIndex++) {
      map.put(columnNames[columnIndex - 1].toUpperCase(), columnIndex);
    }
    return map;
  }

  private static ResultSetMetaData createTargetResultSetMetadata(
      ResultSetMetaData srcRSmetadata, 
      String targetTableName, 
      String[] targetColumnNames,
      int[] targetColumnSourceIndices) throws SQLException, HFMException {
    // Each target column needs exactly one source position.
    if (targetColumnNames.length != targetColumnSourceIndices.length) {
      throw new HFMException("Select column names and indices length do not match");
    }
  
    int[] targetColumnTypes = new int[targetColumnSourceIndices.length];
    String[] targetColumnTypeNames = new String[targetColumnSourceIndices.length];
    
    for (int i = 0; i < targetColumnSourceIndices.length; i++) {
      int srcColumnIndex = targetColumnSourceIndices[i];
      targetColumnTypes[i] = srcRSmetadata.getColumnType(srcColumnIndex);
      targetColumnTypeNames[i] = srcRSmetadata.getColumnTypeName(srcColumnIndex);
    }
     
    return new HAppResultSetMetaData(
           targetTableName, 
           targetColumnNames, 
           targetColumnTypes, 
           targetColumnTypeNames
        );
  }
  
  /**
   * Example: select Entity, Period, DataValue, where Entity is at 1, Period1 and Period2 at 2 and
   * 3, and DataValue1 and DataValue2 at 4 and 5. This gives rows [1, 2, 4] and [1, 3, 5].
   */
  private static int[][] createColumnIndexMap(int periodCount, 
                                        String[] targetColumnNames, 
      StringIntegerMap nonPeriodDimSourceIndicesMap, 
      int [] periodSourceIndices,
      int[] dataSourceIndices, 
      int[] descSourceIndices) throws HFMException {
    
    int targetColumnCount = targetColumnNames.length;
    
    // one row per period, mapping each target column to its source column index
    String targetColumnName = null;
    int[][] columnIndexMap = new int[periodCount][targetColumnCount];
    
    for (int periodIndex = 0; periodIndex < periodCount; periodIndex++) {

      for (int targetColumnIndex = 0; targetColumnIndex < targetColumnCount; targetColumnIndex++) {
        targetColumnName = targetColumnNames[targetColumnIndex];
        
        // Dimension columns repeat the same source position in every period row.
        if (nonPeriodDimSourceIndicesMap.containsKey(targetColumnName)) {
          columnIndexMap[periodIndex][targetColumnIndex] = nonPeriodDimSourceIndicesMap.get(targetColumnName);
        
        } else if  (targetColumnName.equalsIgnoreCase("Period")) {
          // Each of the Period, DataValue and Description arrays is null only when that name is
          // not in the select list, so these branches never read a null array.
          columnIndexMap[periodIndex][targetColumnIndex] = periodSourceIndices[periodIndex];
          
        } else if  (targetColumnName.equalsIgnoreCase("DataValue")) {
          columnIndexMap[periodIndex][targetColumnIndex] = dataSourceIndices[periodIndex];
        
        } else if  (targetColumnName.equalsIgnoreCase("Description")) {
          columnIndexMap[periodIndex][targetColumnIndex] = descSourceIndices[periodIndex];
          
        } else {
          // Reached for select names absent from the source and for numbered names such as
          // Period1.
          throw new HFMException(targetColumnName + " is missing in source");
        }
      }
    }
    return columnIndexMap;
  }

  /**
   * Whole-string match; a null entry in elems never matches.
   */
  private static boolean contains(String[] elems, String elem, boolean ignoreCase) {
    if (ignoreCase) {
      for (int i = 0; i < elems.length; i++) {
        if (elem.equalsIgnoreCase(elems[i])) {
          return true;
        }
      }
      
    } else {
      for (int i = 0; i < elems.length; i++) {
        if (elem.equals(elems[i])) {
          return true;
        }
      }
    }
    return false;
  }
}
