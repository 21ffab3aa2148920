package com.brinera.odi.hfm.wrapper;

/**
 * Provides the options of the data load process.
 */
public final class HFMDataLoadOptions {

    /**
     * Import Mode options are:
     * 
     * <li>Replace (IMPORT_MODE_REPLACE)
     * <li>Accumulate (IMPORT_MODE_ACCUMULATE)
     * <li>Merge (IMPORT_MODE_MERGE)
     * <li>ReplaceBySecurity (IMPORT_MODE_REPLACEBYSECURITY)
     */
    public static final short IMPORT_MODE_REPLACE = 0;
    /**
     * The modes are numbered 0 to 3 in the order listed above. They are stored as a short.
     */
    public static final short IMPORT_MODE_ACCUMULATE = 1;
    public static final short IMPORT_MODE_MERGE = 2;
    public static final short IMPORT_MODE_REPLACEBYSECURITY = 3;

    /**
     * All fields are final and there are no setters, so the options cannot change after
     * construction.
     */
    private final short sImportMode;
    private final boolean bAccumulateWithinFile;
    private final boolean bFileContainsShares;
    private final boolean bLogFileAppend;
    private final boolean bDropTempDataFile;

    /**
     * Creates a new <code>HFMDataLoadOptions</code> object.
     * 
     * @param importMode
     *            one of the <code>IMPORT_MODE_*</code> constants
     * @param accumulateWithinFile
     *            pass <code>true</code> to accumulate like entries found in a single file.
     * @param fileContainsShares
     *            pass <code>true</code> if the input file contains shares.
     * @param logFileAppend
     *            pass <code>true</code> to append log information to an existing log file. Pass <code>false</code> to
     *            overwrite existing log file (and start a new one).
     * @param dropTempDataFile
     *            pass <code>true</code> to delete the temporary file created for import file processing.
     */
    public HFMDataLoadOptions(short importMode, boolean accumulateWithinFile, boolean fileContainsShares,
        boolean logFileAppend, boolean dropTempDataFile) {
        // There is no range check here, so a value outside 0 to 3 is stored as given.
        this.sImportMode = importMode;
        this.bAccumulateWithinFile = accumulateWithinFile;
        this.bFileContainsShares = fileContainsShares;
        this.bLogFileAppend = logFileAppend;
        this.bDropTempDataFile = dropTempDataFile;
    }

    /**
     * Returns the import mode.
     * 
     * @see #IMPORT_MODE_REPLACE
     * @see #IMPORT_MODE_ACCUMULATE
     * @see #IMPORT_MODE_MERGE
     * @see #IMPORT_MODE_REPLACEBYSECURITY
     * @return the import mode
     */
    public short getImportMode() {
        return this.sImportMode;
    }

    /**
     * Returns whether the file should be accumulated.
     * 
     * @return <code>true</code> if the file should be accumulated.
     */
    public boolean getAccumulateWithinFile() {
        return this.bAccumulateWithinFile;
    }

    /**
     * Returns whether the file contains shares.
     * 
     * @return <code>true</code> if the file contains shares
     */
    public boolean getFileContainsShares() {
        return this.bFileContainsShares;
    }

    /**
     * Returns whether the log file should be appended.
     * 
     * @return <code>true</code> if the log file should be appended.
     */
    public boolean getLogFileAppend() {
        return this.bLogFileAppend;
    }

    /**
     * Returns whether the the temporary data file should be removed when task completes.
     * 
     * @return <code>true</code> if the temporary data file should be removed.
     */
    public boolean getDropTempDataFile() {
        return this.bDropTempDataFile;
    }

}
