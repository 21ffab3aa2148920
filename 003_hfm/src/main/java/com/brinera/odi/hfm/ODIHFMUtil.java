package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.hfm.i18n.Messages;
import com.brinera.odi.hfm.wrapper.util.StringIntegerMap;
import com.brinera.odi.hfm.wrapper.util.StringMap;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers shared by the HFM adapter: option parsing and validation, column-name mapping,
 * enum lookup, option dumps and log file creation.
 */
public class ODIHFMUtil {

    /**
     * Gets a 'colToDimMap' from a comma-separated list of strings with the following structure:
     *      columname1=Dimension1,columnname2=Dimension2,...,columnnameN=DimensionN
     **/
    public static HashMap getColDimMap(String colDimNameString, String invalidFormatMsg) throws ODIHAppException {
        HashMap colDimMap = new HashMap();
        // Split col-dimension strings
        String[] colDimStrings = colDimNameString.split(",");
        for (int i = 0; i < colDimStrings.length; i++) {
            // A limit of 2 keeps any further "=" in the dimension part, so "COL=A=B" maps COL to
            // "A=B".
            String[] colDimName = colDimStrings[i].split("=", 2);
            if (colDimName.length != 2) {
                throw new ODIHAppException(invalidFormatMsg);
            }

            String colName = colDimName[0].trim();
            String dimName = colDimName[1];
            
            // Removing Quotation marks
            dimName = dimName.replaceAll("\"", "").trim();
            
            // A repeated column name overwrites the earlier one, so the last pair wins. Only
            // dimension names lose their quotes; column names are only trimmed.
            colDimMap.put(colName, dimName);
        }

        return colDimMap;
    }

    /**
      * Validates that a mandatory option has been specified.
     * @param option option value
     * @param optionName name of the option
    * @throws ODIHAppException
     */
    public static void validateMandatoryOption(Object option, String optionName) throws ODIHAppException {
        // Validate that mandatory options have been specified
        String errorMsg = Messages.getMessage("ERROR_MISSING_OPTION");
        String formatedErrMsg = MessageFormat.format(errorMsg, optionName);

        // Only an empty String counts as missing. Whitespace passes, and a non-String option can
        // only fail by being null.
        if ((option == null) || option.equals("")) {
            throw new ODIHAppException(formatedErrMsg);
        }
    }
  
    /**
     * Validates that required properties are included in the specified Map.
     * @param propMap
     * @param requiredProps
     * @return true when all required properties were found
     * @throws ODIHAppException when a required property is missing or empty
     */
    public static boolean validateRequiredProperties(Map propMap, Set requiredProps) throws ODIHAppException {
        // Validate that required properties have been specified
        boolean valid = true;
        
        // Return if there aren't any required properties
        if(requiredProps == null)
            return valid;

        // Every missing name is collected first so that one exception reports them all. HashSet
        // order is unspecified.
        Set missingProps = new HashSet();

        Iterator iter = requiredProps.iterator();
        while(iter.hasNext()) {
            String propName = (String)iter.next();
            // A null propMap throws NullPointerException once there is a required name. Non-String
            // values are only checked for null.
            Object propValue = propMap.get(propName);            
            if (propValue == null) {
                missingProps.add(propName);                        
                valid = false;
            } else if (propValue instanceof String) {
                String sPropValue = (String)propValue;
                if (sPropValue.equals("")) {
                    missingProps.add(propName);                        
                    valid = false;
                }
            }
       }

       if (!valid) {
           String errorMsg = MessageFormat.format(Messages.getMessage("ERROR_MISSING_PROPERTIES"), missingProps );
           throw new ODIHAppException(errorMsg);
       }   
     
       // Reached only when everything is present, so this is always true; failures arrive as the
       // exception.
       return valid;
    }
    
    /**
     * Returns a string array containing the names of the columns in 
     * a resultset.
     * @param rsmd
     * @return String array containg name of columns in the resultset
     * @throws SQLException
     */
    public static String[] getColumnNames(ResultSetMetaData rsmd) throws SQLException {
        String[] columnNames = new String[rsmd.getColumnCount()];
        // JDBC column indexes start at 1 and the array at 0, hence the offset.
        for(int colIndex = 1; colIndex <= rsmd.getColumnCount(); colIndex++) {
            columnNames[colIndex - 1] = new String(rsmd.getColumnName(colIndex));          
        }
        return columnNames;
    }

    /**
     * Returns <code>true</code> if this array contains the specified element.
     * @param elems
     * @param elem
     * @param ignoreCase
     * @return
     */
    public static boolean contains(String[] elems, String elem, boolean ignoreCase) {
        // A null elem throws NullPointerException if elems is not empty; null entries in elems
        // never match.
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

    /**
     * Returns a copy of array with its elements mapped to different value according to the given map.
     * Elements not mapped by the map are dropped, except DataValue and Description and the numbered
     * Period, DataValue and Description columns of the multiple-period table, which are added as is.
     */
    public static String[] mapArray(String[] elems, StringMap map, boolean isUnique) {

        if(elems == null)
            return null;

        ArrayList mappedElems = new ArrayList();

        for(int index = 0; index < elems.length; index++) {

            String key = null;
            // A key mapped to null is treated as unmapped and dropped.
            if(map.containsKey(elems[index]) && map.get(elems[index]) != null) {
                key = (String) map.get(elems[index]);
            } else if(elems[index].matches("(?i)(DataValue|Description)\\d*|Period\\d+")) {
                key = elems[index];
            }

            // isUnique keeps the first occurrence by a linear search. With A and B both mapped to
            // X, {"A","B"} gives {"X"} when unique and {"X","X"} otherwise.
            if (key != null && (!isUnique || (isUnique && mappedElems.indexOf(key) < 0))) {
                mappedElems.add( key);
            }
        }

        return (String[]) mappedElems.toArray(new String[mappedElems.size()]);
    
    }

    /**
     * Keeps duplicates.
     */
    public static String[] mapArray(String[] elems, StringMap map) {
        return mapArray(elems, map, false);
    }

    /**
     * Converts a string into it's corresponding HFM enum value.
     * 
     * @param map String to Integer map with the first element being the string to be mapped
     * @param enumType Enumeration Type used for error message construction in case
     * the string cannot be mapped.
     * @param removeSpaceInValue true if space are to be removed from the string value, false otherwise
     * @return int the mapped enum value
     * @throws ODIHAppException on error
     */
    public static int convertToEnum(String strValue, String enumType, StringIntegerMap map, boolean removeSpaceInValue) throws ODIHAppException {
        if (strValue == null) {
            // A null value is reported with the text NULL instead of throwing
            // NullPointerException.
            String errMsg = MessageFormat.format( Messages.getMessage("ERROR_INVALID_ENUMVALUE"), "NULL", enumType);
            throw new ODIHAppException(errMsg);
        }

        // Edges are trimmed, and with removeSpaceInValue inner spaces are removed too, so " A B "
        // looks up "AB".
        String strValueTrimmed = strValue.trim();
        if (removeSpaceInValue) {
            strValueTrimmed = strValueTrimmed.replaceAll(" ", "");
        }

        if (!map.containsKey(strValueTrimmed)) {
            // The message quotes the caller's original text, not the normalised key.
            String errMsg = MessageFormat.format( Messages.getMessage("ERROR_INVALID_ENUMVALUE"), "'" + strValue + "'", enumType);
            throw new ODIHAppException(errMsg);
        }

        return map.get(strValueTrimmed);
    }
    
    /**
     * Returns the information contained within a map as a string
     *  
     * @param ignoreSystemProps boolean indicating if system-generated properties are to be
     *                              ignored) 
     * @return Returns the information contained with the map
     * <OPTIONS>
     *      <OPTION NAME=OPTION_NAME VALUE=OPTION_VALUE/>
     *   .
     *   .
     *   .
     * </OPTIONS>
     */
    public static String convertToString(Map map, String nodeLabel, String propLabel, String keyLabel, String valueLabel, boolean ignoreSystemProps){
        // Keys must be Strings because of the cast. Keys and values are written as they are,
        // without quotes or escaping.
        final String lineSeparator = System.getProperty("line.separator");
        final String SYSTEMPROPERTYPREFIX = "$";
        
        // A null map gives an empty string, with no enclosing node.
        if(map == null) {
            return "";
        }
        
        String strPropertyLabel = "Property";        
        if (propLabel != null) strPropertyLabel = propLabel;
        String strKeyLabel = "key";
        if (keyLabel != null) strKeyLabel = keyLabel;
        String strValueLabel= "value";
        if (valueLabel != null) strValueLabel = valueLabel;    

        StringBuffer result = new StringBuffer(); 
        String strKey;

        // Display all key-value pairs
        if (nodeLabel != null) result.append("<").append(nodeLabel).append(">").append(lineSeparator);
        
        Set keySet = map.keySet();
        Iterator kiter = keySet.iterator();
        while (kiter.hasNext()) {
            strKey = (String) kiter.next();
            String strValue = null;
            
            // With ignoreSystemProps, keys starting with "$" are left out.
            if (ignoreSystemProps && 
                strKey.startsWith(SYSTEMPROPERTYPREFIX)) continue;
            
            Object attr = map.get(strKey);
            if(attr == null) {
                // Null is written as NULL and an empty string as "", so the two can be told apart
                // in the output.
                strValue = "NULL";
            } else if(attr instanceof Boolean) {
                strValue = attr.toString();
            } else if(attr instanceof Integer) {
                strValue = attr.toString();
            } else if(attr instanceof String) {
                strValue = (String) attr;
                if(strValue.equals("")) strValue = "\"\"";
            } else {
                // Values that are not Boolean, Integer or String appear only as NON-NULL; their
                // content is never printed.
                strValue = "NON-NULL";
            }
            result.append("     <").append(strPropertyLabel).append(" ").append(strKeyLabel).append("=").append(strKey)
                .append(" ").append(strValueLabel).append("=").append(strValue).append("/>")
                .append(lineSeparator);
        }
        
        // No line separator follows the closing tag.
        if (nodeLabel != null) result.append("</").append(nodeLabel).append(">");
        
        return result.toString();
    }
    
    public static String convertToString(Map map, boolean ignoreSystemProps) {
        // Labels come from the message bundle. If it is missing, they become the fallback texts
        // from Messages.
        String nodeLabel = Messages.getMessage("INFO_OPTIONS_LABEL");
        String propLabel = Messages.getMessage("INFO_OPTION_LABEL");
        String keyLabel = Messages.getMessage("INFO_OPTION_NAME_LABEL");
        String valueLabel = Messages.getMessage("INFO_OPTION_VALUE_LABEL");
        return convertToString(map, nodeLabel, propLabel, keyLabel, valueLabel, ignoreSystemProps);
    }
    
    /**
     * Creates the log file by constructing a name based on the filename of the file that was
     * passed in.
     * 
     * @param fileBase File which provides the name for which the log file name will be based on.
     * @throws IOException
     */
    public static File createHFMLogFile(File fileBase) throws IOException {
        final char CHAR_DOT = '.';
        final String FILE_PREFIX_HFMLOG = "HFM";
        final String FILE_SUFFIX_HFMLOG = ".log";
            
        File dir = null;
        String logfilePrefix = null;
        
        // The absolute form gives the file a parent directory, and the log is created there. For
        // example, /data/load.csv gives /data/loadHFM<random>.log.
        File file = fileBase.getAbsoluteFile();
        dir = file.getParentFile();
        String filename = file.getName();        
        if(filename == null) {
            filename = "";
        }
        // Only the last extension is cut: "a.tar.gz" gives "a.tarHFM". ".x" gives "HFM".
        int dotIndex = filename.lastIndexOf( CHAR_DOT);
        if( dotIndex < 0) {
            logfilePrefix = filename + FILE_PREFIX_HFMLOG;
        } else {
            logfilePrefix = filename.substring( 0, dotIndex) + FILE_PREFIX_HFMLOG;
        }
        // The name is unique per call, so existing logs are never overwritten. Appending "HFM"
        // keeps the prefix at the three characters createTempFile requires.
        return File.createTempFile( logfilePrefix, FILE_SUFFIX_HFMLOG, dir);
       
    }
    
    
    /**
     * 
     * Checks to see if a custom dimension list is from Custom1 to Custom4
     * @param customDimensionList
     * @return
     */
    public static boolean isCustom1To4(String[] customDimensionList) {
        if (customDimensionList == null) return false;
        // Needs exactly four entries in the order Custom1 to Custom4, matched without regard to
        // case.
        if (customDimensionList.length != 4 ) return false;
        return (customDimensionList[0].equalsIgnoreCase("Custom1") &&
                customDimensionList[1].equalsIgnoreCase("Custom2") &&
                customDimensionList[2].equalsIgnoreCase("Custom3") &&
                customDimensionList[3].equalsIgnoreCase("Custom4") ) ;
    }
}
