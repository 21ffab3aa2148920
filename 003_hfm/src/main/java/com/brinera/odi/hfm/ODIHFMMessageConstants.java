/*
 * Holds keys into the message bundle, grouped by phase: connect, reverse, load, extract and common
 * options. Each value is spelled exactly like its constant name. Messages.getMessage looks up the
 * text by that value, and some texts are then filled in with MessageFormat.
 */
package com.brinera.odi.hfm;

/**
 * Messages constants used in the set of classes to access message bundle
 *
 */
class ODIHFMMessageConstants {
	/**
	 * Version of the Adapter
	 */
	public static final String INFO_ADAPTER_VERSION = "INFO_ADAPTER_VERSION";
	/**
	 * HFM Version
	 */
	public static final String INFO_HFM_VERSION = "INFO_HFM_VERSION";

	/**
	 * Header for the HFM log file appended to the task logger.
	 */
	public static final String INFO_APPEND_HFM_LOG_FILE_HEADER = "INFO_APPEND_HFM_LOG_FILE_HEADER";

	/**
	 * Provide path to HFM file to user.
	 */
	public static final String INFO_HFMLOGFILE_PATH = "INFO_HFMLOGFILE_PATH";

	/**
	 * Info messages for connect
	 */
	public static final String INFO_CONNECT_PARAMS = "INFO_CONNECT_PARAMS";

	/**
	 * Since lookup is by value, renaming any value here means renaming the matching bundle entry
	 * as well.
	 */
	public static final String INFO_CONNECT_SUCCESS = "INFO_CONNECT_SUCCESS";

	public static final String INFO_CONNECT_DISCONNECT = "INFO_CONNECT_DISCONNECT";

	

	/**
	 * Error messages for connect
	 */
	public static final String ERROR_CONNECT = "ERROR_CONNECT";

	/**
	 * This is the counterpart to ERROR_CONNECT, for failures when the connection is closed.
	 */
	public static final String ERROR_DISCONNECT = "ERROR_DISCONNECT";

	/**
	 * Info messages for reverse
	 */
	public static final String INFO_REVERSE_OPTIONS = "INFO_REVERSE_OPTIONS";

	/**
	 * This key and INFO_REVERSE_END bracket the reverse phase in the log.
	 */
	public static final String INFO_REVERSE_BEGIN = "INFO_REVERSE_BEGIN";

	public static final String INFO_REVERSE_END = "INFO_REVERSE_END";

	/**
	 * Error messages for reverse
	 */
	public static final String ERROR_REVERSE = "ERROR_REVERSE";

	

	/**
	 * Info messages for load
	 */
	public static final String INFO_LOAD_INITIALIZE = "INFO_LOAD_INITIALIZE";

	/**
	 * The load info keys follow the load steps: options, their validation, source retrieval,
	 * prepare, success, statistics and cleanup.
	 */
	public static final String INFO_LOAD_OPTIONS = "INFO_LOAD_OPTIONS";

	public static final String INFO_LOAD_OPTIONSVALIDATE = "INFO_LOAD_OPTIONSVALIDATE";

	public static final String INFO_LOAD_SOURCERETRIEVE = "INFO_LOAD_SOURCERETRIEVE";

	public static final String INFO_LOAD_PREPARE = "INFO_LOAD_PREPARE";

	public static final String INFO_LOAD_SUCCESS = "INFO_LOAD_SUCCESS";

	public static final String INFO_LOAD_STATISTICS = "INFO_LOAD_STATISTICS";

	public static final String INFO_LOAD_CLEANUP = "INFO_LOAD_CLEANUP";

	/**
	 * Error messages for load
	 */
	public static final String ERROR_LOAD = "ERROR_LOAD";

	/**
	 * This key and ERROR_LOAD_SOURCEQUERY separate failures to reach the source from failures to
	 * query it.
	 */
	public static final String ERROR_LOAD_SOURCECONNECT = "ERROR_LOAD_SOURCECONNECT";

	public static final String ERROR_LOAD_SOURCEQUERY = "ERROR_LOAD_SOURCEQUERY";

	/**
	 * Info messages for extract
	 */
	public static final String INFO_EXTRACT_INITIALIZE = "INFO_EXTRACT_INITIALIZE";

	/**
	 * The extract keys mirror the load keys step for step, except that there is no source
	 * retrieval.
	 */
	public static final String INFO_EXTRACT_OPTIONS = "INFO_EXTRACT_OPTIONS";

	public static final String INFO_EXTRACT_OPTIONS_VALIDATE = "INFO_EXTRACT_OPTIONS_VALIDATE";
	
	public static final String INFO_EXTRACT_PREPARE = "INFO_EXTRACT_PREPARE";
	

	public static final String INFO_EXTRACT_SUCCESS = "INFO_EXTRACT_SUCCESS";

	public static final String INFO_EXTRACT_STATISTICS = "INFO_EXTRACT_STATISTICS";

	public static final String INFO_EXTRACT_CLEANUP = "INFO_EXTRACT_CLEANUP";

	/**
	 * Error messages for extract
	 */
	public static final String ERROR_EXTRACT = "ERROR_EXTRACT";

	/**
	 * This error key applies when a dimension named for a data extract is not recognised.
	 */
	public static final String ERROR_EXTRACT_DATA_INVALID_DIMENSION = "ERROR_EXTRACT_DATA_INVALID_DIMENSION";

	

	/**
	 * Common error messages
	 */
	public static final String ERROR_MISSING_OPTION = "ERROR_MISSING_OPTION";

	public static final String ERROR_INVALID_OPTION = "ERROR_INVALID_OPTION";

	public static final String ERROR_MISSING_PROPERTIES = "ERROR_MISSING_PROPERTIES";
	
	/**
	 * The metadata loader formats this key with the temp directory or the file base where the HFM
	 * log file was to be created.
	 */
	public static final String ERROR_FILE_CREATION = "ERROR_FILE_CREATION";
	
	public static final String ERROR_TEMPDIR = "ERROR_TEMPDIR";
	
	public static final String ERROR_INVALID_ENUMVALUE = "ERROR_INVALID_ENUMVALUE";

	/**
	 * These label keys are for printing an option list as name and value pairs.
	 */
	public static final String INFO_OPTIONS_LABEL = "INFO_OPTIONS_LABEL";

	public static final String INFO_OPTION_LABEL = "INFO_OPTION_LABEL";

	public static final String INFO_OPTION_NAME_LABEL = "INFO_OPTION_NAME_LABEL";

	public static final String INFO_OPTION_VALUE_LABEL = "INFO_OPTION_VALUE_LABEL";

}
