package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.ODIHFMLogger;
import com.brinera.odi.hfm.i18n.Messages;
import com.brinera.odi.hfm.wrapper.util.IResultSet;

import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

/*
   DESCRIPTION
    User interface for performing data extracts and data loads against an HFM Application.
 */
public class HFMStatement {

    private final HFMStatementContext context;
    /**
     * Once set, every execute method throws and close returns at once.
     */
    private boolean bClosed = false;

    /**
     * Only data extract record sets are recorded here, so close() closes those alone; load,
     * metadata load, member list and consolidate results are not tracked.
     */
    private Vector resultsets = new Vector();

    HFMStatement(HFMDriverJNI driver, int connectionHandle, String tempDirectory, ODIHFMLogger logger) {
        context = new HFMStatementContext(driver,connectionHandle,tempDirectory,logger);
    }


    /**
     * Returns the underlying statement context object
     *
     * @return a HFMStatementContext object
     */
    public HFMStatementContext getHFMStatementContext() {
        return context;
    }

    /**
     * Executes a data extract statement.
     *
     * @param hfmDataExtractOptions a HFMDataExtractOptions object
     * @param dimensions the dimensions to be retrieved in the extract
     *
     * @param sLogFile the name of the logfile
     *
     * @return a recordset of the extracted data
     * @throws HFMException if an exception occurs
     */
    public HFMDataExtractRecordSet executeDataExtract(HFMDataExtractOptions hfmDataExtractOptions,
                                                      String[] dimensions,
                                                      String sLogFile)
        throws HFMException {

        // Every execute method checks the closed flag first, so no driver work starts on a closed
        // statement.
        if (bClosed)
            throw new HFMException(Messages.getMessage("ERROR_WRAPPER_CLOSED_STATEMENT"));


        // A new extracter is made per call; all of them share this statement's context.
        HFMDataExtracter dataExtracter = new HFMDataExtracter(context);
        HFMDataExtractRecordSet recordSet = dataExtracter.executeDataExtract(hfmDataExtractOptions,dimensions,sLogFile);

        // The record set is registered so that closing the statement also closes it.
        resultsets.add(recordSet);

        return recordSet;
    }


    /**
     * Executes a data load statement.
     *
     * @param rs an IResultSet object
     * @param columnNames an array of column names
     * @param hfmDataLoadOptions a HFMDataLoadOptions object
     * @param sLogFile the name of the logfile
     *
     * @return a HFMLoadExtractStatistics which contains statistics about the data load
     * @throws HFMException if an exception occurs during the Data Load process
     */
    public HFMLoadExtractStatistics executeDataLoad(IResultSet rs,
                                                    String[] columnNames,
                                                    HFMDataLoadOptions hfmDataLoadOptions,
                                                    String sLogFile)
        throws HFMException {

        if (bClosed)
            throw new HFMException(Messages.getMessage("ERROR_WRAPPER_CLOSED_STATEMENT"));

        HFMDataLoader dataloadHandler = new HFMDataLoader(context);
        return dataloadHandler.executeDataLoad(rs, columnNames, hfmDataLoadOptions, sLogFile);

    }

    /**
     * Executes a metadata load statement.
     *
     * @param iDimensionToLoad the dimension to load
     * @param sLoadDimension the member belonging to the dimension to load
     * @param rs the Resultset to retrieve the metadata
     * @param columnNames the header columns names
     * @param hfmMetaDataLoadOptions the metadata load options
     * @param sLogFile the name of the logfile
     *
     * @return an HFMLoadExtractStatistics object
     * @throws HFMException if an exception occurs during the data load
     */
    public HFMLoadExtractStatistics executeMetaDataLoad(int iDimensionToLoad,
                                                        String sLoadDimension,
                                                        ResultSet rs,
                                                        String[] columnNames,
                                                        HFMMetaDataLoadOptions hfmMetaDataLoadOptions,
                                                        String sLogFile)
        throws HFMException {

       if (bClosed)
            throw new HFMException(Messages.getMessage("ERROR_WRAPPER_CLOSED_STATEMENT"));

       HFMMetaDataLoader loader = new HFMMetaDataLoader(context);
       return loader.executeMetaDataLoad(iDimensionToLoad,sLoadDimension,rs,columnNames,hfmMetaDataLoadOptions,sLogFile,context);

    }

    /**
     * Executes a list member extract.
     *
     * @param dimensionName the name of the dimension from where to retrieve the members
     * @param memberListName the name of the member list
     * @param topMember the top member of the retrieved members
     * @return a list of member names
     * @throws HFMException if an exception occurs during retrieving the members
     */
    public String[] executeListMemberExtract(String dimensionName,
                                             String memberListName,
                                             String topMember)
        throws HFMException {

       if (bClosed)
            throw new HFMException(Messages.getMessage("ERROR_WRAPPER_CLOSED_STATEMENT"));

       HFMDataExtracter dataExtracter = new HFMDataExtracter(context);
       return dataExtracter.executeMemberListExtract(dimensionName,memberListName,topMember);
    }


    /**
     * Executes a consolidation and translation of data.
     *
     * @param hfmConsolidateOptions the specified consolidation options
     * @throws HFMException if an exception occurs
     */
    public void executeConsolidate(HFMConsolidateOptions hfmConsolidateOptions)
            throws HFMException {

        if (bClosed)
            throw new HFMException(Messages.getMessage("ERROR_WRAPPER_CLOSED_STATEMENT"));

        // Consolidation calls the driver directly with the connection handle and leaves nothing to
        // track for close().
        context.getDriver().executeConsolidate(context.getConnectionHandle(),hfmConsolidateOptions);

    }

    /**
     * Cancelling the current operation is not supported; this method does nothing.
     * @throws HFMException if an exception occurs
     */
    public void cancel() throws HFMException {

    }

    /**
     * Close the statement and any underlying context.
     * @throws HFMException if an exception occurs
     */
    public void close() throws HFMException {
        // Repeated calls do nothing, which lets both an explicit close and finalize run.
        if(bClosed) return;

        Enumeration resultsetElements =  resultsets.elements();
        while (resultsetElements.hasMoreElements()) {
            // Null entries are skipped because Vector accepts nulls.
            HFMDataExtractRecordSet resultset = (HFMDataExtractRecordSet)resultsetElements.nextElement();
            if(resultset != null) {
                resultset.close();
            }

        }
        // The list is cleared so the statement no longer holds the closed record sets.
        resultsets.clear();

        // The flag is set only after every record set has closed. If one close throws, bClosed
        // stays false and the list is not cleared, so a later close starts over from the first
        // record set.
        bClosed = true;
    }

    /**
     * Ensures that the statement is closed before it becomes eligible for garbage collection.
     *
     * @throws Throwable if a exception occurs during the garbage collection
     */
    protected  void finalize () throws Throwable {

        // This relies on close returning at once when already closed, so finalization after an
        // explicit close does no further work.
        close();

    }

}
