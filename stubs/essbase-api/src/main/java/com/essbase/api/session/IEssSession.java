// Stand-in for the Essbase Java API (not the vendor's code): what signOn returns.
package com.essbase.api.session;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapServer;

public interface IEssSession {

	/** The server addressed as "host:port"; the stand-in has one server, whatever the name. */
	IEssOlapServer getOlapServer(String serverName) throws EssException;
}
