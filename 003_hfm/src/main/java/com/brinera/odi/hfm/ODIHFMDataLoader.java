package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.hfm.i18n.Messages;
import com.brinera.odi.hfm.wrapper.HFMConsolidateOptions;
import com.brinera.odi.hfm.wrapper.HFMDataLoadOptions;
import com.brinera.odi.hfm.wrapper.HFMException;
import com.brinera.odi.hfm.wrapper.HFMLoadExtractStatistics;
import com.brinera.odi.hfm.wrapper.util.IResultSet;
import com.brinera.odi.hfm.wrapper.util.RestrictedResultSet;
import com.brinera.odi.hfm.wrapper.util.StringMap;
import com.brinera.odi.hfm.wrapper.util.UnpivotParameters;
import com.brinera.odi.hfm.wrapper.util.UnpivottedResultSet;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class implements the functionality required for ODI data load operation
 * for HFM. It encapsulated information required to execute the method
 * <code>execute</code> and provide the result of the load operation in ODI.
 * 
 * <p>
 * <b>Lifecycle:</b>
 * <p>
 * Since this class represents a single IKM operation for HFM. the information
 * required for execution such as ODI specific contextual information and
 * Hyperion HFM specific data loadoptions is expected to remain fixed during the
 * lifetime of this class instance. This object lifetime can be same as required
 * for a single extract operation within ODI hence it does not need to be pooled
 * 
 */

class ODIHFMDataLoader implements IHFMLoader {

	/**
	 * <code>~ODIHFM</code>
	 */

	private static final String FILE_PREFIX_HFMLOG = "~ODIHFM";

	/**
	 * <code>.log</code>
	 */

	private static final String FILE_SUFFIX_HFMLOG = ".log";

	/**
	 * Provides a mechanism to validate and consolidate the data load options
	 * together for execution of data load operation
	 * 
	 */

	private static final class OptionsDataLoad {

		/**
		 * Enable HFM data load
		 */

		private static final int MODE_DATALOAD = 1;

		/**
		 * Enable HFM data consoldiate
		 */

		private static final int MODE_CONSOLIDATE = 1 << 1; // 0x2

		/**
		 * Data load mode
		 */

		private final int mode;

		/**
		 * HFM data load options
		 */

		private final HFMDataLoadOptions hfmDataLoadOptions;

		/**
		 * HFM consolidate options
		 */

		private final HFMConsolidateOptions hfmConsolidateOptions;

		/**
		 * Constructor for the class that validates the provided data load option
		 * mapping to generate HFM data load options
		 * 
		 * @param options
		 *            Options specified in the ODI load interface
		 * @throws ODIHAppException
		 *             Thrown when an invalid <code>options</code> parameter
		 *             value is provided
		 */

		public OptionsDataLoad(Map options) throws ODIHAppException {

			// The mode is resolved first because it decides which option groups are required.
			// Options of a disabled step are never read, and their field stays null.
			mode = getMode(options);

			if (isDataLoadEnabled())
				hfmDataLoadOptions = createDataLoadOptions(options);
			else
				hfmDataLoadOptions = null;

			if (isConsolidateEnabled())
				hfmConsolidateOptions = createConsolidateOptions(options);
			else
				hfmConsolidateOptions = null;
		}

		/**
		 * Returns the HFM data load options
		 * 
		 * @return HFM data load options
		 */

		public HFMDataLoadOptions getDataLoadOptions() {
			return hfmDataLoadOptions;
		}

		/**
		 * Returns the HFM consolidate options
		 * 
		 * @return HFM consolidate options
		 */

		public HFMConsolidateOptions getConsolidateOptions() {
			return hfmConsolidateOptions;
		}

		/**
		 * Return <code>true</code> if data load is enabled
		 * 
		 * @return <code>true</code> if data load is enabled
		 */

		public boolean isDataLoadEnabled() {
			// Mode bits: 1 is load only, 2 is consolidate only, and 3 is load followed by
			// consolidate.
			return (mode & MODE_DATALOAD) != 0;
		}

		/**
		 * Return <code>true</code> if consolidate operation is enabled
		 * 
		 * @return <code>true</code> if consolidate operation is enabled
		 */

		public boolean isConsolidateEnabled() {
			return (mode & MODE_CONSOLIDATE) != 0;
		}

		/**
		 * Helper method that provides a mechanism to validate HFM data load
		 * options
		 * 
		 * @param options
		 *            Options specified in the ODI load interface
		 * @throws ODIHAppException
		 *             Thrown when an invalid <code>options</code> parameter
		 *             value is provided
		 */

		public static void validate(Map options) throws ODIHAppException {
			// Construction performs all checks; the instance itself is discarded.
			new OptionsDataLoad(options);
		}

		/**
		 * Helper method that translates the ODI options into the Hyperion HFM
		 * API specific data load options
		 * 
		 * @param options
		 *            Data load options from the Hyperion HFM load interface
		 * @return Hyperion HFM data load options
		 * @throws ODIHAppException
		 *             Thrown when an invalid data load option value is provided
		 *             by the end user
		 */

		private static HFMDataLoadOptions createDataLoadOptions(Map options) throws ODIHAppException {

			// These keys are checked by validateRequiredProperties before any value is read.
			Set reqdProp = new HashSet();
			reqdProp.add("IMPORT_MODE");
			reqdProp.add("ACCUMULATE_WITHIN_FILE");
			reqdProp.add("FILE_CONTAINS_SHARE_DATA");

			ODIHFMUtil.validateRequiredProperties(options, reqdProp);

			// --------------------------------------------
			// load all the data load options from the map
			// --------------------------------------------
			short sImportMode = ODIHFMModelMap.convertToDataLoadImportModeEnum((String) options
					.get("IMPORT_MODE"));

			// -- with these optional boolean parameters if they are not
			// provided explicitly we just go with false
			boolean bAccumulateWithinFile = false;
			// The optional flags must be Boolean objects when present. Another type raises
			// ClassCastException.
			if (options.get("ACCUMULATE_WITHIN_FILE") != null)
				bAccumulateWithinFile = ((Boolean) options.get("ACCUMULATE_WITHIN_FILE")).booleanValue();

			boolean bFileContainsShareData = false;
			if (options.get("FILE_CONTAINS_SHARE_DATA") != null)
				bFileContainsShareData = ((Boolean) options.get("FILE_CONTAINS_SHARE_DATA")).booleanValue();

			boolean bLogFileAppend = false;
			if (options.get("LOGFILEAPPEND") != null)
				bLogFileAppend = ((Boolean) options.get("LOGFILEAPPEND")).booleanValue();

			// The temp data file is kept when the KM option DEBUG_ENABLED is set.
			boolean bDropTempDataFile = true;
			if (options.get("DEBUG_ENABLED") != null)
				bDropTempDataFile = !((Boolean) options.get("DEBUG_ENABLED")).booleanValue();

			// ----------------------------------------------------
			// Hyperion HFM data load options construction
			// ----------------------------------------------------
			return new HFMDataLoadOptions(sImportMode, bAccumulateWithinFile,
					bFileContainsShareData, bLogFileAppend, bDropTempDataFile);
		}

		/**
		 * Returns the HFM consolidate options character delimited String
		 * information and returns the parsed information to be used by the HFM
		 * API.
		 * 
		 * @param options
		 *            Data load options from the Hyperion HFM load interface
		 * 
		 * @return Hyperion HFM consolidate options
		 * @throws ODIHAppException
		 *             Thrown when an invalid consolidate option value is
		 *             provided by the end user
		 */
		private static HFMConsolidateOptions createConsolidateOptions(Map options) throws ODIHAppException {

			Set reqdProp = new HashSet();
			reqdProp.add("CONSOLIDATE_PARAMETERS");

			ODIHFMUtil.validateRequiredProperties(options, reqdProp);

			// --------------------------------------
			// process CONSOLIDATE_PARAMETERS option
			// --------------------------------------

			// extract delimited fields and trim whitespace around them

			String strConsolidateParams = (String) options.get("CONSOLIDATE_PARAMETERS");
			// The format is scenario, year, period, parent entity and consolidation type, comma
			// separated. For example, a period field of "3" becomes index 2. Fewer than five
			// fields raise ArrayIndexOutOfBoundsException, and a non-numeric period raises
			// NumberFormatException, not ODIHAppException.
			String[] params = strConsolidateParams.split(",");

			String scenario = params[0].trim();

			String year = params[1].trim();

			int period = new Integer(params[2].trim()).intValue() - 1;//converted to a 0-based index

			String parentEntity = params[3].trim();

			short consolidationType = ODIHFMModelMap.convertToConsolidationTypeEnum(params[4].trim());
			// ----------------------------------------------------
			// consolidate options construction
			// ----------------------------------------------------
			return new HFMConsolidateOptions(scenario, year, period, parentEntity,
					consolidationType);
		}

		/**
		 * Returns the HFM operation mode
		 * 
		 * @param options
		 *            Data load options specified in the ODI load interface
		 * @return operation mode - data laod, data load + consolidate or
		 *         consolidate
		 * @throws ODIHAppException
		 *             Thrown when neither CONSOLIDATE_ONLY or
		 *             CONSOLIDATE_AFTER_LOAD is specified in the ODI load
		 *             interface.
		 */

		private static short getMode(Map options) throws ODIHAppException {

			// CONSOLIDATE_ONLY takes precedence. If both flags are true, only consolidation runs;
			// if both are false, only the load runs.
			Set reqdProp = new HashSet();
			reqdProp.add("CONSOLIDATE_ONLY");
			reqdProp.add("CONSOLIDATE_AFTER_LOAD");

			ODIHFMUtil.validateRequiredProperties(options, reqdProp);

			// ---------------------------------------------
			// consolidate part
			// ---------------------------------------------

			Boolean consolidateonly = (Boolean) options.get("CONSOLIDATE_ONLY");

			Boolean consolidateafterload = (Boolean) options.get("CONSOLIDATE_AFTER_LOAD");

			if (consolidateonly) {
				return MODE_CONSOLIDATE;
			} else if (consolidateafterload) {
				return MODE_CONSOLIDATE | MODE_DATALOAD;
			} else
				return MODE_DATALOAD;

		}

	}

	/** ODI Task context portion to be used by the HFM load operation */
	private final ODIHFMTaskContext context;

	/**
	 * Constructs ODIHFMDataLoader to be used for the data load operation.
	 * Internally ODIHFMTaskContext contains the reference the HFMDriver
	 * 
	 * <p>
	 * The ODIHFMTaskContext is required to initialize the DataLoader object.
	 * This object holds the connection information required to load data into
	 * ODI Hyperion HFM application.
	 * 
	 * @param context
	 *            Task context
	 */

	public ODIHFMDataLoader(ODIHFMTaskContext context) {
		this.context = context;
	}

	/**
	 * Loads data from SQL into HFM
	 * 
	 * @param rs
	 *            SQL source data
	 * @param tableName
	 *            ODI temporary staging table for the load operation
	 * @param options
	 *            HFM specific load options set in by the Load IKM Session in ODI
	 * 
	 * @return ODI Data load statistics.
	 * @throws ODIHAppException
	 *             All load specific errors are wrapped into this exception
	 */

	public ODIStatistics execute(ResultSet rs, String tableName, Map options) throws ODIHAppException {

		// The log file is created before the options are validated, so it exists even when the
		// options are rejected.
		File fileHFMLog = null;

		try {
			if (context.getFileBase() == null) {
				fileHFMLog = File.createTempFile(FILE_PREFIX_HFMLOG, FILE_SUFFIX_HFMLOG, new File(context.getTempDirectory()));
			} else {
				fileHFMLog = ODIHFMUtil.createHFMLogFile(context.getFileBase());
			}
		} catch (IOException ioe) {
			String errMsg = MessageFormat.format(Messages.getMessage("ERROR_FILE_CREATION"),
					context.getFileBase() == null ? context.getTempDirectory() : context.getFileBase());
			throw new ODIHAppException(errMsg, ioe);
		}

		ODIStatistics loadStatistics = null;

		try {
			OptionsDataLoad dlOptions = new OptionsDataLoad(options);

			context.logDebug("ODIHFMDataLoader.execute(): fileHFMLog=" + fileHFMLog);
			context.logDebug("ODIHFMDataLoader.execute(): load source table=" + tableName);

			// When loading is off, or the table is neither single- nor multi-period, no rows are
			// loaded and null statistics are returned, even if consolidation runs.
			if (dlOptions.isDataLoadEnabled() && (ODIHFMModelMap.isSinglePeriodDataTable(tableName))) {

				context.logDebug("ODIHFMDataLoader.execute(): single period");

				StringMap columnNameMap = context.getModelMap().getDimensionNameClassMap();

				// Create an array of Strings that holds the column display
				// names followed by physical names from the recordset.
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				// The first half holds column labels and the second half physical names. For
				// example, 3 columns give 6 entries: labels at 0 to 2 and names at 3 to 5.
				String[] rsColumnNames = new String[columnCount * 2];
				for (int colIndex = 1; colIndex <= columnCount; colIndex++) {
					rsColumnNames[colIndex - 1] = new String(rsmd.getColumnLabel(colIndex));
					rsColumnNames[(colIndex - 1) + columnCount] = new String(rsmd.getColumnName(colIndex));
				}

				for (int j = 0; j < rsColumnNames.length; j++)
					context.logDebug("ODIHFMDataLoader.execute(): rsColumnNames=" + rsColumnNames[j]);

				// Map the resultset column names (display name as well as
				// physical name) to the ODI dimension names
				String[] srcColumnNames = ODIHFMUtil.mapArray(rsColumnNames, columnNameMap, true);

				for (int j = 0; j < srcColumnNames.length; j++)
					context.logDebug("ODIHFMDataLoader.execute(): srcColumnName=" + srcColumnNames[j]);

				context.logDebug("ODIHFMDataLoader.execute(): calling HFMDriver");

				// The source rows are passed to HFM through a RestrictedResultSet wrapper, not as
				// the raw JDBC result set.
				HFMLoadExtractStatistics statistics = context.getHFMStatement().executeDataLoad(new RestrictedResultSet(rs),
						srcColumnNames, dlOptions.getDataLoadOptions(), fileHFMLog.getAbsolutePath());

				loadStatistics = new ODIStatistics();

				loadStatistics.successRows = statistics.getSuccessRecordsCount();
				loadStatistics.errorRows = statistics.getErrorRecordsCount();
				
				context.logDebug("ODIHFMDataLoader.execute(): statistics.getErrorRecordsCount()=" + statistics.getErrorRecordsCount());

			} else if (dlOptions.isDataLoadEnabled() && (ODIHFMModelMap.isMultiPeriodDataTable(tableName))) {

				// Get the mapping of physical column names to dimension names.
				StringMap columnNameMap = context.getModelMap().getDimensionNameClassMap();

				// Multi-period tables hold one column per period. The rows are unpivoted so that
				// HFM receives one record per period.
				String[] srcColumnNames = ODIHFMUtil.mapArray(ODIHFMUtil.getColumnNames(rs.getMetaData()), columnNameMap, true);

				// This helper method converts the provided physical column
				// names into corresponding dimension names.

				String[] columnNames = UnpivotParameters.unpivotColumnNames(srcColumnNames);

				UnpivotParameters unpvParams = UnpivotParameters.createUnpivotParameters(rs.getMetaData(), srcColumnNames, tableName,
						columnNames);
				IResultSet rsXformed = new UnpivottedResultSet(rs, unpvParams.getMetaData(), unpvParams.getColumnIndexMap());

				HFMLoadExtractStatistics statistics = context.getHFMStatement().executeDataLoad(rsXformed, columnNames,
						dlOptions.getDataLoadOptions(), fileHFMLog.getAbsolutePath());

				loadStatistics = new ODIStatistics();

				// HFM counts one record per period, so dividing by the period count gives source
				// rows. For example, 24 records over 12 periods report 2 rows. Integer division
				// truncates.
				loadStatistics.successRows = statistics.getSuccessRecordsCount() / unpvParams.getPeriodCount();
				loadStatistics.errorRows = statistics.getErrorRecordsCount() / unpvParams.getPeriodCount();

			}

			// Consolidation runs only after the load step returned without an exception.
			if (dlOptions.isConsolidateEnabled()) {
				context.getHFMStatement().executeConsolidate(dlOptions.getConsolidateOptions());
			}

		} catch (SQLException sqlEx) {
			throw new ODIHAppException(sqlEx.getMessage(), sqlEx);
		} catch (HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		} finally {
			// The log path is reported on success and on failure, but only when a logger is set.
			if (fileHFMLog != null && fileHFMLog.exists()) {
				String msg = MessageFormat.format(Messages.getMessage("INFO_HFMLOGFILE_PATH"), fileHFMLog.getAbsolutePath());
				if (context.getLogger() != null) {
					context.getLogger().logInfo(msg);
				}
			}
		}

		// Null when no data load ran.
		return loadStatistics;
	}

	/**
	 * Helper method that provides a mechanism to validate HFM data load options
	 * used by the IKM.
	 * 
	 * @param options
	 *            Options specified in the load interface
	 * @throws ODIHAppException
	 *             Thrown when an invalid or no load options are specified.
	 */

	public static void validateOptions(Map options) throws ODIHAppException {
		OptionsDataLoad.validate(options);
	}
}
