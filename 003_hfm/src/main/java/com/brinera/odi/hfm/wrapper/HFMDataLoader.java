package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.ODIHFMLogger;
import com.brinera.odi.hfm.i18n.Messages;
import com.brinera.odi.hfm.wrapper.util.IResultSet;
import com.brinera.odi.hfm.wrapper.util.RecordFileWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns result set rows into an HFM load file in a temp directory, passes it to the native driver,
 * and derives success and error counts from the log file named by the caller.
 */
class HFMDataLoader implements IHFMTaskHandler {
	/**
	 * Delimiter used in the data file that is loaded into HFM
	 */
	public static final char DATAFILE_SEPARATOR_DEFAULT = ';';

	private static final String DATAFILE_HEADER_COLUMN_PREFIX = "!Column_Order = ";

	private static final String DATAFILE_HEADER_COLUMN_SEPARATOR = ", ";

	private static final String DATAFILE_HEADER_DATA = "!DATA";

	private static final String DATAFILE_HEADER_DESCRIPTION = "!DESCRIPTIONS";

	private static final String DOUBLEQUOTE = "\"";

	/**
	 * Utility class to provide easy indexes to the field columns
	 */
	private static class FieldIndices {
		/**
		 * Positions are 1-based result set column numbers, and 0 means the column is absent.
		 * Column names are matched case-insensitively.
		 */
		private final int[] dimensionIndices;

		private final int dataIndex;

		private final int descriptionIndex;

		/**
		 * Constructs the indices of the field indices for data load.
		 * 
		 * @param columnNames
		 *            the columns provided by the interface
		 */
		public FieldIndices(String[] columnNames) {
			this.dimensionIndices = HFMDataLoader.FieldIndices
					.getDimensionIndices(columnNames);
			this.dataIndex = HFMDataLoader.FieldIndices
					.getDataIndex(columnNames);
			this.descriptionIndex = HFMDataLoader.FieldIndices
					.getDescriptionIndex(columnNames);
		}

		/**
		 * Returns the column indices of the dimension columns inside of the db
		 * driver. The column indices are 1-based.
		 * 
		 * @return the dimension column indices, or null if there are none.
		 */
		public int[] getDimensionIndices() {
			return this.dimensionIndices;
		}

		/**
		 * Returns the column index for the data column inside of the db driver.
		 * The column indices are 1-based
		 * 
		 * @return the data column index, or 0 if there is none.
		 */
		public int getDataIndex() {
			return this.dataIndex;
		}

		/**
		 * Returns the column index for the description column inside of the db
		 * driver. The column indices are 1-based
		 * 
		 * @return the description column index, or 0 if there is none.
		 */
		public int getDescriptionIndex() {
			return this.descriptionIndex;
		}

		public boolean isDataEnabled() {
			return this.dataIndex > 0;
		}

		public boolean isDescriptionEnabled() {
			return this.descriptionIndex > 0;
		}

		/**
		 * Builds a complete FieldIndices on every call.
		 */
		public static boolean isDataEnabled(String[] columnNames) {
			HFMDataLoader.FieldIndices fi = new HFMDataLoader.FieldIndices(
					columnNames);
			return fi.isDataEnabled();
		}

		public static boolean isDescriptionEnabled(String[] columnNames) {
			HFMDataLoader.FieldIndices fi = new HFMDataLoader.FieldIndices(
					columnNames);
			return fi.isDescriptionEnabled();
		}

		/**
		 * Every column other than DataValue and Description is a dimension, kept in input order.
		 * Example: {"Entity", "Account", "DataValue"} gives [1, 2], data index 3 and description
		 * index 0.
		 */
		private static int[] getDimensionIndices(String[] columnNames) {
			List indexList = new ArrayList();
			for (int i = 0; i < columnNames.length; i++) {
				if (!columnNames[i].equalsIgnoreCase("DataValue")
						&& !columnNames[i].equalsIgnoreCase("Description")) {
					indexList.add(new Integer(i + 1));
				}
			}
			if (indexList.size() > 0) {
				Integer[] dimIndices = (Integer[]) indexList
						.toArray(new Integer[indexList.size()]);
				int[] dimensionIndices = new int[dimIndices.length];
				for (int i = 0; i < dimIndices.length; i++) {
					dimensionIndices[i] = dimIndices[i].intValue();
				}
				return dimensionIndices;
			}
			return null;
		}

		/**
		 * Only the first DataValue column counts. Later ones are neither data nor dimension.
		 */
		private static int getDataIndex(String[] columnNames) {
			for (int i = 0; i < columnNames.length; i++) {
				if (columnNames[i].equalsIgnoreCase("DataValue")) {
					return i + 1;
				}
			}
			return 0;
		}

		private static int getDescriptionIndex(String[] columnNames) {
			for (int i = 0; i < columnNames.length; i++) {
				if (columnNames[i].equalsIgnoreCase("Description")) {
					return i + 1;
				}
			}
			return 0;
		}
	}

	private static String LOGFILE_ERRORSTRING = "Error: ";

	private static String COMMADELIMITER = ",";

	private static int LOGFILE_LINENUMBERBEGININDEX = 6;

	private static final String OPERATIONNAME = "Data-Load";

	private static final String LOGFILE_CHARSETNAME = "UTF-16";

	private static final String DATAFILE_CHARSETNAME = "UTF-16LE";

	private static final String BYTEORDERMARK = "\ufeff";

	private final HFMStatementContext statementContext;

	/**
	 * Constructs the data loader for HFM using the statement context.
	 */
	public HFMDataLoader(HFMStatementContext statementContext) {
		this.statementContext = statementContext;
	}

	/**
	 * Extracts the data from the iterator to load into HFM.
	 * 
	 * @param resultSet
	 *            the record iterator to extract data from
	 * @param columnNames
	 *            the names of the columns to extract.
	 * @param hfmDataLoadOptions
	 *            the load options to be used
	 * @param sFileLog
	 *            the log file written by the load
	 * @return the statistics of the load
	 */
	public HFMLoadExtractStatistics executeDataLoad(IResultSet resultSet,
			String[] columnNames, HFMDataLoadOptions hfmDataLoadOptions,
			String sFileLog) throws HFMException {

		long recordsProcessedCount = 0L;
		long recordsErrorCount = 0L;

		File fileData = null;
		try {
			try {
				fileData = File.createTempFile("~ODIData", ".tmp", new File(
						this.statementContext.getTempDirectory()));
			} catch (IOException ioEx) {
				String errMsg = Messages
						.getMessage("ERROR_WRAPPER_TEMPFILECREATION");
				throw new HFMException(errMsg, ioEx);
			}
			// All rows are read and written before the driver is called, so the driver gets a
			// complete file.
			recordsProcessedCount = writeToFile(resultSet, columnNames,
					fileData, this.statementContext.getTempDirectory(),
					DATAFILE_CHARSETNAME, this.statementContext.getLogger(),
					true);

			HFMDriverJNI driver = this.statementContext.getDriver();
			driver.executeDataLoad(
					this.statementContext.getConnectionHandle(),
					fileData.getAbsolutePath(), sFileLog, hfmDataLoadOptions);
		} finally {
			// This runs even when the load throws. The data file is kept unless the options ask to
			// drop it, and the log is still scanned. Any failure while reading the log leaves the
			// error count at 0.
			if (fileData != null && fileData.exists()
					&& hfmDataLoadOptions.getDropTempDataFile()) {
				fileData.delete();
			}
			File fileLog = new File(sFileLog);
			if (fileLog != null && fileLog.exists()) {
				try {
					recordsErrorCount = getErrorCount(fileLog);
				} catch (Exception ex) {
				}
			}
		}
		// When both data and description are loaded, each row was counted twice, once per section,
		// so both figures are halved. Example: 20 processed and 4 logged errors report 8 successes
		// and 2 errors.
		long statsSuccessCount = recordsProcessedCount - recordsErrorCount;
		long statsErrorCount = recordsErrorCount;
		if (FieldIndices.isDataEnabled(columnNames)
				&& FieldIndices.isDescriptionEnabled(columnNames)) {
			statsSuccessCount /= 2L;
			statsErrorCount /= 2L;
		}
		return new HFMLoadExtractStatistics(statsSuccessCount, statsErrorCount);
	}

	public void cancel() {
	}

	public void close() {
	}

	/**
	 * Writes the data from the result set to the file.
	 * 
	 * @param resultSet
	 *            the record iterator to extract data from
	 * @param columnNames
	 *            the names of the columns to extract.
	 * @param fileData
	 *            a temporary file to write to
	 * @param tempDirectory
	 *            the directory for the temporary description file
	 * @param charset
	 *            the character set to use to write to the file
	 * @param logger
	 *            the logger of the statement context
	 * @param writeByteOrderMark
	 *            if set to true a byte order mark is output for the contents
	 * @return the number of records written to the file
	 * @exception HFMException
	 *                when the operation cannot be performed
	 */
	private static long writeToFile(IResultSet resultSet, String[] columnNames,
			File fileData, String tempDirectory, String charset,
			ODIHFMLogger logger, boolean writeByteOrderMark)
			throws HFMException {
		// At least one of DataValue or Description, and a dimension column, must be present.
		// Otherwise HFMException is thrown before any file is created.
		FieldIndices fieldIndices = new FieldIndices(columnNames);
		if ((!fieldIndices.isDataEnabled())
				&& (!fieldIndices.isDescriptionEnabled())) {
			String errMsg = Messages.getMessage("ERROR_WRAPPER_MISSING_DATA");
			throw new HFMException(errMsg);
		}
		if (fieldIndices.getDimensionIndices() == null) {
			throw new HFMException(Messages.getMessage("ERROR_WRAPPER_MISSING_DIMENSION"));
		}
		RecordFileWriter writerData = null;
		RecordFileWriter writerDesc = null;
		File fileDesc = null;
		long recordsProcessedCount = 0L;
		// Records end with the platform line separator.
		String lineseparator = System.getProperty("line.separator");
		try {
			try {
				writerData = new RecordFileWriter(fileData,
						DATAFILE_SEPARATOR_DEFAULT, lineseparator, charset);
				// Descriptions go to a separate temp file first, so their section can follow all
				// data lines in the final file.
				if (fieldIndices.isDescriptionEnabled()) {
					fileDesc = File.createTempFile("~ODIDesc", ".tmp",
							new File(tempDirectory));
					writerDesc = new RecordFileWriter(fileDesc,
							DATAFILE_SEPARATOR_DEFAULT, lineseparator, charset);
				}
			} catch (IOException ioEx) {
				String errMsg = MessageFormat.format(
						Messages.getMessage("ERROR_WRAPPER_FILE_CREATION"),
						new Object[] { writerData == null ? fileData : fileDesc });
				throw new HFMException(errMsg, ioEx);
			}
			try {
				// Example: columns Entity, Account and DataValue give the header "!Column_Order =
				// Entity, Account".
				String headerColumn = DATAFILE_HEADER_COLUMN_PREFIX;
				// The UTF-16LE charset writes no byte order mark by itself, so one is prefixed to
				// the first line.
				if (writeByteOrderMark) {
					headerColumn = BYTEORDERMARK + headerColumn;
				}
				int[] indicesDimension = fieldIndices.getDimensionIndices();
				for (int i = 0; i < indicesDimension.length; i++) {
					headerColumn += columnNames[(indicesDimension[i] - 1)];
					if (i + 1 < indicesDimension.length) {
						headerColumn += DATAFILE_HEADER_COLUMN_SEPARATOR;
					}
				}
				writerData.writeLines(new String[] { headerColumn });
				if (fieldIndices.isDataEnabled()) {
					writerData.writeLines(new String[] { DATAFILE_HEADER_DATA });
				}
				writerData.flush();
				if (fieldIndices.isDescriptionEnabled()) {
					writerDesc
							.writeLines(new String[] { DATAFILE_HEADER_DESCRIPTION });
					writerDesc.flush();
				}
				// Data lines carry the dimension values followed by the data value. Example:
				// dimensions [1, 2] and data 3 give [1, 2, 3].
				int[] indicesDataRecord = append(
						fieldIndices.getDimensionIndices(),
						fieldIndices.getDataIndex());

				int indexDesc = fieldIndices.getDescriptionIndex();
				if (fieldIndices.isDataEnabled()
						&& fieldIndices.isDescriptionEnabled()) {
					String strDescription = null;
					while (resultSet.next()) {
						writerData.writeResultSetRecord(resultSet,
								indicesDataRecord, false, true);
						recordsProcessedCount += 1L;

						// The same row is counted a second time here, for its description line.
						writerDesc.writeResultSetRecord(resultSet,
								indicesDimension, true, false);
						strDescription = resultSet.getString(indexDesc);
						// A null description writes nothing after the dimensions. Other
						// descriptions are wrapped in double quotes.
						if (strDescription != null) {
							writerDesc.write(DOUBLEQUOTE + strDescription
									+ DOUBLEQUOTE);
						}
						writerDesc.writeLineEnd();
						recordsProcessedCount += 1L;
					}
				} else if (fieldIndices.isDataEnabled()) {
					while (resultSet.next()) {
						writerData.writeResultSetRecord(resultSet,
								indicesDataRecord, false, true);
						recordsProcessedCount += 1L;
					}
				} else if (fieldIndices.isDescriptionEnabled()) {
					String strDescription = null;
					while (resultSet.next()) {
						writerDesc.writeResultSetRecord(resultSet,
								indicesDimension, true, false);
						strDescription = resultSet.getString(indexDesc);
						if (strDescription != null) {
							writerDesc.write(DOUBLEQUOTE + strDescription
									+ DOUBLEQUOTE);
						}
						writerDesc.writeLineEnd();
						recordsProcessedCount += 1L;
					}
				}
				writerData.flush();
				// The description file is closed before its contents are appended, so the
				// !DESCRIPTIONS section always follows the !DATA lines.
				if (fieldIndices.isDescriptionEnabled()) {
					writerDesc.flush();
					writerDesc.close();
					writerData.appendFile(fileDesc, charset);
					writerData.flush();
				}
			} catch (IOException ioEx) {
				String errMsg = MessageFormat.format(
						Messages.getMessage("ERROR_WRAPPER_FILE_WRITE"),
						new Object[] { fileData.getAbsolutePath() });
				throw new HFMException(errMsg, ioEx);
			} catch (SQLException sqlEx) {
				String errMsg = MessageFormat.format(
						Messages.getMessage("ERROR_WRAPPER_FILE_WRITE"),
						new Object[] { "Data-Load" });
				throw new HFMException(errMsg, sqlEx);
			}
		} finally {
			// Writers are closed quietly and the description temp file is always deleted. The data
			// file is left for the caller.
			try {
				if (writerData != null) {
					writerData.close();
				}
			} catch (IOException closeDataEx) {
			}
			try {
				if (writerDesc != null) {
					writerDesc.close();
				}
			} catch (IOException closeDescEx) {
			}
			if ((fileDesc != null) && (fileDesc.exists())) {
				fileDesc.delete();
			}
		}
		return recordsProcessedCount;
	}

	/**
	 * Reads the log as UTF-16 and counts lines containing "Error: ". A run of consecutive error
	 * lines for the same line number counts once. Example: error lines for lines 3, 3, 5, 3 count
	 * as 3. An error line whose line number cannot be read counts once by itself.
	 */
	private static int getErrorCount(File hfmlogfile)
			throws FileNotFoundException, IOException {
		BufferedReader reader = null;
		int errorCount = 0;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(hfmlogfile), LOGFILE_CHARSETNAME));
			int linenumberErrCurrent = 0;
			int linenumberErrPrevious = 0;
			for (String dataLine = reader.readLine(); dataLine != null; dataLine = reader
					.readLine()) {
				if (dataLine.indexOf(LOGFILE_ERRORSTRING) != -1) {
					try {
						linenumberErrCurrent = getLineNumber(dataLine);
					} catch (RuntimeException ex) {
						// An error line without a readable line number counts on its own.
						errorCount++;
						continue;
					}
					if (linenumberErrCurrent != linenumberErrPrevious) {
						errorCount++;
						linenumberErrPrevious = linenumberErrCurrent;
					}
				}
			}
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ex) {
			}
		}
		return errorCount;
	}

	/**
	 * Takes the text before the first comma, drops its first 6 characters and parses the trimmed
	 * rest. A line with no comma yields 0. A first field shorter than 6 characters, or a
	 * non-numeric rest, throws.
	 */
	private static int getLineNumber(String dataLine) {
		int linenumber = 0;
		String linenumberField = null;
		String[] fields = dataLine.split(COMMADELIMITER, 2);
		if ((fields != null) && (fields.length > 1) && (fields[0] != null)
				&& (!fields[0].equals(""))) {
			linenumberField = fields[0]
					.substring(LOGFILE_LINENUMBERBEGININDEX);
			if (linenumberField != null) {
				linenumberField = linenumberField.trim();
				linenumber = Integer.parseInt(linenumberField);
			}
		}
		return linenumber;
	}

	/**
	 * Returns a new array one element longer with the extra element last. The input array is not
	 * changed.
	 */
	private static int[] append(int[] elems, int additionalElem) {
		int[] result = new int[elems.length + 1];
		System.arraycopy(elems, 0, result, 0, elems.length);
		result[elems.length] = additionalElem;
		return result;
	}
}
