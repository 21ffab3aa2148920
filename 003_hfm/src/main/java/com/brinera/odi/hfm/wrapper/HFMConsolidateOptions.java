/*
 * Immutable holder for the parameters of one consolidation: scenario, year, period number, parent
 * entity and a type code. The constructor stores its arguments without any checks.
 */
package com.brinera.odi.hfm.wrapper;

public final class HFMConsolidateOptions {

        // Consolidation type
    public static final short CONSOLIDATE_ALL                       = 0;
    /**
     * Type codes 0 to 4, stored in sConsolidationType and returned by getConsolidationType().
     */
    public static final short CONSOLIDATE_ALLWITHDATA               = 1;
    public static final short CONSOLIDATE_ENTITYONLY                = 2;
    public static final short CONSOLIDATE_CALCULATECONTRIBUTION     = 3;
    public static final short CONSOLIDATE_FORCECALCULATECONTRIBUTION = 4;
    
    private final String strScenario;
    private final String strYear;
    private final int nPeriod;
    private final String strParentEntity;
    /**
     * Holds whatever short is passed in; nothing limits it to the five codes above.
     */
    private final short sConsolidationType;
    
    public HFMConsolidateOptions(String scenario, String year, int period, String parentEntity, short consolidationType) {
        this.strScenario = scenario;
        this.strYear = year;
        this.nPeriod = period;
        this.strParentEntity = parentEntity;
        this.sConsolidationType = consolidationType;
    }
    
    public String getScenario() {
        return strScenario;
}

    public String getYear() {
        return strYear;
    }

    public int getPeriod() {
        return nPeriod;
    }

    public String getParentEntity() {
        return strParentEntity;
    }

    public short getConsolidationType(){
        return sConsolidationType;
    }
}
