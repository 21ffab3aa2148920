/*
 * Serves model reverse-engineering. It keeps the connection properties from the constructor map
 * and opens an ODIHFMAppConnection on connect. It hands table requests to that connection until
 * disconnect closes it and clears the field. The connection gets no logger or file base and a null
 * temp directory, so it uses java.io.tmpdir.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODITable;
import com.brinera.odi.connection.IHypAppConnection;

import java.util.Map;

/**
 * HFM Application connection handler.
 */
class ODIHFMAppReverser implements IHypAppConnection {

    private final ConnectionProperties connectionProps;
	private ODIHFMAppConnection connection;
    private String strTempDirectory = null;

	public ODIHFMAppReverser(final Map props) throws ODIHAppException {
		connectionProps = new ConnectionProperties(props);
	}

	/**
	 * Connect to HFM server.
	 * 
	 * @see com.brinera.odi.connection.IHypAppConnection#connect()
	 */
	public void connect() throws ODIHAppException {
		// Repeated connect calls reuse an open connection.
		if(connection == null)
			connection = new ODIHFMAppConnection(connectionProps, null, strTempDirectory, null);
	}

	/**
	 * Return Tables from HFM server.
	 * 
	 * @see com.brinera.odi.connection.IHypAppConnection#getTables(java.util.Map)
	 */
	public ODITable[] getTables(final Map rkmOptions) throws ODIHAppException {
		// Both getTables methods need connect first; before connect or after disconnect the null
		// field throws NullPointerException.
		return connection.getTables(rkmOptions);
	}

	/**
	 * Return Tables from HFM server.
	 * 
	 * @see com.brinera.odi.connection.IHypAppConnection#getTables()
	 */
	public ODITable[] getTables() throws ODIHAppException {
		return connection.getTables(null);
	}
		
	public void disconnect() throws ODIHAppException {
		if(connection != null)  {
			connection.close();
			connection = null;
		}
	}

}
