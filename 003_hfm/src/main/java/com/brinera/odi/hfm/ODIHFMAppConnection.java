package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODITable;
import com.brinera.odi.hfm.wrapper.HFMConnection;
import com.brinera.odi.hfm.wrapper.HFMException;
import com.brinera.odi.hfm.wrapper.HFMServer;

import java.io.File;
import java.util.Map;

/**
 * HFM application connection. <br>
 * Creates statements and provides information about the application.
 */
class ODIHFMAppConnection {

	private final HFMConnection connection;
	private final ODIHFMModelMap modelMap;
    private final String tempDirectory;
    private final ODIHFMLogger logger;
    private final File fileBase;
	
	/**
	 * The HFM session opens in this constructor, so the object is connected once construction
	 * returns.
	 */
	public ODIHFMAppConnection(
	    final ConnectionProperties connectionProps, 
	    final ODIHFMLogger logger,
	    final String tempDirectory,
	    final File fileBase) 
		throws ODIHAppException {
        
	    this.logger = logger;
        this.fileBase = fileBase;
        
	    // Fall back to the system temp directory when none is given
	    if (tempDirectory == null || tempDirectory.equals("")) {
	        this.tempDirectory = System.getProperty("java.io.tmpdir");
	    }
	    else
	        this.tempDirectory = tempDirectory;
        
		try {
			// HFMException from connecting or from setting the logger is rewrapped with its
			// message and kept as the cause. Every method here uses the same pattern.
			HFMServer appServer = new HFMServer();
			connection = appServer.getConnection(connectionProps.getCluster(),
					connectionProps.getApplicationName(), 
					connectionProps.getUserName(),
					connectionProps.getPassword());
			
	        // Gets the same logger as this object. It is null when the caller has logging off, and
	        // the reverser always passes null.
	        connection.setLogger(this.logger);
		}
		catch(HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}
		
		// Built only after the connection succeeds. Because all fields are final, a failed connect
		// leaves no object behind.
		modelMap = new ODIHFMModelMap(connection);
	}	
	
	public void close() throws ODIHAppException {
		try {
			connection.close();
		}
		catch(HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}		
	}

	public boolean isClosed() throws ODIHAppException {
		try {
			return connection.isClosed();
		}
		catch(HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}
	}

	/**
	 * Get the tables within the HFM application.
	 * 
	 * @return list of ODITable.
	 * @throws ODIHAppException 
	 */
	public ODITable[] getTables(final Map rkmOptions) throws ODIHAppException {
		return modelMap.getTables(rkmOptions);
	}

    /**
     * Returns the HFM application's version.
     * 
     * @return the HFM version number.
     * @throws ODIHAppException Error getting the version number
     */
    public String getHFMVersion() throws ODIHAppException {
        try {
            return connection.getHFMVersion();
        }
        catch (HFMException hex) {
            throw new ODIHAppException(hex.getMessage(), hex);
        }
    }
	
	/**
	 * Create a statment that can be used to perform Extract and Loads.
	 *  
	 * @return HFM Application specific statement
	 * @throws ODIHAppException
	 */
	public ODIHFMAppStatement createStatement() throws ODIHAppException {
		try {
           // Each call creates a new HFM statement. ODIHFMAppReader closes the statement before it
           // closes this connection.
           return new ODIHFMAppStatement(connection.createStatement(), 
                connection, modelMap, tempDirectory, logger, fileBase);
		}
		catch(HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}
	}
	
	protected void finalize() throws Throwable {
		close();
	}
	
}
