/*
 * Loads dimension metadata from a JDBC ResultSet into an HFM application. execute first creates
 * the HFM log file, either as a temp file in the context's temp directory or from the context's
 * file base. It then builds OptionsMetadataLoad from the option map and the custom dimension
 * names, and collects the result set's column labels. Everything is passed, with the log file
 * path, to the HFM statement's executeMetaDataLoad, and the returned counts become ODIStatistics.
 * The log file path is reported in a finally block on success and failure alike, provided the file
 * exists.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.hfm.i18n.Messages;
import com.brinera.odi.hfm.wrapper.HFMException;
import com.brinera.odi.hfm.wrapper.HFMLoadExtractStatistics;
import com.brinera.odi.hfm.wrapper.HFMMetaDataLoadOptions;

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
 * Driver that loads metadata into HFM application
 * 
 * 
 */
class ODIHFMMetadataLoader implements IHFMLoader {
	/**
	 * With this prefix and suffix, File.createTempFile makes names of the form ~ODIHFM<generated
	 * part>.log.
	 */
	private static final String FILE_PREFIX_HFMLOG = "~ODIHFM";
	public static final String FILE_SUFFIX_HFMLOG = ".log";
	
	
	private final ODIHFMTaskContext context;

	/**
	 * Options supported by Metadata Load
	 */
	private static final class OptionsMetadataLoad {
		private final HFMMetaDataLoadOptions metadataLoadOptions;
		private final int iDimensionToLoad;
		private final String sDimensionToLoad;
		private final String sCustomDimensions[];
		/**
		 * Retrieve and validate the options required for load metadata.
		 * 
		 * @param options
		 *            Options for metadata load.
		 * @throws ODIHAppException
		 */
		public OptionsMetadataLoad(String dimName, Map options, String [] customDimensions) throws ODIHAppException {
			// Validating first means a missing required key is reported as an option error, not as
			// a NullPointerException when the value is unboxed below.
			ODIHFMUtil.validateRequiredProperties(options,
					getRequiredOptions());

			Boolean optionClearAll = (Boolean) options
					.get("CLEAR_ALL_METADATA_BEFORE_LOAD");

			Boolean optionReplaceMode = (Boolean) options
					.get("REPLACE_MODE");

			// Both values must be Boolean objects; any other type fails at the casts above.
			boolean bClearAll = optionClearAll.booleanValue();
			boolean bReplaceMode = optionReplaceMode.booleanValue();
			// No option sets this flag, so it is always passed as false.
			boolean bLogFileAppend = false;
			sDimensionToLoad = dimName;
			sCustomDimensions = customDimensions;
			// The dimension name is turned into HFM's int form using the custom dimension list, so
			// custom dimension names can resolve too.
			iDimensionToLoad = ODIHFMModelMap.convertToMetadataLoadDimensionEnum(dimName, customDimensions);

			// Debug related options, obtain from options
			boolean bDropTempDataFile = true;
			// If DEBUG_ENABLED is true, the temp data file is kept; if it is false or absent, the
			// file is dropped.
			if (options.get("DEBUG_ENABLED") != null) {
				bDropTempDataFile = (((Boolean) options
						.get("DEBUG_ENABLED")).booleanValue()) ? false
						: true;
			}
			metadataLoadOptions = new HFMMetaDataLoadOptions(
					iDimensionToLoad, dimName, bClearAll, bReplaceMode,
					bLogFileAppend, bDropTempDataFile);
		}

		public HFMMetaDataLoadOptions getMetaDataLoadOptions() {
			return metadataLoadOptions;
		}
		
		public int getDimensionToLoad() {
			return this.iDimensionToLoad;
		}

		public static void validate(Map options) throws ODIHAppException {
			ODIHFMUtil.validateRequiredProperties(options,
					getRequiredOptions());
		}

		private static Set getRequiredOptions() {
			Set requiredOptions = new HashSet();
			requiredOptions
					.add("CLEAR_ALL_METADATA_BEFORE_LOAD");
			requiredOptions.add("REPLACE_MODE");
			return requiredOptions;
		}
	}

	public ODIHFMMetadataLoader(ODIHFMTaskContext context) {
		this.context = context;
	}

	public ODIStatistics execute(
			ResultSet rs, 
			String tableName,
			Map options) throws ODIHAppException {
		context
				.logDebug("ODIHFMDataLoader.execute(): tableNamer=" + tableName);
		// Create the HFM log file.
		File fileHFMLog = null;
		try {
			// With no file base, a temp file is created; otherwise ODIHFMUtil builds the log file
			// from the base.
			if (context.getFileBase() == null )
				fileHFMLog = File.createTempFile(
					FILE_PREFIX_HFMLOG, FILE_SUFFIX_HFMLOG, new File(context
							.getTempDirectory()));
			else
				fileHFMLog = ODIHFMUtil.createHFMLogFile(context.getFileBase());
				
		} catch (IOException ioe) {
			// The file was not created, so report the intended location.
			String errMsg = MessageFormat.format(Messages
					.getMessage(ODIHFMMessageConstants.ERROR_FILE_CREATION),
					context.getFileBase() == null ? context.getTempDirectory()
							: context.getFileBase());
			// The message names the intended directory or base, since no file exists to report.
			throw new ODIHAppException(errMsg, ioe);
		}
		ODIStatistics loadStatistics = null;
		try {
			// The table name doubles as the name of the dimension being loaded.
			OptionsMetadataLoad mdlOptions = new OptionsMetadataLoad(tableName, options,
					context.getHFMStatement().getHFMStatementContext().getCustomDimensionNameList());
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			String[] rsColumnNames = new String[columnCount];
			// Column names start from 1
			for (int colIndex = 1; colIndex <= columnCount; colIndex++) {
				// Labels are used, so SQL aliases become the column names passed to HFM.
				rsColumnNames[colIndex - 1] = new String(rsmd
						.getColumnLabel(colIndex));
				context.logDebug("ODIHFMDataLoader.execute(): rsColumnNames="
						+ rsColumnNames[colIndex - 1]);
			}
			context.logDebug("ODIHFMDataLoader.execute(): calling driver");
			context.logDebug("ODIHFMDataLoader.execute(): dimension to load="
					+ mdlOptions.getMetaDataLoadOptions().getLoadDimension());

			HFMLoadExtractStatistics statistics = context
					.getHFMStatement().executeMetaDataLoad(
							mdlOptions.getDimensionToLoad(),
							tableName,
							rs, rsColumnNames,
							mdlOptions.getMetaDataLoadOptions(),
							fileHFMLog.getAbsolutePath());
			context.logDebug("ODIHFMDataLoader.execute(): statistics");
			/* Construct stats and return. */
			loadStatistics = new ODIStatistics();
			// Success and error counts come straight from HFM's statistics.
			loadStatistics.successRows = statistics.getSuccessRecordsCount();
			loadStatistics.errorRows = statistics.getErrorRecordsCount();
		} catch (SQLException sqlEx) {
			throw new ODIHAppException(sqlEx.getMessage(), sqlEx);
		} catch (HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		} finally {
			// Log the path of the HFM log file.
			if (fileHFMLog != null && fileHFMLog.exists()) {
				String msg = MessageFormat.format(Messages
						.getMessage(ODIHFMMessageConstants.INFO_HFMLOGFILE_PATH),
						fileHFMLog.getAbsolutePath());
				// With no task logger, the log path is not reported at all.
				if (context.getLogger() != null)
					context.getLogger().logInfo(msg);
			}
		}
		return loadStatistics;
	}

	/**
	 * Validate the options passed for metadata load, if there is an invalid
	 * option this will throw an exception
	 */
	public static void validateOptions(Map options) throws ODIHAppException {
		// Only required keys are checked here; value types and the dimension name are checked only
		// when execute builds the options.
		OptionsMetadataLoad.validate(options);
	}
}
