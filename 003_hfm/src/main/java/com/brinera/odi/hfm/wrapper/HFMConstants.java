package com.brinera.odi.hfm.wrapper;

/**
 * NUM_DIMENSIONS (12) equals NUM_NON_CUSTOM_DIMENSIONS (8) plus Custom1 to Custom4.
 */
public final class HFMConstants {

    // Default number of dimensions in an HFM application.
    public static final int NUM_DIMENSIONS = 12;

    public static final int NUM_OF_PORTS = 14;

    // Number of non-custom dimensions; Value, ICP, Account, Entity, 
    // Scenario, Period, Year and View
    public static final int NUM_NON_CUSTOM_DIMENSIONS = 8;

    // System dimension names
    public static final String SCENARIO_DIM_NAME = "Scenario";
    public static final String YEAR_DIM_NAME = "Year";
    public static final String PERIOD_DIM_NAME = "Period";
    public static final String ENTITY_DIM_NAME = "Entity";
    public static final String ACCOUNT_DIM_NAME = "Account";
    public static final String VIEW_DIM_NAME = "View";
    public static final String VALUE_DIM_NAME = "Value";
    public static final String ICP_DIM_NAME = "ICP";
    /**
     * These four names, in this order, are what ODIHFMUtil.isCustom1To4 checks for.
     */
    public static final String CUSTOM1_DIM_NAME = "Custom1";
    public static final String CUSTOM2_DIM_NAME = "Custom2";
    public static final String CUSTOM3_DIM_NAME = "Custom3";
    public static final String CUSTOM4_DIM_NAME = "Custom4";

    // Dimension members for data extract operation
    public static final String DATA_VALUE_NAME = "DataValue";
    /**
     * mapArray keeps DataValue and Description even when they are unmapped, comparing without
     * regard to case.
     */
    public static final String DATA_DESC_NAME = "Description";

    // Dimension property names
    public static final String CURRENCY_DIM_NAME = "Currency";

    // Temporary file prefix for temporary extract files
    public static final String TEMPFILE_PREFIX = "~ODI";

    // Temporary file extent
    public static final String TEMPFILE_SUFFIX = ".tmp";
    
    // Data file extent
    public static final String DATAFILE_SUFFIX = ".dat";
    

    // Property Data Field Types
    public static final short PROPERTY_DATATYPE_STRING = 0;
    /**
     * Property type codes run from 0 to 3.
     */
    public static final short PROPERTY_DATATYPE_FLOAT= 1;
    public static final short PROPERTY_DATATYPE_INTEGER= 2;
    public static final short PROPERTY_DATATYPE_BOOLEAN= 3;

}
