package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;

import java.util.Map;

/**
 * Creates the connection, writer and reader of one application type; named in Mapping.properties.
 */
public interface IHypAppConnectionFactory {

	public IHypAppConnection getAppConnection(Map options) throws ODIHAppException;

	public IHypAppWriter getAppWriter(Map options) throws ODIHAppException;

	public IHypAppReader getAppReader(Map options) throws ODIHAppException;
}
