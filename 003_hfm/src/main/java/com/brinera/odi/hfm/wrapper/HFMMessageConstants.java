/*
 * Collects the string keys that wrapper code passes to Messages.getMessage to fetch a localized
 * error text, which MessageFormat then fills in. Keys starting ERROR_WRAPPER cover closed
 * connections and statements, file handling, missing data and invalid dimensions; keys starting
 * ERROR_DRIVER cover loading, connecting, disconnecting, dimension lookups and data loads.
 */
package com.brinera.odi.hfm.wrapper;

/**
 * <p>
 * Title: HFMMessageConstants.java
 * </p>
 * <p>
 * Description: HFMMessageConstants provides the message keys used for
 * localized error messages
 * </p>
 */
class HFMMessageConstants
{
    public static final String ERROR_WRAPPER_CLOSED_CONNECTION = "ERROR_WRAPPER_CLOSED_CONNECTION";

    public static final String ERROR_WRAPPER_CLOSED_STATEMENT = "ERROR_WRAPPER_CLOSED_STATEMENT";

    public static final String ERROR_WRAPPER_FILE_CREATION = "ERROR_WRAPPER_FILE_CREATION";

    public static final String ERROR_WRAPPER_FILE_WRITE = "ERROR_WRAPPER_FILE_WRITE";

    public static final String ERROR_WRAPPER_FILE_READ = "ERROR_WRAPPER_FILE_READ";

    /**
     * HFMFlatFileReader.close uses this key when closing its stream fails, passing the data file
     * name as the single format argument.
     */
    public static final String ERROR_WRAPPER_FILE_CLOSE = "ERROR_WRAPPER_FILE_CLOSE";

    public static final String ERROR_WRAPPER_MISSING_DATA = "ERROR_WRAPPER_MISSING_DATA";

    /**
     * The HFMFlatFileReader constructor uses this key when the data file cannot be opened, again
     * with the file name as argument {0}.
     */
    public static final String ERROR_WRAPPER_FILE_NOT_FOUND = "ERROR_WRAPPER_FILE_NOT_FOUND";

    public static final String ERROR_WRAPPER_TEMPFILECREATION = "ERROR_WRAPPER_TEMPFILECREATION";

    public static final String ERROR_WRAPPER_INVALID_DIMENSION = "ERROR_WRAPPER_INVALID_DIMENSION";

    public static final String ERROR_DRIVER_LOAD = "ERROR_DRIVER_LOAD";

    public static final String ERROR_DRIVER_CONNECT = "ERROR_DRIVER_CONNECT";

    public static final String ERROR_DRIVER_DISCONNECT = "ERROR_DRIVER_DISCONNECT";

    public static final String ERROR_DRIVER_GETDIMENSIONNAMELIST = "ERROR_DRIVER_GETDIMENSIONNAMELIST";

    public static final String ERROR_DRIVER_GETDIMENSIONPROPERTYLIST = "ERROR_DRIVER_GETDIMENSIONATTRIBUTELIST";

    public static final String ERROR_DRIVER_DATALOAD = "ERROR_DRIVER_DATALOAD";

    public static final String ERROR_DRIVER_GETHFMVERSION = "ERROR_DRIVER_GETHFMVERSION";
}
