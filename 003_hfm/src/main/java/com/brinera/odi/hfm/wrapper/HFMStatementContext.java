/*
 * Bundles what a statement needs while it runs: the native driver, an integer connection handle, a
 * temp directory path and an optional logger. getCustomDimensionNameList passes the stored handle
 * to the driver, so callers never supply the handle themselves. The log helpers do nothing when no
 * logger was given.
 */
package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.ODIHFMLogger;

/**
 *
 * This class encompasses the execution state of the HFM statement.
 *
 */
public final class HFMStatementContext {

    private final HFMDriverJNI driver;
    private final int connectionHandle;
    private final String tempDirectory;
    private final ODIHFMLogger logger;
    private boolean isDebugEnabled = false;

    public HFMStatementContext(HFMDriverJNI driver, int connectionHandle,
    String tempDirectory, ODIHFMLogger logger) {
        this.driver = driver;
        this.connectionHandle = connectionHandle;
        this.tempDirectory = tempDirectory;
        this.logger = logger;
    }

    public HFMDriverJNI getDriver() {
        return driver;
    }

    public String[] getCustomDimensionNameList() throws HFMException {
        return driver.getCustomDimensionNameList(connectionHandle);
    }

    public int getConnectionHandle() {
        return connectionHandle;
    }

    public String getTempDirectory() {
        return tempDirectory;
    }

    public ODIHFMLogger getLogger() {
        return logger;
    }

    public void logInfo(String msg) {
        if (logger != null) {
            logger.logInfo(msg);
        }
    }

    public void logDebug(String msg) {
        // Debug output needs both a logger and the flag. The flag starts false, so debug messages
        // are dropped until setIsDebugEnabled(true) has been called.
        if (logger != null && isDebugEnabled) {
            logger.logDebug(msg);
        }
    }

    public boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public void setIsDebugEnabled(boolean isEnabled) {
        this.isDebugEnabled = isEnabled;
    }

}
