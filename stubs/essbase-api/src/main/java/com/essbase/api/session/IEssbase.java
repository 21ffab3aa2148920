// Stand-in for the Essbase Java API (not the vendor's code): the entry point a program signs on
// through. The stand-in's server is the folder named by the system property essbase.standin.home.
package com.essbase.api.session;

import com.essbase.api.base.EssException;
import com.essbase.api.standin.StandinServer;

public interface IEssbase {

	/**
	 * Checks user and password against the server's users and returns the signed-on session. The
	 * third and fourth arguments and the provider are accepted and not used by the stand-in.
	 */
	IEssSession signOn(String user, String password, boolean flag, String extra, String provider) throws EssException;

	boolean isSignedOn() throws EssException;

	void signOff() throws EssException;

	class Home {
		/** The version asked for is not checked by the stand-in. */
		public static IEssbase create(String version) throws EssException {
			return new StandinServer();
		}
	}
}
