/*
 * Holds the string keys and enumerated values that name the knowledge module options and load
 * options, plus model type indices and delimiters. ODIHFMAppWriter reads the table name, source
 * connection, source query, fetch size and consolidate-only keys from its load option map.
 */
package com.brinera.odi.hfm;

public class ODIHFMConstants {


	// Member options
	public static final String OPTIONS_NAME_LKMDATA_YEAR_FILTER = "YEAR_FILTER";
	public static final String OPTIONS_NAME_LKMDATA_PERIOD_FILTER = "PERIOD_FILTER";
	public static final String OPTIONS_NAME_LKMDATA_SCENARIO_FILTER = "SCENARIO_FILTER";
	public static final String OPTIONS_NAME_LKMDATA_ENTITY_FILTER = "ENTITY_FILTER";
	public static final String OPTIONS_NAME_LKMDATA_VIEW_FILTER = "VIEW_FILTER";
	public static final String OPTIONS_NAME_LKMDATA_ACCOUNT_FILTER = "ACCOUNT_FILTER";
	
	/**
	 * Keys are matched as exact strings, so the leading $ is part of the name the options map must
	 * use.
	 */
	public static final String OPTIONS_NAME_LKMDATA_BATCH_UPDATE_SIZE = "$BATCH_UPDATE_SIZE";
	
	public static final String OPTIONS_NAME_LKM_EXTRACT_LIST_DIM_NAME = "DIMENSION_NAME";
	public static final String OPTIONS_NAME_LKM_EXTRACT_LIST_MEMBER_LIST_NAME = "MEMBER_LIST_NAME";
	public static final String OPTIONS_NAME_LKM_EXTRACT_LIST_TOP_MEMBER = "TOP_MEMBER";
	
	public static final String OPTIONS_ENUM_LKMDATA_YTD_VIEW = "YTD";
	public static final String OPTIONS_ENUM_LKMDATA_PERIODIC_VIEW = "Periodic";
	/**
	 * Unlike the two view names above, this value includes angle brackets, and it must be matched
	 * as the whole string with them.
	 */
	public static final String OPTIONS_ENUM_LKMDATA_SCENARIO_VIEW = "<Scenario View>";
	
	public static final String OPTIONS_NAME_RKM_CREATEMULTIPERIODDATATABLE = "CREATE_HFMDATA_MULTIPLEPERIODS";
	public static final String OPTIONS_NAME_RKM_MULTIPERIODCOUNT = "MULTIPERIOD_COUNT";
	
	// Load options
	public static final String OPTIONS_NAME_TABLENAME = "$TABLENAME";
	public static final String OPTIONS_NAME_COLUMNMAP = "$COLUMNMAP";

	/**
	 * The value must be a java.sql.Connection; ODIHFMAppWriter casts it without a type check.
	 */
	public static final String OPTIONS_NAME_SOURCECONNECTION = "$SOURCE_CONNECTION";
	public static final String OPTIONS_NAME_SOURCEQUERY = "$SOURCEQUERY";
	/**
	 * Optional Integer; when it is absent the writer uses a fetch size of 0 and never calls
	 * setFetchSize.
	 */
	public static final String OPTIONS_NAME_SOURCEQUERYFETCHSIZE = "$SOURCEQUERY_FETCHSIZE";
	
	
	public static final String OPTIONS_NAME_IKMDATA_IMPORTMODE = "IMPORT_MODE";
	public static final String OPTIONS_NAME_IKMDATA_ACCUMULATEWITHINFILE = "ACCUMULATE_WITHIN_FILE";
	public static final String OPTIONS_NAME_IKMDATA_FILECONTAINSSHAREDATA = "FILE_CONTAINS_SHARE_DATA";
	public static final String OPTIONS_NAME_IKMDATA_CONSOLIDATEAFTERLOAD = "CONSOLIDATE_AFTER_LOAD";
	/**
	 * Read as a Boolean; when it is true the writer runs no source query and passes no rows to the
	 * load.
	 */
	public static final String OPTIONS_NAME_IKMDATA_CONSOLIDATEONLY = "CONSOLIDATE_ONLY";
	public static final String OPTIONS_NAME_IKMDATA_CONSOLIDATEPARAMS = "CONSOLIDATE_PARAMETERS";
	public static final String OPTIONS_NAME_IKMDATA_LOGFILEAPPEND = "LOGFILEAPPEND";
	public static final String OPTIONS_NAME_IKMDATA_DROPTEMPDATAFILE = "DROPTEMPDATAFILE";

	public static final String OPTIONS_ENUM_IKMDATA_IMPORTMODE_REPLACE = "REPLACE";
	public static final String OPTIONS_ENUM_IKMDATA_IMPORTMODE_ACCUMULATE = "ACCUMULATE";
	public static final String OPTIONS_ENUM_IKMDATA_IMPORTMODE_MERGE = "MERGE";
	public static final String OPTIONS_ENUM_IKMDATA_IMPORTMODE_REPLACEBYSECURITY = "REPLACEBYSECURITY";
	
	
	public static final String OPTIONS_ENUM_IKMDATA_MODE_DATALOADONLY = "DATALOADONLY";
	public static final String OPTIONS_ENUM_IKMDATA_MODE_CONSOLIDATEONLY = "CONSOLIDATEONLY";
	public static final String OPTIONS_ENUM_IKMDATA_MODE_BOTH = "BOTH";
	

	/**
	 * The consolidation types are single-letter codes, so comparisons must use exactly these
	 * letters.
	 */
	public static final String OPTIONS_ENUM_IKMDATA_CONSOLIDATEPARAMS_TYPE_ALL = "A";
	public static final String OPTIONS_ENUM_IKMDATA_CONSOLIDATEPARAMS_TYPE_ALLWITHDATA = "D";
	public static final String OPTIONS_ENUM_IKMDATA_CONSOLIDATEPARAMS_TYPE_ENTITYONLY = "I";
	public static final String OPTIONS_ENUM_IKMDATA_CONSOLIDATEPARAMS_TYPE_CALCULATECONTRIBUTION = "C";
	public static final String OPTIONS_ENUM_IKMDATA_CONSOLIDATEPARAMS_TYPE_FORCECALCULATECONTRIBUTION = "F";
	

	public static final String OPTIONS_NAME_IKMDIMENSION_REPLACEMODE = "REPLACE_MODE";
	public static final String OPTIONS_NAME_IKMDIMENSION_CLEARALL = "CLEAR_ALL_METADATA_BEFORE_LOAD";

	public static final String COMMA_DELIMITER = ",";
	public static final String EQUAL_DELIMITER = "=";

	/** ODI Model options key, indicates what kind of data mode model is for. */
	public static final String MODEL_TABLETYPE_KEY = "MODEL_TABLETYPE_KEY";
	/** ODI Model options index for a data model. */
	public static final int MODEL_TABLETYPE_DATA = 1;
	/** ODI Model options index for a metadata model. */
	public static final int MODEL_TABLETYPE_METADATA = 2;
	/** ODI Model options index for a member list model. */
	public static final int MODEL_TABLETYPE_MEMBERLIST = 3;

	// Debug option.
	public static final String OPTIONS_DEBUG_ENABLED = "DEBUG_ENABLED";
	
	// Data options
	public static final String DATA_VALUE_NAME = "DataValue";
	public static final String DATA_DESC_NAME = "Description";


}
