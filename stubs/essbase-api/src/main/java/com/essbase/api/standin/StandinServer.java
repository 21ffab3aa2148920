// Stand-in for the Essbase server behind the Essbase Java API (not the vendor's code). The server is
// the folder named by the system property essbase.standin.home:
//   server.properties          version=<server version>, one user.<name>=<password> per user
//   <application>/<database>/  the cube's files "outline" and "cells" (see StandinCube)
// Everything it answers is read from that folder.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapApplication;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.session.IEssSession;
import com.essbase.api.session.IEssbase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class StandinServer implements IEssbase, IEssSession, IEssOlapServer {
	public static final String HOME_PROPERTY = "essbase.standin.home";

	private final File home;

	private final Properties settings = new Properties();

	private boolean signedOn;

	private boolean connected;

	public StandinServer() throws EssException {
		String path = System.getProperty(HOME_PROPERTY);
		if (path == null)
			throw new EssException("The system property " + HOME_PROPERTY + " names no server folder.");
		home = new File(path);
		try {
			InputStream in = new FileInputStream(new File(home, "server.properties"));
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new EssException("Cannot read the server settings: " + e.getMessage());
		}
	}

	/**
	 * Only the user name and password are checked against server.properties; the flag, the extra
	 * name and the provider are ignored, whereas the Essbase API uses the provider to reach the
	 * server.
	 */
	public IEssSession signOn(String user, String password, boolean flag, String extra, String provider) throws EssException {
		String known = settings.getProperty("user." + user);
		if (known == null || !known.equals(password))
			throw new EssException("Sign-on refused for user " + user + ": wrong user name or password.");
		signedOn = true;
		return this;
	}

	public boolean isSignedOn() {
		return signedOn;
	}

	public void signOff() {
		signedOn = false;
		connected = false;
	}

	/**
	 * The server name is ignored and this one folder-backed server is returned, unlike the Essbase
	 * API, which reaches the named server.
	 */
	public IEssOlapServer getOlapServer(String serverName) throws EssException {
		if (!signedOn)
			throw new EssException("Not signed on.");
		return this;
	}

	public void connect() throws EssException {
		if (!signedOn)
			throw new EssException("Not signed on.");
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	public String getOlapServerVersion() throws EssException {
		checkConnected();
		return settings.getProperty("version");
	}

	public IEssOlapApplication getApplication(final String applicationName) throws EssException {
		checkConnected();
		final File folder = new File(home, applicationName);
		if (!folder.isDirectory())
			throw new EssException("There is no application " + applicationName + " on the server.");
		return new IEssOlapApplication() {
			public IEssCube getCube(String cubeName) throws EssException {
				File cubeFolder = new File(folder, cubeName);
				if (!cubeFolder.isDirectory())
					throw new EssException("There is no database " + cubeName + " in the application " + applicationName + ".");
				return new StandinCube(applicationName, cubeName, cubeFolder);
			}
		};
	}

	private void checkConnected() throws EssException {
		if (!connected)
			throw new EssException("Not connected to the server.");
	}
}
