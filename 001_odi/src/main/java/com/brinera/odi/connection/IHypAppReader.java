/*
 * Declares an application reader's three steps, called in order: beginExtract takes the option
 * map, extract returns the statistics, then endExtract.
 */
package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;

import java.util.Map;

/**
 * Extracts from an application: beginExtract, extract, endExtract.
 */
public interface IHypAppReader {

	public void beginExtract(Map options) throws ODIHAppException;

	public ODIStatistics extract() throws ODIHAppException;

	public void endExtract() throws ODIHAppException;
}
