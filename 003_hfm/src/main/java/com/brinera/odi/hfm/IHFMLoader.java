package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;

import java.sql.ResultSet;
import java.util.Map;

/**
 * Interface for loading data into HFM.
 */
interface IHFMLoader {
    
    /**
     * Executes load.
     * 
     * @param srcResultSet source for data
     * @param strTableName HFM table into which data would be loaded
     * @param jobOptions IKM specific loading options
     */
    ODIStatistics execute(final ResultSet srcResultSet, final String strTableName, final Map jobOptions)
        throws ODIHAppException;
}
