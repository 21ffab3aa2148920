/*
 * Gives access to the native HFMDriver library through one shared instance whose native methods do
 * the cluster, connection, load, extract, consolidation and metadata work. getDriver must be
 * called first so the library is loaded before any native method runs. getConnection returns an
 * int handle that the per-application methods take and closeConnection releases; failures surface
 * as HFMException.
 */
package com.brinera.odi.hfm.wrapper;

public class HFMDriverJNI {
	private static boolean m_bLibraryLoaded = false;

	private static final HFMDriverJNI m_driver = new HFMDriverJNI();

	public static HFMDriverJNI getDriver() throws HFMException {
		// The flag is set only after a successful load, so a failed load is tried again on the
		// next call.
		if (!m_bLibraryLoaded) {
			try {
				System.loadLibrary("HFMDriver");
			} catch (Error e) {
				e.printStackTrace();
				throw new HFMException(e.getLocalizedMessage());
			}
			m_bLibraryLoaded = true;
		}

		return m_driver;
	}

	public native String[] getClusterList() throws HFMException;

	public native String[] getApplicationList(String clusterName)
			throws HFMException;

	public native boolean isConnectable(String server, String username,
			String password) throws HFMException;

	public native int getConnection(String server, String application,
			String username, String password) throws HFMException;

	public native void closeConnection(int connectionHandle)
			throws HFMException;

	public native void executeDataExtract(int connectionHandle,
			String dataFileName, String logFileName,
			HFMDataExtractOptions options) throws HFMException;

	public native void executeDataLoad(int connectionHandle,
			String dataFileName, String logFileName,
			HFMDataLoadOptions options) throws HFMException;

	public native void executeMetaDataLoad(int connectionHandle,
			String metaDataFileName, String logFileName,
			HFMMetaDataLoadOptions options) throws HFMException;

	public native String[] executeListMemberExtract(int connectionHandle,
			String outputFileName, String logFileName, String dimensionName)
			throws HFMException;

	public native void executeConsolidate(int connectionHandle,
			HFMConsolidateOptions consolidateOptions) throws HFMException;

	public native String getSchemaVersion(int connectionHandle)
			throws HFMException;

	public native String getHFMVersion(int connectionHandle)
			throws HFMException;

	public native String getHFMVersionUser(int connectionHandle)
			throws HFMException;

	public native String[] getLanguages(int connectionHandle)
			throws HFMException;

	public native String[] getDimensionNameList(int connectionHandle)
			throws HFMException;

	public native String[] getCustomDimensionNameList(int connectionHandle)
			throws HFMException;

	public native String[] getPeriodLabels(int connectionHandle,
			String scenarioMember) throws HFMException;

	public native String[] getScenarioMembers(int connectionHandle)
			throws HFMException;
}
