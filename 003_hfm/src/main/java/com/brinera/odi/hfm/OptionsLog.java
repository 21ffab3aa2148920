/*
 * Reads the logging settings from an option map once, in the constructor, into four final fields
 * that the getters return unchanged. Normal logging and error logging are handled the same way and
 * independently: each is off when the map is null or lacks its enabling key, and when a flag is
 * on, its file name must be non-null and non-empty or ODIHAppException is thrown.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;

import java.util.Map;

final class OptionsLog {
    
    private final boolean bLogEnabled;
    private final String strLogFileName;
    private final boolean bLogErrors;
    private final String strErrorLogFileName;
    
    public OptionsLog(Map options) throws ODIHAppException {
        
        // A null map or an absent LOG_ENABLED entry turns logging off with a null file name;
        // otherwise the entry is cast to Boolean and the name is taken from LOG_FILE_NAME.
        if((options == null) || (options.get( "LOG_ENABLED") == null)) {
            bLogEnabled = false;
            strLogFileName = null;
        } else {
            Boolean logEnabled = (Boolean) options.get("LOG_ENABLED");
            bLogEnabled = logEnabled.booleanValue();
            strLogFileName = (String) options.get("LOG_FILE_NAME");
        }
        // The name is checked only when the flag is true, so a missing name is accepted while
        // logging is off.
        if (bLogEnabled) {
            ODIHFMUtil.validateMandatoryOption( strLogFileName, "LOG_FILE_NAME");
        }        
        if((options == null) || (options.get( "LOG_ERRORS") == null)) {
            bLogErrors = false;
            strErrorLogFileName = null;
        } else {
            Boolean logErrors = (Boolean) options.get("LOG_ERRORS");
            bLogErrors = logErrors.booleanValue();
            strErrorLogFileName = (String) options.get("ERROR_LOG_FILENAME");
        }
        if (bLogErrors) {
            ODIHFMUtil.validateMandatoryOption( strErrorLogFileName, "ERROR_LOG_FILENAME");
        }
    }
    
    public boolean isLogEnabled() {
        return bLogEnabled;
    }
    
    public String getLogFileName() {
        return strLogFileName;
    }

    public boolean isLogErrorsEnabled() {
        return bLogErrors;
    }
    
    public String getErrorLogFileName() {
        return strErrorLogFileName;
    }
    
    public static void validate(Map options) throws ODIHAppException {
        
    }
}
