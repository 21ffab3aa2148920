/*
 * Runs one extract from an HFM application through three calls. The constructor reads the
 * connection properties. beginExtract sets up optional file logging and the target-table info.
 * extract validates the options, connects, creates a statement and delegates the work to
 * ODIHFMAppStatement.executeExtract. endExtract closes the statement, connection and logger;
 * extract calls it in a finally block, and beginExtract calls it on failure. extract relies on
 * state set by beginExtract, so beginExtract must come first.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.IHypAppReader;
import com.brinera.odi.hfm.i18n.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

/**
 * HFM Application connection handler.
 */
class ODIHFMAppReader implements IHypAppReader {

    private final ConnectionProperties connectionProps;
	private ODIHFMAppConnection connection;
	private ODIHFMAppStatement statement;
	private Map extractOptions;
	private ODIExtractTableInfo tableInfo;
	private ODIHFMLogger logger;
    /**
     * Stays null unless logging is enabled; it is passed to the connection as its file base.
     */
    private File fileLog = null;
    /**
     * Never assigned in this class, so the connection falls back to the java.io.tmpdir system
     * property.
     */
    private String strTempDirectory = null;
    
    /**
     *  Logs the string to the logger, if it is valid global variable.
     *  Use this function throughout this class instead of the class logger. 
     */
    private void logInfo(String info) {
        // A null logger means logging is off or endExtract has already closed it, so the message
        // is dropped.
        if (logger != null)
            logger.logInfo(info);
    }
    
    private void logError(String err, Throwable th) {
        if (logger != null)
            logger.logError(err, th);
    }

    /**
     * Constructor.
     * 
     * @param props connection properties
     * @throws ODIHAppException a generic error message
     */
    public ODIHFMAppReader(final Map props) throws ODIHAppException {
        connectionProps = new ConnectionProperties(props);
    }

    /**
     * Begins the Extraction job.
     * 
     * @param props extraction parameters
     * @see com.brinera.odi.connection.IHypAppReader#beginExtract(Map)
     */
    public void beginExtract(final Map props) throws ODIHAppException {
        try {
            // When logging is on, the logger and fileLog both use the same file name taken from
            // these options.
            OptionsLog logOptions = new OptionsLog(props);

            boolean logEnabled = logOptions.isLogEnabled();
            if (logEnabled) {
                
                logger = new ODIHFMLogger(this.getClass().getName(), logOptions.getLogFileName());
                fileLog = new File(logOptions.getLogFileName());
            }

            logInfo(Messages.getMessage("INFO_ADAPTER_VERSION"));
            
            extractOptions = props;
            tableInfo = new ODIExtractTableInfo(props);
    
            logInfo(Messages.getMessage("INFO_EXTRACT_INITIALIZE"));

        } catch (Throwable hfe) {
            // Any Throwable, including an unchecked cast failure in ODIExtractTableInfo, is
            // logged. endExtract then releases the logger before the error is rethrown wrapped as
            // ODIHAppException.
            String logMsg = MessageFormat.format(Messages.getMessage("ERROR_EXTRACT"), 
            						hfe.getMessage());
            logError(logMsg, hfe);
            endExtract();
            throw new ODIHAppException(hfe.getMessage(), hfe);
        }
    }

    /**
     * Performs the actual extraction.
     * 
     * @see com.brinera.odi.connection.IHypAppReader#extract()
     */
    public ODIStatistics extract() throws ODIHAppException {
        
        ODIStatistics stats = null;
        try {
            
            logInfo(MessageFormat.format(Messages.getMessage("INFO_EXTRACT_OPTIONS"),
                ODIHFMUtil.convertToString(extractOptions, true)));
            ODIHFMAppStatement.validateExtractOptions(tableInfo, extractOptions);
            logInfo(Messages.getMessage("INFO_EXTRACT_OPTIONS_VALIDATE"));
            
            logInfo(MessageFormat.format(Messages.getMessage("INFO_CONNECT_PARAMS"),
							                connectionProps.getApplicationName(),
							                connectionProps.getCluster(),
							                connectionProps.getUserName()));

            // The server is contacted only after option validation has passed.
            connection = new ODIHFMAppConnection(connectionProps, logger, strTempDirectory, fileLog);
            
            logInfo(Messages.getMessage("INFO_CONNECT_SUCCESS"));
            
            logInfo(MessageFormat.format(Messages.getMessage("INFO_HFM_VERSION"),
                                             connection.getHFMVersion()));
            
            statement = connection.createStatement();

            logInfo(Messages.getMessage("INFO_EXTRACT_PREPARE"));

            stats = statement.executeExtract(tableInfo, extractOptions);
            logInfo(Messages.getMessage("INFO_EXTRACT_SUCCESS"));
            
            // stats may be null, so statistics are logged only when the statement returned some.
            if (stats != null) {
                logInfo(
                    MessageFormat.format(
                        Messages.getMessage("INFO_EXTRACT_STATISTICS"), 
                            new Long(stats.successRows),
                            new Long(stats.errorRows)));

            }

        } catch (ODIHAppException hfe) {
            String logMsg = MessageFormat.format(Messages.getMessage("ERROR_EXTRACT"), 
            						hfe.getMessage());
            logError(logMsg, hfe);
            throw hfe;
        }
        finally {
            // Runs on success and failure alike, so the logger is closed after one extract; a
            // later extract on the same object runs with logging off.
            endExtract();
        }
        
        return stats;
    }

    /**
     * Cleansup all connections and connection objects.
     * 
     * @see com.brinera.odi.connection.IHypAppReader#endExtract()
     */
    public void endExtract() throws ODIHAppException {

        // Cleanup statement.
        try {
            // Each cleanup step has its own try, so a failed statement close still lets the
            // connection close. Close failures are logged, not thrown.
            if(statement != null) {
                statement.close();
            }
        }
        catch(ODIHAppException e) {
            String logMsg = MessageFormat.format(Messages.getMessage("ERROR_EXTRACT"), 
            						e.getMessage());
            logError(logMsg, e);
        }

        logInfo(Messages.getMessage("INFO_LOAD_CLEANUP"));
        
        // Cleanup the connection object.
        try {
            if(connection != null) {
                connection.close();
            }
        }
        catch(ODIHAppException e) {
            String logMsg = MessageFormat.format(Messages.getMessage("ERROR_EXTRACT"), 
            						e.getMessage());
            logError(logMsg, e);
        }
        
        logInfo(Messages.getMessage("INFO_CONNECT_DISCONNECT"));
        
        // Closed last so the cleanup messages above are still written, then nulled so later log
        // calls are ignored.
        if (logger != null) {
            logger.close();
            logger = null;
        }
    }
}
