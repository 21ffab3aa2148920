package com.brinera.odi.essbase.wrapper;

import com.brinera.odi.essbase.ODIEssbaseException;

import java.sql.ResultSetMetaData;
import java.util.Iterator;

/***
 * Base of the iterators over the records of a query on an Essbase
 * application. The caller hands in the source columns, the application and
 * the query file through initialize.
 */
public abstract class EssbaseDataIterator implements Iterator {
	protected ResultSetMetaData srcMetaData;

	protected EssbaseApplication essApplication;

	protected String queryFile;

	public void initialize(ResultSetMetaData srcMetaData, EssbaseApplication essApplication, String queryFile) throws ODIEssbaseException {
		this.srcMetaData = srcMetaData;
		this.essApplication = essApplication;
		this.queryFile = queryFile;
		init();
	}

	public abstract void init() throws ODIEssbaseException;
}
