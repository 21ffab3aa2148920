/*
 * Turns a period-packed extract file into a row-by-row cursor: each record read from
 * HFMFlatFileReader holds values for several periods, and next() yields one row per period,
 * skipping periods with no value. Columns follow the dimension names given at construction, and
 * populateDataRecord copies the current period's fields into two maps keyed by column index, which
 * getColumnString and getColumnDouble read. Callers must get true from next() before reading
 * columns; close() closes the reader.
 */
package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.i18n.Messages;
import com.brinera.odi.common.HAppResultSetMetaData;

import java.io.EOFException;
import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;

public class HFMDataExtractRecordSet {

	private HFMStatementContext context;

	/**
	 * Keyed by zero-based column index. Entries are overwritten row by row and never cleared, so
	 * unset columns keep older values.
	 */
	private HashMap doubleValues = new HashMap();

	private HashMap stringValues = new HashMap();

	private ResultSetMetaData metaData;

	private HFMDataMultiplePeriodRecord multiplePeriodrecord;

	private HFMFlatFileReader reader;

	private boolean extractDesc;

	/**
	 * Period of multiplePeriodrecord that the next row will use; reset to 0 whenever a new record
	 * is read.
	 */
	private int currentPeriod = 0;

	public HFMDataExtractRecordSet(HFMFlatFileReader reader, String[] dimensions, HFMStatementContext context) {

		this.context = context;
		this.reader = reader;
		this.metaData = createMetaData(dimensions);
		this.extractDesc = isDescExtracted(dimensions);

		this.context.logDebug("HFMDataExtractRecordSet created");
	}

	/**
	 * An EOFException from any read, here or in skipMissingRows, ends the set with false. Example:
	 * a record of 3 periods whose period 1 is NaN with no description gives rows for periods 0 and
	 * 2. The next call then finds currentPeriod 3 >= 3 and reads a new record.
	 */
	public boolean next() throws HFMException {

		boolean validRow = true;

		this.context.logDebug("HFMDataExtractRecordSet.next()");

		try {
			// read first record, or the next one once all periods of the current record are used
			if (this.multiplePeriodrecord == null) {
				this.context.logDebug("HFMDataExtractRecordSet.next() first READ");

				this.multiplePeriodrecord = this.reader.read();
				this.currentPeriod = 0;
			} else {
				this.context.logDebug("HFMDataExtractRecordSet.next() NOT first READ");
				int numPeriods = this.multiplePeriodrecord.getNumOfPeriods();
				this.context.logDebug("HFMDataExtractRecordSet.next() numPeriods=" + numPeriods);
				if (currentPeriod >= numPeriods) {
					this.context.logDebug("HFMDataExtractRecordSet.next() currentPeriod >= numPeriods");
					this.multiplePeriodrecord = this.reader.read();
					this.currentPeriod = 0;
				}
			}

			this.context.logDebug("HFMDataExtractRecordSet.next() currentPeriod=" + currentPeriod);

			int numPeriods = this.multiplePeriodrecord.getNumOfPeriods();
			this.context.logDebug("HFMDataExtractRecordSet.next() numPeriods=" + numPeriods);

			// Moves currentPeriod to a usable period, possibly reading further records, so
			// populateDataRecord reads the period chosen here.
			this.skipMissingRows(numPeriods);

			populateDataRecord();
			// Advanced only after populating, so the row just built used the chosen period and the
			// next call starts after it.
			this.currentPeriod++;
		} catch (EOFException eof) {
			validRow = false;
		} catch (IOException ioe) {
			String logMsg = MessageFormat.format(Messages.getMessage("ERROR_WRAPPER_FILE_READ"),
					this.reader.getDataFile());
			throw new HFMException("[Error reading file]" + logMsg, ioe);
		} catch (SQLException sqe) {
			throw new HFMException(sqe.getLocalizedMessage(), sqe);
		}
		return validRow;
	}

	public void close() throws HFMException {
		this.reader.close();
	}

	public String getColumnString(int index) {
		return (String) this.stringValues.get(new Integer(index));
	}

	public double getColumnDouble(int index) {
		Double d = (Double) doubleValues.get(new Integer(index));
		return d.doubleValue();
	}

	public void setColumnDouble(int index, double value) {
		this.doubleValues.put(new Integer(index), new Double(value));
	}

	public void setColumnString(int index, String value) {
		this.stringValues.put(new Integer(index), value);
	}

	public void setMetaData(ResultSetMetaData metaData) {
		this.metaData = metaData;
	}

	public ResultSetMetaData getMetaData() {
		return metaData;
	}

	private HFMDataExtractRecordSet populateDataRecord() throws SQLException, IOException, EOFException, HFMException {
		// Iterate through all dimension setting their values
		int noOfDims = this.metaData.getColumnCount();
		int j = 0;
		// i is the one-based JDBC column index while j is the zero-based map key, so column 1 is
		// stored under key 0.
		for (int i = 1; j < noOfDims; i++, j++) {
			String dimName = this.metaData.getColumnName(i);
			this.context.logDebug("HFMDataExtractRecordSet.populateDataRecord() dimName=" + dimName);
			// check for the predefined dimensions before treating the column as a member label
			if ((dimName != null) && (dimName.equalsIgnoreCase("DataValue"))) {
				this.context.logDebug("HFMDataExtractRecordSet.populateDataRecord() DATA_VALUE_NAME");
				double dataValue = this.multiplePeriodrecord.getValueAt(this.currentPeriod);
				this.setColumnDouble(j, dataValue);
			} else if ((dimName != null) && (dimName.toUpperCase().indexOf("DataValue".toUpperCase()) == 0)) {
				this.context.logDebug("HFMDataExtractRecordSet.populateDataRecord() DataValue1...");
			} else if ((dimName != null) && (dimName.equalsIgnoreCase("Description"))) {
				this.context.logDebug("HFMDataExtractRecordSet.populateDataRecord() DATA_DESC_NAME");
				String dataDesc = this.multiplePeriodrecord.getDescription(this.currentPeriod);
				this.setColumnString(j, dataDesc);
			} else if ((dimName != null) && (dimName.toUpperCase().indexOf("Description".toUpperCase()) == 0)) {
				this.context.logDebug("HFMDataExtractRecordSet.populateDataRecord() DATA_DESC_NAMEXXXX ");
			} else if ((dimName != null) && (dimName.equalsIgnoreCase("Period"))) {
				this.context.logDebug("HFMDataExtractRecordSet.populateDataRecord() PERIOD_DIM_NAME");
				String periodLabel = this.multiplePeriodrecord.getPeriodLabel(this.currentPeriod);
				this.setColumnString(j, periodLabel);
			} else if ((dimName != null) && (dimName.indexOf("Period") == 0)) {
				this.context.logDebug("HFMDataExtractRecordSet.populateDataRecord() PERIOD_DIM_NAME");
			} else {
				this.context.logDebug("HFMDataExtractRecordSet.populateDataRecord() getMemberLabel()");
				// Any other column name is looked up as a dimension member on the current record.
				String memberLabel = this.multiplePeriodrecord.getMemberLabel(dimName);
				this.setColumnString(j, memberLabel);
			}
		}
		return this;
	}

	/**
	 * Stops at the first period from currentPeriod on whose value is not NaN, or whose description
	 * is non-empty when descriptions are extracted. If every remaining period is empty, it reads
	 * the next record, resets to period 0 and scans again. An EOFException from that read reaches
	 * next(). getValueAt uses currentPeriod, which advances in step with i.
	 */
	private void skipMissingRows(int numPeriods) throws IOException, EOFException {
		while (true) {
			// skip to first non-empty data value
			this.context.logDebug("\t\tskipMissingRows currentPeriod=" + this.currentPeriod);
			this.context.logDebug("\t\tskipMissingRows numPeriods=" + numPeriods);
			for (int i = this.currentPeriod; i < numPeriods; i++) {
				double dataValue = this.multiplePeriodrecord.getValueAt(this.currentPeriod);
				if (!Double.isNaN(dataValue)) {
					break;
				}
				String desc = this.multiplePeriodrecord.getDescription(this.currentPeriod);
				this.context.logDebug("\t\tskipMissingRows desc=" + desc);
				// don't skip record if data values are not populated but description is.
				if (extractDesc && (null != desc) && (!desc.equals("")))
					break;
				this.currentPeriod++;
				this.context.logDebug("\t\tskipMissingRows currentPeriod=" + this.currentPeriod);
			}

			if (this.currentPeriod < numPeriods) {
				break;
			}
			this.multiplePeriodrecord = this.reader.read();
			this.currentPeriod = 0;
		}
	}

	/**
	 * Only an exact, case-sensitive "DataValue" becomes NUMERIC; every other name, including other
	 * cases of DataValue, becomes VARCHAR.
	 */
	private static ResultSetMetaData createMetaData(String[] dimensionNames) {
		int[] dimensionTypes = new int[dimensionNames.length];
		String[] dimensionTypeNames = new String[dimensionNames.length];
		for (int i = 0; i < dimensionNames.length; i++) {
			if (dimensionNames[i].equals("DataValue")) {
				dimensionTypes[i] = Types.NUMERIC;
				dimensionTypeNames[i] = "Numeric";
			} else {
				dimensionTypes[i] = Types.VARCHAR;
				dimensionTypeNames[i] = "Varchar";
			}
		}

		return new HAppResultSetMetaData("", dimensionNames, dimensionTypes, dimensionTypeNames);
	}

	/**
	 * True when any name equals Description ignoring case. This enables the description rule in
	 * skipMissingRows.
	 */
	private boolean isDescExtracted(String[] dimensions) {
		boolean extractDesc = false;
		for (int i = 0; i < dimensions.length; i++) {
			if (dimensions[i].equalsIgnoreCase("Description")) {
				this.context.logDebug("          isDescExtracted=true");
				extractDesc = true;
			}
		}
		return extractDesc;
	}

}
