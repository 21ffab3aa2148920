// Stand-in for the Essbase Java API (not the vendor's code): an analytic server.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

public interface IEssOlapServer {

	void connect() throws EssException;

	boolean isConnected() throws EssException;

	void disconnect() throws EssException;

	String getOlapServerVersion() throws EssException;

	/** An application folder of the server; EssException when there is none of that name. */
	IEssOlapApplication getApplication(String applicationName) throws EssException;
}
