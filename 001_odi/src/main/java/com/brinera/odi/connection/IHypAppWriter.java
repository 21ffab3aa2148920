package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;

import java.sql.ResultSet;
import java.util.Map;

/**
 * Loads the rows of a result set into an application: beginLoad, loadData, endLoad.
 */
public interface IHypAppWriter {

	public void beginLoad(Map options) throws ODIHAppException;

	public ODIStatistics loadData(ResultSet results) throws ODIHAppException;

	public void endLoad() throws ODIHAppException;
}
