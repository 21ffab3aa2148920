/*
 * Holds the fixed settings of a metadata load: a bit mask of which sections to load, a dimension
 * name, and flags for clear-all, replace, log appending and dropping the temporary data file. The
 * constructor settles one conflict: clear-all overrides both the caller's mask and the replace
 * flag. Each field is set once there and read back through getters.
 */
package com.brinera.odi.hfm.wrapper;

/**
 * <p>
 * Title: HFMMetaDataLoadOptions.java
 * </p>
 * <p>
 * Description: HFMMetaDataLoadOptions holds the options for a metadata load.
 * </p>
 */
public final class HFMMetaDataLoadOptions
{

    //User Settings
    public static final int METADATA_LOAD_CURRENCIES = 1 << 0;

    /**
     * Each flag occupies its own bit, so flags combine with |; for example CURRENCIES | ACCOUNTS
     * is 1 | 8 = 9.
     */
    public static final int METADATA_LOAD_SCENARIOS = 1 << 1;

    public static final int METADATA_LOAD_ENTITIES = 1 << 2;

    public static final int METADATA_LOAD_ACCOUNTS = 1 << 3;

    public static final int METADATA_LOAD_CUSTOM1 = 1 << 4;

    public static final int METADATA_LOAD_CUSTOM2 = 1 << 5;

    public static final int METADATA_LOAD_CUSTOM3 = 1 << 6;

    public static final int METADATA_LOAD_CUSTOM4 = 1 << 7;

    public static final int METADATA_LOAD_CONSOL_METHODS = 1 << 8;

    public static final int METADATA_LOAD_APP_SETTINGS = 1 << 9;

    public static final int METADATA_LOAD_CUSTOM = 1 << 10;

    /**
     * Bit mask built from the METADATA_LOAD_ constants, or whatever int the caller passed when
     * clear-all is off.
     */
    private final int nLoadOption;

    private final String sLoadDimension;

    private final boolean bClearAllEnabled;

    private final boolean bReplaceEnabled;

    public final boolean bLogFileAppend;

    private final boolean bDropTempDataFile;

    public HFMMetaDataLoadOptions(int loadOption, String dim,
            boolean clearAllEnabled, boolean replaceEnabled,
            boolean logFileAppend, boolean dropTempDataFile)
    {
        // With clear-all on, the loadOption argument is ignored and every section is selected: the
        // eleven flags from bit 0 to bit 10 OR together to 2047. Replace is forced off alongside.
        if (clearAllEnabled)
        {
            this.bClearAllEnabled = true;
            this.bReplaceEnabled = false;
            this.nLoadOption = HFMMetaDataLoadOptions.METADATA_LOAD_CURRENCIES
                    | HFMMetaDataLoadOptions.METADATA_LOAD_SCENARIOS
                    | HFMMetaDataLoadOptions.METADATA_LOAD_ENTITIES
                    | HFMMetaDataLoadOptions.METADATA_LOAD_ACCOUNTS
                    | HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM1
                    | HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM2
                    | HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM3
                    | HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM4
                    | HFMMetaDataLoadOptions.METADATA_LOAD_CONSOL_METHODS
                    | HFMMetaDataLoadOptions.METADATA_LOAD_APP_SETTINGS
                    | HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM;
        }
        else
        {
            // Otherwise the caller's mask and replace flag are kept unchanged, with no check that
            // the mask uses only known bits.
            this.bClearAllEnabled = false;
            this.bReplaceEnabled = replaceEnabled;
            this.nLoadOption = loadOption;
        }
        this.sLoadDimension = dim;
        this.bLogFileAppend = logFileAppend;
        this.bDropTempDataFile = dropTempDataFile;
    }

    public int getLoadOption()
    {
        return nLoadOption;
    }

    public boolean getClearAllEnabled()
    {
        return bClearAllEnabled;
    }

    public boolean getReplaceEnabled()
    {
        return bReplaceEnabled;
    }

    public boolean getLogFileAppend()
    {
        return bLogFileAppend;
    }

    public boolean getDropTempDataFile()
    {
        return this.bDropTempDataFile;
    }

    public String getLoadDimension()
    {
        return sLoadDimension;
    }
}
