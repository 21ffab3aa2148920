/*
 * Stands in for the HFM server behind the native driver library "HFMDriver": the entry points the
 * C shim (src/main/c/HFMDriver.c) calls, one per native method of HFMDriverJNI.
 */
package com.brinera.odi.hfm.standin;

import com.brinera.odi.hfm.wrapper.HFMConsolidateOptions;
import com.brinera.odi.hfm.wrapper.HFMDataExtractOptions;
import com.brinera.odi.hfm.wrapper.HFMDataLoadOptions;
import com.brinera.odi.hfm.wrapper.HFMException;
import com.brinera.odi.hfm.wrapper.HFMMetaDataLoadOptions;

import java.util.List;

/**
 * Each method has the name and parameter list of the native method of
 * com.brinera.odi.hfm.wrapper.HFMDriverJNI it serves and hands the work to the class of its area:
 * ServerFolder (clusters, users, connections), AppFolder (application settings and storage),
 * DataLoad, DataExtract, MemberListExtract, Consolidation and MetadataLoad. The server's folder is
 * the system property hfm.standin.home.
 */
public final class HFMDriverStandIn {

	private HFMDriverStandIn() {
	}

	public static String[] getClusterList() throws HFMException {
		return ServerFolder.clusters();
	}

	public static String[] getApplicationList(String clusterName) throws HFMException {
		return ServerFolder.applications(clusterName);
	}

	/**
	 * False for an unknown user or a wrong password; an unknown cluster throws.
	 */
	public static boolean isConnectable(String server, String username, String password)
			throws HFMException {
		return ServerFolder.isUser(ServerFolder.cluster(server), username, password);
	}

	public static int getConnection(String server, String application, String username,
			String password) throws HFMException {
		return ServerFolder.connect(server, application, username, password);
	}

	public static void closeConnection(int connectionHandle) throws HFMException {
		ServerFolder.close(connectionHandle);
	}

	public static void executeDataExtract(int connectionHandle, String dataFileName,
			String logFileName, HFMDataExtractOptions options) throws HFMException {
		new DataExtract(ServerFolder.application(connectionHandle), options).run(dataFileName,
				logFileName);
	}

	public static void executeDataLoad(int connectionHandle, String dataFileName,
			String logFileName, HFMDataLoadOptions options) throws HFMException {
		new DataLoad(ServerFolder.application(connectionHandle), options).run(dataFileName,
				logFileName);
	}

	public static void executeMetaDataLoad(int connectionHandle, String metaDataFileName,
			String logFileName, HFMMetaDataLoadOptions options) throws HFMException {
		new MetadataLoad(ServerFolder.application(connectionHandle), options).run(metaDataFileName,
				logFileName);
	}

	/**
	 * HFMDataExtracter passes the dimension, the member list and the top member in the three
	 * string slots, which the native declaration names outputFileName, logFileName and
	 * dimensionName.
	 */
	public static String[] executeListMemberExtract(int connectionHandle, String outputFileName,
			String logFileName, String dimensionName) throws HFMException {
		return MemberListExtract.run(ServerFolder.application(connectionHandle), outputFileName,
				logFileName, dimensionName);
	}

	public static void executeConsolidate(int connectionHandle,
			HFMConsolidateOptions consolidateOptions) throws HFMException {
		new Consolidation(ServerFolder.application(connectionHandle), consolidateOptions).run();
	}

	public static String getSchemaVersion(int connectionHandle) throws HFMException {
		return ServerFolder.application(connectionHandle).getSchemaVersion();
	}

	public static String getHFMVersion(int connectionHandle) throws HFMException {
		return ServerFolder.application(connectionHandle).getVersion();
	}

	public static String getHFMVersionUser(int connectionHandle) throws HFMException {
		return ServerFolder.application(connectionHandle).getVersion();
	}

	public static String[] getLanguages(int connectionHandle) throws HFMException {
		return ServerFolder.application(connectionHandle).getLanguages();
	}

	public static String[] getDimensionNameList(int connectionHandle) throws HFMException {
		return ServerFolder.application(connectionHandle).getDimensionNames();
	}

	/**
	 * The names after the first eight.
	 */
	public static String[] getCustomDimensionNameList(int connectionHandle) throws HFMException {
		return ServerFolder.application(connectionHandle).getCustomDimensionNames();
	}

	/**
	 * The base Period members; an unknown scenario throws.
	 */
	public static String[] getPeriodLabels(int connectionHandle, String scenarioMember)
			throws HFMException {
		AppFolder app = ServerFolder.application(connectionHandle);
		app.scenario(scenarioMember);
		return app.getPeriodLabels();
	}

	public static String[] getScenarioMembers(int connectionHandle) throws HFMException {
		List<String> members = ServerFolder.application(connectionHandle)
				.dimension(AppFolder.SCENARIO).hierarchy(null);
		return members.toArray(new String[members.size()]);
	}
}
