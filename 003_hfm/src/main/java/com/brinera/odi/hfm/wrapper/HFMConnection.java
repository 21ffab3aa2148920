/*
 * Wraps one driver connection handle. The constructor opens the handle through the driver, and the
 * query methods check the closed flag before they call the driver with that handle. Driver errors
 * are rethrown as HFMException with a localized message. Statements created here share the handle,
 * temp directory and logger, and the connection tracks them so that close() can close them before
 * it disconnects. The closed flag is set only after the disconnect succeeds.
 */
package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.ODIHFMLogger;
import com.brinera.odi.hfm.i18n.Messages;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

public class HFMConnection {
    
    private final HFMDriverJNI driver;
    private final int connectionHandle;
    private final String tempDirectory;
    private ODIHFMLogger logger;
    /**
     * Becomes true only at the end of a successful close(); every handle-using method checks it
     * first.
     */
    private boolean bClosed = false;
    /**
     * Each statement from createStatement(), kept so close() can close them all before
     * disconnecting.
     */
    private Vector statements = new Vector();
        
    /**
     * Package-private, so only this package builds connections. A null driver fails before any
     * connect attempt. A connect failure is rethrown with the application, cluster and user names
     * in the message, but not the password.
     */
    HFMConnection( String clusterName, String applicationName, String userName, String password, HFMDriverJNI driver, String tempDirectory) throws HFMException {
        
        if (driver == null) {
            throw new HFMException( Messages.getMessage("ERROR_DRIVER_LOAD"));
        }

        int nConnectionHandle;
        try {
   	        nConnectionHandle = driver.getConnection( clusterName, applicationName, 
                                                      userName, password);
     	} catch(HFMException hex) {
            String errMsg = MessageFormat.format( Messages.getMessage("ERROR_DRIVER_CONNECT"), applicationName, clusterName, userName);
            throw new HFMException( errMsg, hex);
    	}
        
        this.driver = driver;
        this.connectionHandle = nConnectionHandle;
        this.tempDirectory = tempDirectory;
    }
    
    public void close() throws HFMException {
        // Calls made after a successful close do nothing.
        if (bClosed) return;
        
        //  Close all statements associated with this connection
        Enumeration statementElements = statements.elements();
        while (statementElements.hasMoreElements())
        {                     
            HFMStatement statement = (HFMStatement)statementElements.nextElement();
            statement.close();
        }
        // The list is cleared before the disconnect. If the disconnect then throws, the flag stays
        // false, and a later close() retries only the disconnect, because no statements are left
        // to close.
        statements.clear();
        
        //  Close connection
        try {
            driver.closeConnection(connectionHandle);
        } catch (HFMException hex) {
            throw new HFMException( Messages.getMessage("ERROR_DRIVER_DISCONNECT"), hex);
        }
        
        bClosed = true;
    }
    
    public boolean isClosed() throws HFMException {
        return bClosed;
    }
    
    public String[] getDimensionList() throws HFMException {
        if (bClosed) {
            throw new HFMException( Messages.getMessage("ERROR_WRAPPER_CLOSED_CONNECTION"));
        }
        
        try {
            return driver.getDimensionNameList(connectionHandle);
        }
        catch (HFMException hex) {
            throw new HFMException( Messages.getMessage("ERROR_DRIVER_GETDIMENSIONNAMELIST"), hex);
        }
    }
    
    public String[] getCustomDimensionList() throws HFMException {
        String[] dimensionList = getDimensionList();
        // Custom dimensions are the names after the first NUM_NON_CUSTOM_DIMENSIONS (8). With 8 or
        // fewer names, or a null list, the method returns null, not an empty array. For example,
        // 12 names yield the last 4, taken from indexes 8 to 11.
        if((dimensionList == null) || (dimensionList.length <= HFMConstants.NUM_NON_CUSTOM_DIMENSIONS)) {
            return null;
        }
        String[] customDimensionList = new String[dimensionList.length - HFMConstants.NUM_NON_CUSTOM_DIMENSIONS];
        for(int i = 0; i < dimensionList.length - HFMConstants.NUM_NON_CUSTOM_DIMENSIONS; ++i) {
            customDimensionList[i] = new String(dimensionList[i + HFMConstants.NUM_NON_CUSTOM_DIMENSIONS]);
        }
        return customDimensionList;
    }
    
    public HFMProperty[] getDimensionPropertyList(String dimensionClass) throws HFMException {
        if (bClosed) {
            throw new HFMException( Messages.getMessage( "ERROR_WRAPPER_CLOSED_CONNECTION"));
        }

        try {
            // Only the Account class also gets the custom dimension list, which costs one more
            // driver call. Any exception from either retriever path is wrapped in the same error.
            if(dimensionClass.equalsIgnoreCase(HFMConstants.ACCOUNT_DIM_NAME)) {
                return HFMSchemaRetriever.getDimensionPropertyList(dimensionClass, getCustomDimensionList());
            }
        
            return HFMSchemaRetriever.getDimensionPropertyList(dimensionClass);
        } catch (Exception hex) {
            throw new HFMException( Messages.getMessage( "ERROR_DRIVER_GETDIMENSIONATTRIBUTELIST"), hex);
        }
    }
    
    public String getHFMVersion() throws HFMException {
        if (bClosed) {
            throw new HFMException( Messages.getMessage( "ERROR_WRAPPER_CLOSED_CONNECTION"));
        }
        
        try {
            return driver.getHFMVersionUser(connectionHandle);
        }
        catch (HFMException hex) {
            throw new HFMException( Messages.getMessage( "ERROR_DRIVER_GETHFMVERSION"), hex);
        }
    }

    public HFMStatement createStatement() throws HFMException {
        if (bClosed) {
            throw new HFMException( Messages.getMessage("ERROR_WRAPPER_CLOSED_CONNECTION"));
        }
        // The statement receives the logger held at this moment; a later setLogger call does not
        // reach statements already created.
        HFMStatement statement = new HFMStatement( driver, connectionHandle, tempDirectory, logger);
        statements.add(statement);
        return statement;
    }
    
    public void setLogger(ODIHFMLogger logger) {
        this.logger = logger;
    }
    
    /**
     * If the caller never closed the connection, garbage collection closes it and its statements;
     * an already closed connection returns at once.
     */
    protected void finalize() throws Throwable {
        close();
    }
}
