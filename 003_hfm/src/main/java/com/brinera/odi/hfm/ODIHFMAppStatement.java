package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.hfm.i18n.Messages;
import com.brinera.odi.hfm.wrapper.HFMConnection;
import com.brinera.odi.hfm.wrapper.HFMException;
import com.brinera.odi.hfm.wrapper.HFMStatement;

import java.io.File;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Map;

/**
 * Handles all the extracts and Loads that are to be performed by this
 * statement.
 */
class ODIHFMAppStatement {

	/**
	 * Wraps one HFM statement. The task context shares it with every loader and extracter created
	 * below.
	 */
	private final HFMStatement statement;
	private final ODIHFMTaskContext taskContext;
	
	public ODIHFMAppStatement(
	    final HFMStatement statement, 
	    final HFMConnection connection, 
	    final ODIHFMModelMap modelMap,
	    final String tempDirectory, 
	    final ODIHFMLogger logger,
	    final File fileBase) {
	    
		this.statement = statement;
		this.taskContext = new ODIHFMTaskContext(connection, statement, modelMap,
        						tempDirectory, logger, fileBase);
	}
	
	public void close() throws ODIHAppException {
		try {
			statement.close();
		}
		catch(HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}
	}

	public void cancel() throws ODIHAppException {
		try {
			statement.cancel();
		}
		catch(HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}		
	}
	
	/**
     * @param rs Result set with the data
     * @param strTargetObject Target HFM Object
	 * @param jobOptions KM specific options
	 * @return Load Statistics
	 */
    public ODIStatistics executeLoad(
        final ResultSet rs, 
        final String strTargetObject,
        final Map jobOptions) 
        throws ODIHAppException {
        
        // Get the log debug info based on the load options
        if(jobOptions.get("DEBUG_ENABLED") != null) {
            // DEBUG_ENABLED must be a Boolean when present, or the cast throws ClassCastException.
            // When it is absent, the context keeps its current setting.
            Boolean isDebugEnabled = (Boolean)jobOptions.get("DEBUG_ENABLED");
            taskContext.setIsDebugEnabled(isDebugEnabled);
        }

        // Find out what type of table this is
        int tableType = ODIHFMModelMap.getTableType(strTargetObject);

        // Get our loader based on the type
        IHFMLoader loader = getLoader(tableType);

		// Logged after the debug flag has been applied above.
		taskContext.logDebug("ODIHFMAppStatement.executeLoad()");
        
        // Let the loader run and return our statistics
        return loader.execute(rs, strTargetObject, jobOptions);
    }
	
    /**
	 * @param tableInfo - Information on the target table
     * @param jobOptions extract options
     */
    public ODIStatistics executeExtract(
        final ODIExtractTableInfo tableInfo, 
        final Map jobOptions) 
        throws ODIHAppException {
        
        // Get the log debug info based on the extract options
        if(jobOptions.get("DEBUG_ENABLED") != null) {
            Boolean isDebugEnabled = (Boolean)jobOptions.get("DEBUG_ENABLED");
            taskContext.setIsDebugEnabled(isDebugEnabled);
        }

        // Find out what type of table this is
        Integer tableTypeInt = 
        	(Integer)jobOptions.get("MODEL_TABLETYPE_KEY");
        // Unlike executeLoad, which takes the table type from the table name, an extract takes it
        // from this option, which must be an Integer.
        ODIHFMUtil.validateMandatoryOption( tableTypeInt, "MODEL_TABLETYPE_KEY");
        int tableType = tableTypeInt.intValue();

        // Get our extracter based on the type
        IHFMExtracter extracter = getExtracter(tableType);

		taskContext.logDebug("ODIHFMAppStatement.executeExtract()");
        
        // Let the extracter run and return our statistics
        return extracter.execute(tableInfo, jobOptions);
    }
    
    
    /**
     * Validate that the correct options are being passed
     * 
     * @param strTableName table name to be loaded
     * @param options options to be checked
     * @throws ODIHAppException
     */
    public static void validateLoadOptions(final String strTableName, final Map options) 
    	throws ODIHAppException {
    	
        int tableType = ODIHFMModelMap.getTableType(strTableName);
        
        // Type codes are 1 for data and 2 for metadata. Any other type passes with no check.
        switch (tableType) {
            
            case ODIHFMConstants.MODEL_TABLETYPE_DATA: // data table
            	ODIHFMDataLoader.validateOptions(options);
            	break;
            case ODIHFMConstants.MODEL_TABLETYPE_METADATA: // metadata table
            	ODIHFMMetadataLoader.validateOptions(options);
            	break;
            default:
        }
    }
    
    /**
     * Validate that the correct options are being passed
     * 
     * @param tableInfo - target table information
     * @param options options to be checked
     * @throws ODIHAppException
     */
    public static void validateExtractOptions(
        final ODIExtractTableInfo tableInfo, 
        final Map options) 
        throws ODIHAppException {
    		        
        Integer tableTypeInt = 
        	(Integer)options.get("MODEL_TABLETYPE_KEY");
        // Static, so ODIHFMAppReader can call it before any connection or statement exists.
        ODIHFMUtil.validateMandatoryOption(tableTypeInt, "MODEL_TABLETYPE_KEY");
        int tableType = tableTypeInt.intValue();

        // Only data (1) and member list (3) tables have extract-side checks. Metadata (2) has none
        // here.
        switch (tableType) {
        	
            case ODIHFMConstants.MODEL_TABLETYPE_DATA: // data table
            	ODIHFMDataExtracter.validateOptions(tableInfo, options);
            	break;
            case ODIHFMConstants.MODEL_TABLETYPE_MEMBERLIST: // member list table
            	ODIHFMMemberListExtracter.validateOptions(tableInfo, options);
            	break;
            default:
        }
    }

    /**
	 * @param strCommand, HFM specific command
     * @param mapParams, HFM command parameters
	 */
	public void executeCommand(String strCommand, Map mapParams) throws ODIHAppException {
		// No functionality implemented
	}

	protected void finalize() throws Throwable {
		close();
	}

	/**
	 * Returns a loader for the given table type.
	 * 
	 * @param tableType table type of the object to be loaded
	 * @return Instance of the respective loader
	 * @throws ODIHAppException
	 */
	private IHFMLoader getLoader(final int tableType) 
		throws ODIHAppException {

        // Each call builds a new loader that shares this statement's task context. A type with no
        // case, such as the member list (3), is refused.
        IHFMLoader loader = null;
        
        switch (tableType) {
            case ODIHFMConstants.MODEL_TABLETYPE_DATA: // data table
                loader = new ODIHFMDataLoader(taskContext);                
                break;
            case ODIHFMConstants.MODEL_TABLETYPE_METADATA: // metadata table
                loader = new ODIHFMMetadataLoader(taskContext);
                break;
            default :
                throw new ODIHAppException(MessageFormat.format(Messages.getMessage("ERROR_LOAD_TABLE_TYPE"), "" + tableType));
        }
        
        return loader;
	}

	/**
	 * Returns a extracter for the given table type.
	 * 
     * @param tableType table type of the object to be extracted
	 * @return Instance of the respective extracter
	 * @throws ODIHAppException
	 */
	private IHFMExtracter getExtracter(final int tableType) 
		throws ODIHAppException {

        // Metadata (2) has a loader but no extracter, and member list (3) has an extracter but no
        // loader. A type with no case is refused.
        IHFMExtracter extracter = null;
        
        switch (tableType) {
            case ODIHFMConstants.MODEL_TABLETYPE_DATA: // data table
                extracter = new ODIHFMDataExtracter(taskContext);                
                break;
            case ODIHFMConstants.MODEL_TABLETYPE_MEMBERLIST: // member list table
                extracter = new ODIHFMMemberListExtracter(taskContext);
                break;                
            default :
                throw new ODIHAppException(MessageFormat.format(Messages.getMessage("ERROR_INVALID_OPTION"), "'" + tableType + "'", "MODEL_TABLETYPE_KEY"));
        }
        
        return extracter;
	}    
    
}
