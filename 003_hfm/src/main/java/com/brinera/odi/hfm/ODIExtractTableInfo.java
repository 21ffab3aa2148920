/*
 * Gathers what an extract needs about its target from the extract options map: the table name, the
 * source JDBC connection, a column-to-dimension map and a batch size. The required keys are passed
 * to ODIHFMUtil for checking before any value is read. The raw $COLUMNMAP string is then turned
 * into a map by ODIHFMUtil.getColDimMap. Values are set only in the constructor and only read
 * afterwards.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.hfm.i18n.Messages;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains information about the target table. BaseInfo extracted
 * from Map for quick reference.
 */
final class ODIExtractTableInfo {

    private String tableName; // table name
	private Connection connection; // connection of source
    private Map colDimNameMap; // collumn to dimension mapping
	/**
	 * Kept when $BATCH_UPDATE_SIZE is absent or null. A present value must be a Long, or the cast
	 * in the constructor throws ClassCastException.
	 */
	private long batchSize = 1000;
    
    /**
     * Constructor.
     * 
     * @param extractOptions  extract specific properties.
     * 
     * @throws ODIHAppException Error with target info properties.
     */
    public ODIExtractTableInfo(final Map extractOptions) throws ODIHAppException {
    
        ODIHFMUtil.validateRequiredProperties(extractOptions, getRequiredProperties());
        
        connection = (Connection)extractOptions.get("$SOURCE_CONNECTION");
        tableName = (String) extractOptions.get("$TABLENAME");
        
        String strColDimNameMap = (String) extractOptions.get("$COLUMNMAP");
        // The error text names the raw $COLUMNMAP value and the option key. It is built before
        // parsing and passed in for getColDimMap to use.
        String errMsg =
        	MessageFormat.format(Messages.getMessage("ERROR_INVALID_OPTION"), 
        			strColDimNameMap, "$COLUMNMAP");
        colDimNameMap = ODIHFMUtil.getColDimMap(strColDimNameMap, errMsg);
		
        Long batchSizeLong = (Long) extractOptions.get("$BATCH_UPDATE_SIZE");
		if (batchSizeLong != null)
			batchSize = batchSizeLong.longValue();
    }

    public String getTableName() {
        return tableName;
    }

    public Connection getConnection() {
    	return connection;
    }
    
    public Map getColDimMap() {
        return colDimNameMap;
    }
    
	public long getBatchSize() {
		return batchSize;
	}
    
    private static Set getRequiredProperties(){
        Set requiredProps = new HashSet();
        requiredProps.add("$TABLENAME");
        requiredProps.add("$SOURCE_CONNECTION");
        requiredProps.add("$COLUMNMAP");
        return requiredProps;
    }
    
}
