package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODITable;

import java.util.Map;

/**
 * A connection to an application whose tables the host reverse-engineers.
 */
public interface IHypAppConnection {

	public void connect() throws ODIHAppException;

	public void disconnect() throws ODIHAppException;

	public ODITable[] getTables() throws ODIHAppException;

	public ODITable[] getTables(Map rkmOptions) throws ODIHAppException;
}
