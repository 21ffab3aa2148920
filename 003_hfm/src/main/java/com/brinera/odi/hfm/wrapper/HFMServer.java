package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.i18n.Messages;

/*
   DESCRIPTION
    User interface for connections to an HFM Data Server.
 */

public class HFMServer {

    private final HFMDriverJNI hfmdriver;
    private final String tempDirectory;

    /**
     * Any exception from the driver lookup or the property read is wrapped in HFMException with a
     * localized message, so no server object exists if loading fails.
     */
    public HFMServer() throws HFMException {

        try {
             hfmdriver = HFMDriverJNI.getDriver();
             // The temp directory is read once here and passed unchanged to every connection this
             // server creates.
             tempDirectory = System.getProperty("java.io.tmpdir");
        } catch(Exception ex) {
            throw new HFMException(Messages.getMessage("ERROR_DRIVER_LOAD"), ex);
        }

    }

    /**
     * Returns the list of available HFM clusters.
     *
     * @return the list of available HFM clusters
     * @throws HFMException if an exception occurs
     */
    public String[] getClusterList()
        throws HFMException {
        return hfmdriver.getClusterList();
    }

    /**
     * Returns the list of available HFM applications.
     *
     * @param strCluster the specified cluster name
     * @return the list of available HFM applications
     * @throws HFMException if an exception occurs
     */
    public String[] getApplicationList(String strCluster)
        throws HFMException {
        return hfmdriver.getApplicationList(strCluster);
    }

    /**
     * Returns the information over the specified connection.
     *
     * @param strCluster the specified cluster name
     * @param strUserName the name of the specified user
     * @param strPassword the password of the specified user
     *
     * @return true if a connection can be established with the given connection information,
     *         false if a connection cannot be established with the given connection information.
     * @throws HFMException if an exception occurs
     */
    public boolean isConnectable( String strCluster, String strUserName, String strPassword )
        throws HFMException {

        return hfmdriver.isConnectable(strCluster, strUserName, strPassword);
    }

    /**
     * Returns an HFMConnection object that contains a connection to the specified data source.
     *
     * @param strCluster the specified cluster name to connect to
     * @param strAppName the specified application name to connect to
     * @param strUserName the specified user name to connect to
     * @param strPassword the specified password to connect to
     * @return an HFMConnection object
     * @throws HFMException if an exception occurs
     */
    public HFMConnection getConnection( String strCluster, String strAppName, String strUserName, String strPassword )
        throws HFMException {

        // Every call creates a new connection object that shares this server's driver; nothing is
        // cached or reused here.
        return new HFMConnection(strCluster,strAppName,strUserName,strPassword,hfmdriver,tempDirectory);

    }

}
