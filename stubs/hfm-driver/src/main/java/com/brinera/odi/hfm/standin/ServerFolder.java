/*
 * Stands in for the HFM server behind the native driver library "HFMDriver": its clusters, users,
 * applications and open connections.
 */
package com.brinera.odi.hfm.standin;

import com.brinera.odi.hfm.wrapper.HFMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The server's folder is given by the system property {@value #HOME_PROPERTY}. Each sub-folder
 * holding a {@code users.properties} (user=password a line) is a cluster; each sub-folder of a
 * cluster holding an {@code app.properties} is an application (see {@link AppFolder}). Cluster,
 * application and user names are matched without regard to case, passwords exactly.
 * Connections live as long as this process: a handle names a cluster, an application and a user.
 */
final class ServerFolder {

	static final String HOME_PROPERTY = "hfm.standin.home";

	private static final Map<Integer, File> connections = new HashMap<Integer, File>();
	private static int nextHandle = 1;

	private ServerFolder() {
	}

	static File home() throws HFMException {
		String home = System.getProperty(HOME_PROPERTY);
		if (home == null || home.length() == 0) {
			throw new HFMException("The system property " + HOME_PROPERTY + " is not set");
		}
		File dir = new File(home);
		if (!dir.isDirectory()) {
			throw new HFMException(HOME_PROPERTY + " names no folder: " + home);
		}
		return dir;
	}

	static String[] clusters() throws HFMException {
		return folders(home(), "users.properties");
	}

	static File cluster(String clusterName) throws HFMException {
		File dir = find(home(), clusterName, "users.properties");
		if (dir == null) {
			throw new HFMException("Unknown cluster '" + clusterName + "'");
		}
		return dir;
	}

	static String[] applications(String clusterName) throws HFMException {
		return folders(cluster(clusterName), "app.properties");
	}

	/**
	 * True when the user exists in the cluster with that password.
	 */
	static boolean isUser(File clusterDir, String userName, String password) throws HFMException {
		Properties users = new Properties();
		File file = new File(clusterDir, "users.properties");
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			users.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException ex) {
			throw new HFMException("Cannot read " + file + ": " + ex.getMessage(), ex);
		} finally {
			AppFolder.close(in);
		}
		for (Iterator<Object> it = users.keySet().iterator(); it.hasNext();) {
			String user = (String) it.next();
			if (user.equalsIgnoreCase(userName)) {
				return users.getProperty(user).equals(password);
			}
		}
		return false;
	}

	static synchronized int connect(String clusterName, String applicationName, String userName,
			String password) throws HFMException {
		File clusterDir = cluster(clusterName);
		if (!isUser(clusterDir, userName, password)) {
			throw new HFMException("Logon failed for user '" + userName + "' on cluster '"
					+ clusterName + "': unknown user or wrong password");
		}
		File appDir = find(clusterDir, applicationName, "app.properties");
		if (appDir == null) {
			throw new HFMException("Unknown application '" + applicationName + "' on cluster '"
					+ clusterName + "'");
		}
		int handle = nextHandle++;
		connections.put(Integer.valueOf(handle), appDir);
		return handle;
	}

	static synchronized void close(int handle) throws HFMException {
		if (connections.remove(Integer.valueOf(handle)) == null) {
			throw new HFMException("Invalid connection handle " + handle);
		}
	}

	/**
	 * The application of an open connection, read afresh from its folder.
	 */
	static AppFolder application(int handle) throws HFMException {
		File appDir;
		synchronized (ServerFolder.class) {
			appDir = connections.get(Integer.valueOf(handle));
		}
		if (appDir == null) {
			throw new HFMException("Invalid connection handle " + handle);
		}
		return new AppFolder(appDir);
	}

	private static String[] folders(File parent, String marker) {
		List<String> names = new ArrayList<String>();
		File[] children = parent.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (new File(children[i], marker).isFile()) {
				names.add(children[i].getName());
			}
		}
		String[] result = names.toArray(new String[names.size()]);
		Arrays.sort(result);
		return result;
	}

	private static File find(File parent, String name, String marker) {
		String[] names = folders(parent, marker);
		for (int i = 0; name != null && i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name.trim())) {
				return new File(parent, names[i]);
			}
		}
		return null;
	}
}
