/*
 * Declares string keys for connection, error-log, load, reader and writer, extraction, buffer and
 * database-connection options. Every value spells its constant's name exactly, so a key and its
 * identifier match. The fields are static, so callers use them without creating an instance.
 * Changing a value changes the key text that every user of that constant sends or looks up.
 * Renaming a field alone leaves the key text unchanged.
 */
package com.brinera.odi.common;

/**
 * This class contains constants used to convey 
 * ODI specific options/variables
 */
public class ODIConstants {

	/** Application connection constants */	
	public static final String SERVER			="SERVER";
    public static final String PORT              ="PORT";
	public static final String APPLICATION_NAME	="APPLICATION_NAME";
	public static final String DATABASE_NAME	="DATABASE_NAME";
	public static final String DIMENSION		="DIMENSION";
	
	/** Error Log constants */
	public static final String LOG_ENABLED					="LOG_ENABLED";
	public static final String LOG_FILE_NAME				="LOG_FILE_NAME";
	public static final String LOG_ERRORS					="LOG_ERRORS";	
	public static final String ERROR_LOG_FILENAME			="ERROR_LOG_FILENAME";
	/**
	 * MAXIMUM_ERRORS_ALLOWED is a key name only; no limit value is held here.
	 */
	public static final String MAXIMUM_ERRORS_ALLOWED		="MAXIMUM_ERRORS_ALLOWED";
	/**
	 * These error delimiter keys are distinct strings from the EXT_ delimiter keys below, so the
	 * two sets never collide as keys.
	 */
	public static final String ERR_COL_DELIMITER			="ERR_COL_DELIMITER";
	public static final String ERR_ROW_DELIMITER			="ERR_ROW_DELIMITER";
	public static final String ERR_TEXT_DELIMITER			="ERR_TEXT_DELIMITER";
	public static final String ERR_LOG_HEADER_ROW			="ERR_LOG_HEADER_ROW";
	
	/** Load specific constants */
	public static final String DATABASE_CONNECTION			="DATABASE_CONNECTION";
	public static final String STAGING_TABLE_NAME			="STAGING_TABLE_NAME";
	public static final String MAPPED_COLUMN_NAMES			="MAPPED_COLUMN_NAMES";
	public static final String SORT_IN_PARENT_CHILD			="SORT_IN_PARENT_CHILD";	
	public static final String LOAD_ORDER_BY_INPUT			="LOAD_ORDER_BY_INPUT";
	public static final String REFRESH_DATABASE				="REFRESH_DATABASE";
	public static final String CLUSTER_NAME					="CLUSTER_NAME";
	public static final String RULES_FILE					="RULES_FILE";
	public static final String RULE_SEPARATOR				="RULE_SEPARATOR";
	public static final String CLEAR_DATABASE				="CLEAR_DATABASE";
	public static final String CALCULATION_SCRIPT			="CALCULATION_SCRIPT";	
	public static final String PRE_CALCULATION_SCRIPT       ="PRE_CALCULATION_SCRIPT";
	/**
	 * COMMIT_INTERVAL names the option only; its unit and default are not set in this class.
	 */
	public static final String	COMMIT_INTERVAL				="COMMIT_INTERVAL";
	
	/** Reader and writer type constants */
	public static final String WRITER_TYPE                       = "WRITER_TYPE";
	/**
	 * The reader and writer type names are plain strings like every other constant here, not an
	 * enum, so an unknown value is not rejected at compile time.
	 */
	public static final String DATA_WRITER                       = "DATA_WRITER";
	public static final String METADATA_WRITER                   = "METADATA_WRITER";
	public static final String READER_TYPE						 = "READER_TYPE";
	public static final String DATA_READER						 = "DATA_READER";
	public static final String METADATA_READER					 = "METADATA_READER";	
	
	/** Further load specific constants */
	public static final String RUN_CALC_SCRIPT_ONLY			     = "RUN_CALC_SCRIPT_ONLY";	
	public static final String DATA_COLUMN_DIMENSION			 = "DATA_COLUMN_DIMENSION";
	public static final String DATA_COLUMN_MEMBERS				 = "DATA_COLUMN_MEMBERS";	
	public static final String MULTIPLE_DATA_COLUMNS			 = "MULTIPLE_DATA_COLUMNS";
	public static final String EXTRACT_ATTRIBUTE_MEMBERS		 = "EXTRACT_ATTRIBUTE_MEMBERS";
	public static final String PRE_LOAD_MAXL_SCRIPT			     = "PRE_LOAD_MAXL_SCRIPT";
	public static final String POST_LOAD_MAXL_SCRIPT			 = "POST_LOAD_MAXL_SCRIPT";
	public static final String RESTRUCTURE_DATABASE          	 = "RESTRUCTURE_DATABASE";
	public static final String ABORT_ON_PRE_MAXL_ERROR      	 = "ABORT_ON_PRE_MAXL_ERROR";
	
	/** Extraction constants */	
	public static final String MEMBER_FILTER_CRITERIA           ="MEMBER_FILTER_CRITERIA";
	public static final String MEMBER_FILTER_VALUE              ="MEMBER_FILTER_VALUE";
	public static final String PRE_EXTRACT_MAXL					="PRE_EXTRACT_MAXL";
	public static final String POST_EXTRACT_MAXL				="POST_EXTRACT_MAXL";
	public static final String EXTRACTION_QUERY_TYPE            ="EXTRACTION_QUERY_TYPE";
	public static final String EXTRACTION_QUERY_FILE 			="EXTRACTION_QUERY_FILE";
	public static final String EXT_HEADER_ROW_COUNT			    ="EXT_HEADER_ROW_COUNT";
	public static final String EXT_COL_DELIMITER				="EXT_COL_DELIMITER";
	public static final String EXT_ROW_DELIMITER				="EXT_ROW_DELIMITER";
	public static final String EXT_TEXT_DELIMITER				="EXT_TEXT_DELIMITER";	
	public static final String EXTRACT_DATA_FILE_IN_CALC_SCRIPT	="EXTRACT_DATA_FILE_IN_CALC_SCRIPT";
	/**
	 * These two values keep the spelling SUPRESS exactly as written, and a key string spelled any
	 * other way would not match them.
	 */
	public static final String SUPRESS_DATA						="SUPRESS_DATA";
	public static final String SUPRESS_SHARED_MEMBERS		    ="SUPRESS_SHARED_MEMBERS";
	
	/** Load option constants */
	public static final String INVALID_LOAD_OPTION 				="INVALID_LOAD_OPTION";
	public static final String USING_DEFAULT_LOAD_OPTION 		="USING_DEFAULT_LOAD_OPTION";
	
	/** Buffer constants */
	public static final String BUFFER_ID						="BUFFER_ID";
	public static final String GROUP_ID							="GROUP_ID";
	public static final String BUFFER_SIZE						="BUFFER_SIZE";
	
	
	/** Database connection constants */
	public static final String USER								="USER";
	/**
	 * PASSWORD is only the key name; no credential is stored in this class.
	 */
	public static final String PASSWORD							="PASSWORD";
	public static final String DRIVER							="DRIVER";
	public static final String URL								="URL";
	public static final String CATALOG							="CATALOG";

}
