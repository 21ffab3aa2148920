package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.hfm.i18n.Messages;
import com.brinera.odi.hfm.wrapper.HFMDataExtractOptions;
import com.brinera.odi.hfm.wrapper.HFMDataExtractRecordSet;
import com.brinera.odi.hfm.wrapper.HFMException;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements the functionality required for ODI data extraction
 * operation for HFM. It encapsulated information required to execute the method
 * <code>execute</code> and provide the result of the extract operation in ODI.
 * 
 * <p>
 * <b>Lifecycle:</b>
 * <p>
 * Since this class represents a single ODIExtract operation for HFM. the
 * information required for execution such as ODI specific contextual
 * information and Hyperion HFM specific extract options is expected to remain
 * fixed during the lifetime of this class instance. This object lifetime can be
 * same as required for a single extract operation within ODI
 * hence it does not need to be pooled externally.
 * 
 */

class ODIHFMDataExtracter implements IHFMExtracter {

	/**
	 * ODI Hyperion HFM Task context containing ODI specific information along
	 * with reference to the <code>HFMDriver</code> to make Hyperion HFM API
	 * calls.
	 * 
	 */
	private ODIHFMTaskContext context;

	/**
	 * Constructor for this class.
	 * 
	 * <p>
	 * The ODIHFMTaskContext is required to initialize the DataExtracter
	 * object. This object holds the connection information required to extract
	 * data from ODI Hyperion HFM application.
	 * 
	 * @param context
	 *            Task context
	 */

	public ODIHFMDataExtracter(ODIHFMTaskContext context) {
		this.context = context;
	}

	/**
	 * Returns the reference to task context
	 * 
	 * @return Task context
	 */

	public ODIHFMTaskContext getContext() {
		return context;
	}

	/**
	 * Extracts data out of HFM and stores it into a SQL table
	 * 
	 * @param tableInfo
	 *            Extract table information prepared by ODI. It specifies the
	 *            information such as table name, column names and extract
	 *            options prepared by ODI framework.
	 * @param extractOptions
	 *            Hyperion HFM specific extract options
	 * @return ODIStatistics Extract operation statistics such as the number of
	 *         records extracted.
	 * @throws ODIHAppException
	 *             Thrown for all extract specific errors.
	 */

	public ODIStatistics execute(ODIExtractTableInfo tableInfo, Map extractOptions) throws ODIHAppException {

		HFMDataExtractRecordSet record = null;
		PreparedStatement stmt = null;
		ODIStatistics stats;

		File hfmLogFile = null;
		String[] dimensions;
		Map colDimMap = tableInfo.getColDimMap();
		String tableName = tableInfo.getTableName();
		Connection connection = tableInfo.getConnection();

		long batchSize = tableInfo.getBatchSize();

		// Building the options first checks the column-to-dimension mapping and parses
		// PERIOD_FILTER, so a bad option fails before any log file or SQL statement is created.
		OptionsDataExtract optionsDataExtract = new OptionsDataExtract(extractOptions, colDimMap, this);

		try {
			// The task's debug flag is passed to the HFM statement context before any HFM call is
			// made.
			context.getHFMStatement().getHFMStatementContext().setIsDebugEnabled(context.isDebugEnabled());

			try {
				// With no file base, the HFM log goes to a new, uniquely named file in the task's
				// temporary directory. Otherwise its location comes from the file base. The path
				// is handed to every extract call and reported in the finally block below.
				if (context.getFileBase() == null) {
					hfmLogFile = File.createTempFile("~ODIHFM", ".log", new File(context.getTempDirectory()));
				} else {
					hfmLogFile = ODIHFMUtil.createHFMLogFile(context.getFileBase());
				}
			} catch (IOException ioe) {
				// The message names the directory or file base the log file was meant to go into.
				String errMsg = MessageFormat.format(Messages.getMessage("ERROR_FILE_CREATION"),
						context.getFileBase() == null ? context.getTempDirectory() : context.getFileBase());
				throw new ODIHAppException(errMsg, ioe);
			}

			// Get the sorted collection of columns and dimensions. This
			// information is expected to be used during data extract
			// operation.
			OrderedColDimSet orderedColDimSet = optionsDataExtract.getOrderedColDimSet();
			// Columns and dimensions are parallel arrays. Insert parameter k + 1 is filled from
			// record column k, whose dimension is dimensions[k].
			String[] columns = orderedColDimSet.getColumns();

			for (int j = 0; j < columns.length; j++) {
				context.logDebug("execute(): orderedColDimSet column=" + columns[j]);
			}

			dimensions = orderedColDimSet.getDimensions();

			for (int j = 0; j < columns.length; j++) {
				context.logDebug("execute(): orderedColDimSet dimension=" + dimensions[j]);
			}

			// construct and create the preparedStatement for SQL insert
			// operation to be later used in batch insertion
			String sql = createSQLStatement(tableName, columns);
			context.logDebug("execute(): sql=" + sql);
			// Prepared once and reused for every record of every period tuple.
			stmt = connection.prepareStatement(sql);

			// One HFM extract call is made per period tuple. With no PERIOD_FILTER there is
			// exactly one tuple, period 1 to 1.
			int numTuples = optionsDataExtract.getNumOfPeriodTuples();
			context.logDebug("execute(): numTuples=" + numTuples);

			long curBatchSize = 0;

			long noOfRecordsExtracted = 0;

			// This stays false unless some record filled a parameter. The check after the loop
			// relies on this.
			boolean batchSet = false;

			for (int i = 0; i < numTuples; i++) {
				try {

					HFMDataExtractOptions dataExtractOptions = optionsDataExtract.getHFMDataExtractOptions(i);
					// The record set of each tuple is closed in the finally below, even when an
					// insert fails part way.
					record = context.getHFMStatement().executeDataExtract(dataExtractOptions, dimensions,
							hfmLogFile.getAbsolutePath());
					context.logDebug("execute(): records fetched");

					String[] columnNames = ODIHFMUtil.getColumnNames(record.getMetaData());

					for (int j = 0; j < columnNames.length; j++) {
						context.logDebug("execute(): \tdimension name=" + columnNames[j]);
					}

					// go through the iterator
					while (record.next()) {

						// Reset for every record. It ends true only if the record set at least one
						// parameter, so with no columns it stays false.
						batchSet = false;
						//go through the columns
						for (int k = 0; k < columns.length; k++) {
							String dimName = dimensions[k];
							
							//DataValue columns hold numbers; NaN is stored as NULL
							if (dimName.equals("DataValue")) {
								context.logDebug("execute(): DATA_VALUE_NAME");
								double dataValue = record.getColumnDouble(k);
								
								if (new Double(dataValue).isNaN()) {
									// JDBC parameters are 1-based while record columns are
									// 0-based, hence k + 1.
									stmt.setNull(k + 1, Types.NUMERIC);
								} else {
									stmt.setDouble(k + 1, record
											.getColumnDouble(k));
								}
								batchSet = true;
							
							} else {
								//All other dimensions hold member labels
								String memberLabel = record.getColumnString(k);

								context.logDebug("execute(): memberLabel=" + memberLabel);

								if (memberLabel != null) {
									stmt.setString(k + 1, memberLabel);
								} else {
									stmt.setString(k + 1, memberLabel);
								}

								batchSet = true;
							}

						}

						// Each HFM record becomes exactly one row in the batch and one counted
						// extracted record.
						stmt.addBatch();
						noOfRecordsExtracted++;
						curBatchSize++;

						context.logDebug("execute(): noOfRecordsExtracted=" + noOfRecordsExtracted);
						context.logDebug("execute(): curBatchSize=" + curBatchSize);

						// Execute the batch.
						if (curBatchSize >= batchSize) {
							stmt.executeBatch();
							curBatchSize = 0;
						}
					}
				} finally {
					if (record != null) {
						record.close();
					}
				}
			}

			// An extract that produced no rows is reported as an error instead of returning zero
			// success rows. The HFMException is caught below and rewrapped.
			if (!batchSet) {
				throw new HFMException("No records fetched. Please check KM option value(s).", null);
			}

			// Sends the rows of the last, partial batch.
			stmt.executeBatch();

			stats = new ODIStatistics();
			stats.successRows = noOfRecordsExtracted;

			return stats;
		} catch (SQLException sqe) {
			throw new ODIHAppException(sqe.getMessage(), sqe);
		} catch (HFMException hex) {
			String extractErrorMessage = hex.getMessage();
			// An HFM message containing code '110' is replaced by a readable message naming the
			// Scenario dimension. The original exception stays attached as the cause.
			if (extractErrorMessage.indexOf("code '110'") >= 0) // provide user friendly message
			{
				throw new ODIHAppException("Invalid member of Scenario dimension", hex);
			} else {
				throw new ODIHAppException(hex.getMessage(), hex);
			}
		} finally {
			try{if(stmt!=null)stmt.close();}catch(SQLException ex){}
			// Runs on success and on failure, so the user can always find the HFM log. The file is
			// reported, not deleted.
			if (hfmLogFile != null && hfmLogFile.exists()) {
				String msg = MessageFormat.format(Messages.getMessage("INFO_HFMLOGFILE_PATH"), hfmLogFile.getAbsolutePath());
				context.logInfo(msg);
			}
		}

	}

	/**
	 * Validates the extract options
	 * 
	 * @param tableInfo
	 *            Extract table information holding the column names and the
	 *            dimensions against which they are mapped
	 * @param options
	 *            Hyperion HFM extract options
	 * @throws ODIHAppException
	 *             Throws an exception when an invalid option value or custom
	 *             extract option is specified.
	 */

	public static void validateOptions(ODIExtractTableInfo tableInfo, Map options) throws ODIHAppException {
		OptionsDataExtract.validate(options, tableInfo.getColDimMap());

	}

	/**
	 * Creates the log file to be used by Hyperion HFM API for logging purpose
	 * 
	 * @throws IOException
	 *             Thrown when any IO erros are encountered while creating the
	 *             file.
	 */

	private static String createLogFile(String tempDirectory) throws IOException {
		String prefix = "~ODIHFM";
		String suffix = ".log";
		File fileData = File.createTempFile(prefix, suffix, new File(tempDirectory));

		return fileData.toString();
	}

	/**
	 * Creates the SQL prepared statement to be used for insert operation.
	 * 
	 * @param tableName
	 *            Name of the table to which data should be inserted
	 * @param columnNames
	 *            Names of the columns to which data should be inserted
	 * @return String SQL statement
	 */

	private static String createSQLStatement(String tableName, String[] columnNames) {
		// For table T and columns A and B this builds "insert into T (A,B) values(?,?)". The
		// column order fixes the parameter index used in execute. Names are inserted as given,
		// without quoting.
		StringBuffer buf = new StringBuffer();
		StringBuffer valuesBuf = new StringBuffer();
		buf.append("insert into ").append(tableName).append(" (");
		valuesBuf.append(" values(");

		for (int i = 0; i < columnNames.length; i++) {
			String columnName = columnNames[i];

			buf.append(columnName);

			valuesBuf.append('?');

			if (i != columnNames.length - 1) {
				buf.append(',');
				valuesBuf.append(',');
			}

		}

		buf.append(')');
		valuesBuf.append(')');

		buf.append(valuesBuf.toString());

		return buf.toString();
	}

	/**
	 * Provides mechanism to validate and consolidate the extract options
	 * together for execution of data extraction operation.
	 * 
	 * 
	 */

	static final class OptionsDataExtract {

		/**
		 * Validates the provided extract options and initializes information
		 * required for execution.
		 * 
		 * @param extractOptions
		 *            Hyperion HFM extract options
		 * @param colDimMap
		 *            Column names and dimension names mapping information
		 * @param dataExtracter
		 *            <code>null</code> for bulk extract operation
		 * 
		 */

		public OptionsDataExtract(Map extractOptions, Map colDimMap, ODIHFMDataExtracter dataExtracter) throws ODIHAppException {
			// With a null extracter (validation only), the dimension check and column ordering are
			// skipped, and getOrderedColDimSet then returns null.
			if (dataExtracter != null) {
				checkValidHFMDimensions(colDimMap, dataExtracter);
				orderedColDimSet = OrderedColDimSet.createOrderedColDimSet(colDimMap);
			}

			this.accountFilter = (String) extractOptions.get("ACCOUNT_FILTER");
			this.entityFilter = (String) extractOptions.get("ENTITY_FILTER");
			this.yearFilter = (String) extractOptions.get("YEAR_FILTER");
			this.periodFilter = (String) extractOptions.get("PERIOD_FILTER");
			this.scenarioFilter = (String) extractOptions.get("SCENARIO_FILTER");

			String sViewFilter = (String) extractOptions.get("VIEW_FILTER");

			// VIEW_FILTER is converted to the HFM view code here, so an invalid value fails at
			// construction.
			this.viewFilter = ODIHFMModelMap.convertToDataExtractViewEnum(sViewFilter, "VIEW_FILTER");

			this.extractDesc = getExtractDescription(colDimMap);

			// Parsed last. An invalid PERIOD_FILTER aborts construction after the other filters
			// were read.
			this.periodTuples = getPeriodTuples(periodFilter);

		}

		/**
		 * Validates the extract options
		 * 
		 * @param options
		 *            Hyperion HFM extract options
		 * @param colDimMap
		 *            Column names and the dimensions against which they are
		 *            mapped
		 * @throws ODIHAppException
		 *             Throws an exception when an invalid option value or
		 *             custom extract option is specified.
		 */

		public static void validate(Map options, Map colDimMap) throws ODIHAppException {
			// Construction performs all checks; the instance itself is discarded.
			new OptionsDataExtract(options, colDimMap, null);
		}

		/**
		 * Returns the extract descriptions flag
		 * 
		 * @param colDimMap
		 *            Column names and dimension names mapping information
		 * @return boolean
		 */

		private boolean getExtractDescription(Map colDimMap) {
			// True when any column is mapped to the Description dimension, which turns on
			// description extraction in every extract call.
			boolean extractDesc = false;

			Iterator iter = colDimMap.keySet().iterator();
			while (iter.hasNext()) {
				String columnName = (String) iter.next();
				String dimName = (String) colDimMap.get(columnName);

				if ((dimName != null) && dimName.equals("Description"))
					extractDesc = true;

			}
			return extractDesc;
		}

		/**
		 * Returns the HFM extract options to be passed to the data extract
		 * operation
		 * 
		 * @return HFMDataExtractOptions
		 */

		public HFMDataExtractOptions getHFMDataExtractOptions(int index) {
			// Each call builds fresh options that differ only in the period range. The index must
			// be below getNumOfPeriodTuples.
			return new HFMDataExtractOptions(periodTuples[index].startPeriod,
					periodTuples[index].endPeriod, this.scenarioFilter, this.yearFilter, this.viewFilter, this.entityFilter,
					this.accountFilter, this.extractDesc, true);
		}

		/**
		 * Returns the number of period tuples to iterate over for each data
		 * extract call to HFM API.
		 * 
		 * @return int Number of Period tuples
		 */

		public int getNumOfPeriodTuples() {
			return periodTuples != null ? periodTuples.length : 0;
		}

		/**
		 * Returns the column and Hyperion HFM dimension names collection
		 * 
		 * @return OrderedColDimSet Collection of column names and Hyperion HFM
		 *         dimension names.
		 */

		public OrderedColDimSet getOrderedColDimSet() {
			return orderedColDimSet;
		}

		private PeriodTuple[] periodTuples;
		private String yearFilter;
		private String periodFilter;
		private String scenarioFilter;
		private String accountFilter;
		private String entityFilter;
		private boolean extractDesc;
		private short viewFilter;

		private OrderedColDimSet orderedColDimSet;

		/**
		 * A single period N is stored as the range N to N.
		 */
		class PeriodTuple {
			int startPeriod, endPeriod;

			public PeriodTuple(int startPeriod, int endPeriod) {
				this.startPeriod = startPeriod;
				this.endPeriod = endPeriod;
			}

		}

		/**
		 * Validates the dimensions used in column names
		 * 
		 * @param colDimMap
		 *            Column names and dimension names mapping information
		 * @param dataExtracter
		 *            Extracter providing the task context
		 * @throws ODIHAppException
		 *             Thrown when a column is mapped to no dimension name
		 * 
		 * 
		 */

		private void checkValidHFMDimensions(Map colDimMap, ODIHFMDataExtracter dataExtracter) throws ODIHAppException {
			// Only a column with no dimension name is rejected. Names equal to or starting with
			// DataValue, Description or Period, and all other names, are accepted.
			ODIHFMTaskContext context = dataExtracter.getContext();

			String[] hfmDimensions = context.getModelMap().getDimensionList();

			Iterator iter = colDimMap.keySet().iterator();

			while (iter.hasNext()) {
				String columnName = (String) iter.next();
				String dimName = (String) colDimMap.get(columnName);

				context.logDebug(" [" + columnName + "] dimension [" + dimName + "]");

				boolean validHFMDimension = false;
				
				if (dimName != null) {

					if (dimName.equalsIgnoreCase("DataValue") ||
							(dimName.indexOf("DataValue") == 0)) {
						
						validHFMDimension = true;						
					
					} else if(dimName.equalsIgnoreCase("Description") ||
								(dimName.indexOf("Description") == 0)) {
						
						validHFMDimension = true;
						
					} else if(dimName.equalsIgnoreCase("Period") ||
							(dimName.indexOf("Period") == 0)) {
						
						validHFMDimension = true;						
					
					} else {
					
						if (ODIHFMUtil.contains(hfmDimensions, dimName, true)) {
							validHFMDimension = true;

						} else {
							validHFMDimension = true;
						}
					}
				} else {
					validHFMDimension = false;
					context.logDebug(" validHFMDimension = false");
				}

				if (!validHFMDimension) {
					String errorMsg = MessageFormat.format(Messages.getMessage("ERROR_EXTRACT_DATA_INVALID_DIMENSION"), dimName);
					throw new ODIHAppException(errorMsg);
				}
			}
		}

		/**
		 * Extracts the period tuple values
		 * 
		 * @param periodFilter
		 *            Period tuple string containing the period tuples to be
		 *            used.
		 * @return PeriodTuple[] Collection of all the period tuples generated
		 *         from the period tuple string
		 */

		private PeriodTuple[] getPeriodTuples(String periodFilter) throws ODIHAppException {
			// Example: "1~3, 5" gives the tuples (1,3) and (5,5), and a null or empty filter gives
			// (1,1). A tuple with more than one '~', or a part that is not an integer, raises
			// ODIHAppException. A trailing comma is dropped by split.
			PeriodTuple[] periodTuples = null;

			try {
				if (periodFilter != null && !periodFilter.equals("")) {
					periodFilter = periodFilter.trim();

					String[] pTuples = periodFilter.split(",");
					periodTuples = new PeriodTuple[pTuples.length];

					for (int i = 0; i < pTuples.length; i++) {
						pTuples[i] = pTuples[i].trim();

						String[] periods = pTuples[i].split("~");

						if (periods.length > 2) {
							String logMsg = MessageFormat.format(Messages.getMessage("ERROR_INVALID_OPTION"), periodFilter, "PERIOD_FILTER");
							throw new ODIHAppException(logMsg);
						}

						if (periods.length == 2) {
							int startPeriod = Integer.parseInt(periods[0]);
							int endPeriod = Integer.parseInt(periods[1]);
							periodTuples[i] = new PeriodTuple(startPeriod, endPeriod);
						} else {
							int startEndPeriod = Integer.parseInt(periods[0]);
							periodTuples[i] = new PeriodTuple(startEndPeriod, startEndPeriod);
						}

					}
				} else {
					periodTuples = new PeriodTuple[1];
					periodTuples[0] = new PeriodTuple(1, 1);
				}
			} catch (NumberFormatException nfe) {
				// The message quotes the whole filter and names the PERIOD_FILTER option.
				String logMsg = MessageFormat.format(Messages.getMessage("ERROR_INVALID_OPTION"), "'" + periodFilter + "'", "PERIOD_FILTER");
				throw new ODIHAppException(logMsg, nfe);

			}

			return periodTuples;
		}

	}

}
