/*
 * Drives one load into an HFM application from a JDBC source query. beginLoad must run first: it
 * opens an optional log file, then parses the load options into the source query settings, the
 * target table name and the connection settings, all kept in fields. loadData then reads those
 * fields, opens an HFM connection, validates the options, runs the source query unless only a
 * consolidation is asked for, hands the rows to the HFM statement and closes what it opened.
 * endLoad closes the log, and both beginLoad and loadData call it themselves when they fail.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.IHypAppWriter;
import com.brinera.odi.hfm.i18n.Messages;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ODIHFMAppWriter implements IHypAppWriter {

	private final Map connectionPropMap;
	private Map loadOptions;
	private ConnectionProperties connectionProps;
	private QueryProperties sourceQueryProps;
	private ODILoadTableInfo odiTableInfo;

	/**
	 * Holds the source connection, query and fetch size read from the load options; the fetch size
	 * is optional and stays 0 when absent, which loadData takes as a signal to leave the
	 * statement's fetch size untouched.
	 */
	private static final class QueryProperties {
		private final Connection connection;
		private final String query;
		private final int fetchSize;

		/**
		 * Create a new QueryProperties object.
		 *
		 * @param options
		 * @throws ODIHAppException
		 */
		public QueryProperties(Map options) throws ODIHAppException {
			ODIHFMUtil.validateRequiredProperties(options, getRequiredOptions());

			this.connection = (Connection)options
					.get(ODIHFMConstants.OPTIONS_NAME_SOURCECONNECTION);
			this.query = (String)options
					.get(ODIHFMConstants.OPTIONS_NAME_SOURCEQUERY);
			// When present, the fetch size value must be an Integer; any other type fails the cast
			// with ClassCastException, which beginLoad wraps as ODIHAppException.
			if (options
						.get(ODIHFMConstants.OPTIONS_NAME_SOURCEQUERYFETCHSIZE) != null)
				this.fetchSize = ((Integer)options
					.get(ODIHFMConstants.OPTIONS_NAME_SOURCEQUERYFETCHSIZE)).intValue();
			else
				this.fetchSize = 0;
		}

		public Connection getConnection() {
			return connection;
		}

		public String getQuery() {
			return query;
		}

		public int getFetchSize() {
			return fetchSize;
		}


		static public void validate(Map options)
			throws ODIHAppException {
			// Use constructor b/c it validates.
			new QueryProperties(options);
		}

		/**
		 * Only the connection and the query are required; the fetch size is left out so the
		 * options may omit it.
		 */
		private static Set getRequiredOptions() {
			Set requiredOptions = new HashSet();

			requiredOptions
				.add(ODIHFMConstants.OPTIONS_NAME_SOURCECONNECTION);
			requiredOptions.add(ODIHFMConstants.OPTIONS_NAME_SOURCEQUERY);

			return requiredOptions;
		}
	}

	/**
	 * This class holds the target table name option for a load.
	 *
	 */
	private static class ODILoadTableInfo {
		private final String tableName;

		/**
		 * Create a new ODILoadTableInfo object.
		 *
		 * @param options
		 * @throws ODIHAppException
		 */
		public ODILoadTableInfo(Map options) throws ODIHAppException {
			ODIHFMUtil.validateRequiredProperties(options, getRequiredOptions());

			this.tableName = (String)options.get(ODIHFMConstants.OPTIONS_NAME_TABLENAME);
		}

		public String getTableName() {
			return tableName;
		}

		static public void validate(Map options) throws ODIHAppException {
			// Use constructor b/c it validates.
			new ODILoadTableInfo(options);
		}

		private static Set getRequiredOptions() {
			Set requiredOptions = new HashSet();

			requiredOptions.add(ODIHFMConstants.OPTIONS_NAME_TABLENAME);

			return requiredOptions;
		}
	}

	/**
	 * All three helpers do nothing when no log was opened, so the load runs silently when logging
	 * is off or after endLoad has cleared the logger.
	 */
	private void logInfo(String info) {
		if (logger != null)
			logger.logInfo(info);
	}

	private void logDebug(String info)
	{
		if(isDebugEnabled && logger != null)
			logger.logDebug(info);
	}

	private void logError(String info, Throwable t) {
		if (logger != null)
			logger.logError(info, t);
	}

	private ODIHFMLogger logger = null;
	private boolean isDebugEnabled;
	private File fileLog = null;
	private String strTempDirectory = null;

	/**
	 * Only keeps the connection property map; it is parsed in beginLoad, so a bad map surfaces
	 * there rather than here.
	 */
	public ODIHFMAppWriter(Map props)
			throws ODIHAppException {
		this.connectionPropMap = props;
	}

	public void beginLoad(Map loadOptions)
			throws ODIHAppException {
		try {
			// Logging is set up before any option is parsed, so parse failures below can still be
			// written to the log.
			OptionsLog logOptions = new OptionsLog(loadOptions);

			if (logOptions.isLogEnabled()) {
				logger = new ODIHFMLogger(this.getClass().getName(),
						logOptions.getLogFileName());
				fileLog = new File(logOptions.getLogFileName());
			}

			logInfo(Messages.getMessage("INFO_ADAPTER_VERSION"));

			// The query and table constructors check their required keys, so a missing option
			// stops the load here, before any HFM connection is made.
			sourceQueryProps = new QueryProperties(loadOptions);
			this.connectionProps = new ConnectionProperties(
					this.connectionPropMap);
			this.loadOptions = loadOptions;
			this.odiTableInfo = new ODILoadTableInfo(loadOptions);

			logInfo(Messages.getMessage("INFO_LOAD_INITIALIZE"));

		} catch (Throwable th) {
			String logMsg = MessageFormat.format(Messages
					.getMessage("ERROR_LOAD"), th.getMessage());
			logError(logMsg, th);
			endLoad();
			throw new ODIHAppException(th.getMessage(), th);
		}
	}

	public ODIStatistics loadData(ResultSet rs)
			throws ODIHAppException {
		ODIStatistics stats = null;
		Connection sourceConnection = null;
		Statement sourceStatement = null;
		ResultSet sourceRS = null;

		ODIHFMAppConnection connection = null;
		ODIHFMAppStatement statement = null;

		try {
			// Get/create connections and statements first, for the simple reason that we
			// want to make sure they work right off the bat.
			sourceConnection = this.sourceQueryProps.getConnection();
			// A null source connection is rejected before any HFM connection is opened.
			if (sourceConnection == null) {
				throw new ODIHAppException(Messages.getMessage("ERROR_LOAD_SOURCECONNECT"));
			}

			logInfo(MessageFormat.format(Messages.getMessage("INFO_CONNECT_PARAMS"),
					 connectionProps.getApplicationName(),
					 connectionProps.getCluster(),
					 connectionProps.getUserName()));

			connection = new ODIHFMAppConnection(this.connectionProps, logger, strTempDirectory, fileLog);

			logInfo(Messages.getMessage("INFO_CONNECT_SUCCESS"));
			logInfo(MessageFormat.format(Messages.getMessage("INFO_HFM_VERSION"), new Object[] {
				connection.getHFMVersion()}));

			logInfo(MessageFormat.format(Messages.getMessage("INFO_LOAD_OPTIONS"),
				   ODIHFMUtil.convertToString(loadOptions, true)));

			// This will throw an exception if options are bad.
			ODIHFMAppStatement.validateLoadOptions(odiTableInfo.getTableName(), loadOptions);
			logInfo(Messages.getMessage("INFO_LOAD_OPTIONSVALIDATE"));

			try {
				sourceStatement = sourceConnection.createStatement();

				// A fetch size of 0 means the option was absent, so the statement keeps its
				// default.
				if (this.sourceQueryProps.getFetchSize() != 0) {
					sourceStatement.setFetchSize(this.sourceQueryProps.getFetchSize());
				}

				// The query must be present even when retrieval is skipped for consolidate-only;
				// in that case sourceRS stays null and executeLoad receives null.
				if (this.sourceQueryProps.getQuery() == null) {
					throw new ODIHAppException(Messages.getMessage("ERROR_LOAD_SOURCEQUERY"));
				}
				else if (isSourceRetrievalRequired(loadOptions)) {

					sourceRS = sourceStatement.executeQuery(this.sourceQueryProps.getQuery());
				}
			} catch (SQLException ex) {
				throw new ODIHAppException(ex.getMessage(), ex);
			}
			
			logInfo(Messages.getMessage("INFO_LOAD_SOURCERETRIEVE"));

			statement = connection.createStatement();

			logInfo(Messages.getMessage("INFO_LOAD_PREPARE"));

			stats = statement.executeLoad(sourceRS, odiTableInfo.getTableName(), loadOptions);
			logInfo(Messages.getMessage("INFO_LOAD_SUCCESS"));
			if (stats != null) {
				logInfo(MessageFormat.format(Messages.getMessage("INFO_LOAD_STATISTICS"),
					new Object[] {
						new Long(stats.successRows),
						new Long(stats.errorRows)
					}));
			}
		} catch (Throwable th) {
			String logMsg =
				MessageFormat
						.format(Messages.getMessage("ERROR_LOAD"), new Object[] { th.getMessage()});
			logError(logMsg, th);
			endLoad();
			throw new ODIHAppException(th.getMessage(), th);
		} finally {
			// Clean up everything we created. We're shutting down.
			try {
				if (sourceRS != null)
					sourceRS.close();
				if (sourceStatement != null)
					sourceStatement.close();
			} catch (SQLException ex) {
				// Write to log, but we've done our best.
				String logMsg = MessageFormat.format(Messages
						.getMessage("ERROR_LOAD"), new Object[] { ex.getMessage()});
				logError(logMsg, ex);
			}
			try {
				if (statement != null)
					statement.close();
			} catch (ODIHAppException ex) {
				// Write to log, but we've done our best.
				String logMsg = MessageFormat.format(Messages
						.getMessage("ERROR_LOAD"), new Object[] { ex.getMessage()});
				logError(logMsg, ex);
			}

			logInfo(Messages.getMessage("INFO_LOAD_CLEANUP"));

			try {
				if (connection != null)
					connection.close();
			} catch (ODIHAppException ex) {
				// Write to log, but we've done our best.
				String logMsg = MessageFormat.format(Messages
					.getMessage("ERROR_LOAD"), new Object[] { ex.getMessage()});
				logError(logMsg, ex);

			}
			logInfo(Messages.getMessage("INFO_CONNECT_DISCONNECT"));
		}

		return stats;
	}

	public void endLoad() throws ODIHAppException {
		// Close the log, if one was opened.
		if (logger != null) {
			logger.close();
			logger = null;
		}

	}

	
	protected String[] getErrorFileHeader() {
		return null;
	}

	/**
	 * Example: CONSOLIDATE_ONLY=TRUE gives false; FALSE, a null value or no key at all gives true.
	 * A non-Boolean value fails the cast.
	 */
	private static boolean isSourceRetrievalRequired(Map options) {
		// No source rows are needed when only a consolidation is requested.
		if (options.containsKey(ODIHFMConstants.OPTIONS_NAME_IKMDATA_CONSOLIDATEONLY) && options.get(ODIHFMConstants.OPTIONS_NAME_IKMDATA_CONSOLIDATEONLY) != null)
		{
			Boolean consolidateonly = (Boolean)options.get(ODIHFMConstants.OPTIONS_NAME_IKMDATA_CONSOLIDATEONLY);
			if (consolidateonly.booleanValue())
				return false;
			else
				return true;
		}
		else {
			return true;
		}
	}
}
