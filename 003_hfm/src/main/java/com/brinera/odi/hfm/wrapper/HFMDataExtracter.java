package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.i18n.Messages;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Wrapper for the data extract process and member list extraction.
 */
class HFMDataExtracter implements IHFMTaskHandler {

	private HFMStatementContext context;

	private static final String EXTRACT_DATA_PREFIX = "HFMExtractData";

	/**
	 * Creates an instance of <code>HFMDataExtracter</code> object.
	 * 
	 * @param context
	 *            statement context providing the driver, connection handle and temporary directory.
	 */
	public HFMDataExtracter(HFMStatementContext context) {

		this.context = context;
	}

	/**
	 * Perform Hyperion Financial Management Data extract. The extracted data is copied into a file that can be read
	 * using the HFMFlatFileReader class.
	 * 
	 * @param extractOptions
	 * @throws HFMException
	 */
	public HFMDataExtractRecordSet executeDataExtract(HFMDataExtractOptions extractOptions, String[] dimensions,
			String sLogFile) throws HFMException {

		String sDataFile = null;

		HFMDriverJNI driver = this.context.getDriver();
		// Dimension names come from the server and go to the reader. The caller's dimensions only
		// define the output columns.
		String[] dimNames = driver.getDimensionNameList(this.context.getConnectionHandle());

		File fileData = null;

		try {
			// Each extract gets a uniquely named .dat file in the context's temporary directory.
			// Its path is handed to the reader.
			fileData = File.createTempFile(EXTRACT_DATA_PREFIX, ".dat", new File(this.context.getTempDirectory()));
		} catch (IOException ioEx) {
			String errMsg = Messages.getMessage("ERROR_WRAPPER_TEMPFILECREATION");
			throw new HFMException(errMsg, ioEx);
		}

		sDataFile = fileData.getAbsolutePath();

		ScenarioPeriodMap scenarioPeriodMap;
		try {
			// The driver writes the extract into the file before the reader is built on it.
			driver.executeDataExtract(this.context.getConnectionHandle(), sDataFile, sLogFile, extractOptions);

			scenarioPeriodMap = buildScenarioPeriodMap(extractOptions, this.context.getConnectionHandle(),
					driver);
		} catch (HFMException ex) {
			// The reader deletes the file when it is closed; until there is one, a failure does.
			fileData.delete();
			throw ex;
		}

		this.context.logDebug("executeDataExtract: HFMFlatFileReader() DataFile=" + sDataFile);

		// The file is read using the platform's native byte order.
		HFMFlatFileReader reader = new HFMFlatFileReader(sDataFile, ByteOrder.nativeOrder(), dimNames, scenarioPeriodMap,
				this.context);
		return new HFMDataExtractRecordSet(reader, dimensions, this.context);
	}

	public String[] executeMemberListExtract(String dimensionName, String memberListName, String topMember)
			throws HFMException {
		HFMDriverJNI driver = this.context.getDriver();
		return driver.executeListMemberExtract(this.context.getConnectionHandle(), dimensionName, memberListName,
				topMember);
	}

	/**
	 * The scenario filter is a comma-separated list whose members are trimmed, so "Actual, Budget"
	 * yields "Actual" and "Budget". A null or empty filter means every scenario member the server
	 * reports. Each scenario is mapped to its own period labels.
	 */
	private ScenarioPeriodMap buildScenarioPeriodMap(HFMDataExtractOptions hfmDataExtractOptions,
			int nConnectionHandle, HFMDriverJNI driver) throws HFMException {

		final String COMMA_DELIMITER = ",";
		String scenarioFilter = hfmDataExtractOptions.getScenarios();
		String[] scenarioMembers = null;
		if (scenarioFilter != null && !scenarioFilter.equals("")) {
			scenarioMembers = scenarioFilter.split(COMMA_DELIMITER);
		} else {
			scenarioMembers = driver.getScenarioMembers(nConnectionHandle);
		}
		ScenarioPeriodMap scenarioPeriodMap = new ScenarioPeriodMap();
		for (int i = 0; i < scenarioMembers.length; i++) {
			String scenarioMember = scenarioMembers[i].trim();
			String[] periodLabels = driver.getPeriodLabels(nConnectionHandle, scenarioMember);
			for (int j = 0; j < periodLabels.length; j++) {
				scenarioPeriodMap.addPeriod(scenarioMember, periodLabels[j]);
			}
		}
		return scenarioPeriodMap;
	}

	/**
	 * Nothing is held between calls, so cancel and close do nothing.
	 */
	public void cancel() {

	}

	public void close() {

	}
}
