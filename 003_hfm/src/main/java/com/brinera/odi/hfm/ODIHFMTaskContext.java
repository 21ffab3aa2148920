/*
 * Bundles what one HFM task needs (connection, statement, model map, temporary directory, logger
 * and base file) into a holder fixed at construction, plus a mutable debug flag. logInfo writes
 * whenever a logger is present. logDebug also needs the flag, which starts false and changes only
 * through setIsDebugEnabled, so it must be set before any debug output appears.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.hfm.wrapper.HFMConnection;
import com.brinera.odi.hfm.wrapper.HFMStatement;

import java.io.File;

 final class ODIHFMTaskContext {

	private final HFMConnection connection;
	private final HFMStatement statement;
	private final ODIHFMModelMap modelMap;
	private final String tempDirectory;
	private final ODIHFMLogger logger;
	private final File fileBase;

	/**
	 * Stays off until setIsDebugEnabled is called, and gates logDebug only.
	 */
	private boolean isDebugEnabled = false;

	public ODIHFMTaskContext(final HFMConnection connection, final HFMStatement statement,
			final ODIHFMModelMap modelMap, final String tempDirectory, final ODIHFMLogger logger,
			final File fileBase) {
		this.connection = connection;
		this.statement = statement;
		this.modelMap = modelMap;
		this.tempDirectory = tempDirectory;
		this.logger = logger;
		this.fileBase = fileBase;
	}

	public HFMConnection getHFMConnection() {
		return this.connection;
	}

	public HFMStatement getHFMStatement() {
		return this.statement;
	}

	public ODIHFMModelMap getModelMap() {
		return this.modelMap;
	}

	public String getTempDirectory() {
		return this.tempDirectory;
	}

	public ODIHFMLogger getLogger() {
		return this.logger;
	}

	public File getFileBase() {
		return this.fileBase;
	}

	/**
	 * A null logger turns logging into a silent no-op.
	 */
	public void logInfo(final String msg) {
		if (this.logger != null) {
			this.logger.logInfo(msg);
		}
	}

	public void logDebug(final String msg) {
		if ((this.logger != null) && this.isDebugEnabled) {
			this.logger.logDebug(msg);
		}
	}

	public boolean isDebugEnabled() {
		return this.isDebugEnabled;
	}

	public void setIsDebugEnabled(final boolean b) {
		this.isDebugEnabled = b;
	}
}
