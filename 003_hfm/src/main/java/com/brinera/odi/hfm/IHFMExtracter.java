package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Interface for extracting from HFM.
 */
interface IHFMExtracter {
    
    /**
     * Prefix and suffix for HFM log file names. Fields in an interface are implicitly public,
     * static and final.
     */
    static final String FILE_PREFIX_HFMLOG="~ODIHFM";
    static final String FILE_SUFFIX_HFMLOG=".log";
    
    /**
     * Executes extract.
     * 
     * @param tableInfo target table into which data would be extracted
     * @param extractOptions IKM specific extraction options
     * @return Extract Statistics
     * @throws ODIHAppException Error occured during extraction
     */
    ODIStatistics execute(ODIExtractTableInfo tableInfo, Map extractOptions)
        throws ODIHAppException;

    /**
     * Parallel arrays, so columns[i] maps to dimensions[i]. The constructor is private, so
     * instances come only from createOrderedColDimSet.
     */
    final static class OrderedColDimSet {
    
        private String[] columns;
        private String[] dimensions;
    
        private OrderedColDimSet() {}
        
        public String[] getColumns() {
            return columns;
        }
        
        public String[] getDimensions() {
            return dimensions;
        }
        
        /**
         * Build lists for both column names and dimension names while 
         * omitting null entries.
         * 
         * @param colDimMap Map<String,String>
         * @return OrderedColDimSet object
         * @throws ODIHAppException
         */
        public static OrderedColDimSet createOrderedColDimSet(final Map colDimMap) 
            throws ODIHAppException {
            
            List dimList = new ArrayList();
            List colList = new ArrayList();
            
            // Order follows the map's key iteration order. Both lists are filled in the same pass
            // so their indexes stay aligned.
            Iterator iter = colDimMap.keySet().iterator();
            
            while (iter.hasNext()) {
                String columnName = (String)iter.next();
                if (columnName != null) {
                    String dimName = (String)colDimMap.get(columnName);
                    // A pair is dropped when the column or its dimension is null. For example,
                    // {A=Entity, B=null} gives columns [A] and dimensions [Entity]. An empty map
                    // gives two empty arrays.
                    if (dimName != null) {
                        colList.add(columnName);
                        dimList.add(dimName);
                    }
                }
            }
            
            OrderedColDimSet colDimSet = new OrderedColDimSet();
            
            colDimSet.dimensions = (String[]) dimList.toArray(new String[dimList.size()]);
            colDimSet.columns = (String[]) colList.toArray(new String[colList.size()]);
            
            return colDimSet;
        }    
    
    }
    
}
