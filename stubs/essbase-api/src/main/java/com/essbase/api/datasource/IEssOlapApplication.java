// Stand-in for the Essbase Java API (not the vendor's code): an application on the server.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

public interface IEssOlapApplication {

	/** A database of the application; EssException when there is none of that name. */
	IEssCube getCube(String cubeName) throws EssException;
}
