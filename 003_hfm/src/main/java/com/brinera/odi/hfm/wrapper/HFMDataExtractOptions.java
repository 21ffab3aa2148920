/*
 * Immutable set of filters for one data extract. It holds a start and end period, strings for
 * scenarios, years, parent entities and accounts, a view code, and two switches: one for
 * extracting descriptions and one for appending to the log file. Every value is stored exactly as
 * passed, with no checks.
 */
package com.brinera.odi.hfm.wrapper;

public final class HFMDataExtractOptions {

    // view
    public static final short VIEW_PERIODIC = 0;
    /**
     * View codes, stored in sView and returned by getView(): 0 periodic, 1 year-to-date, 2
     * scenario.
     */
    public static final short VIEW_YTD = 1;
    public static final short VIEW_SCENARIO = 2;
        
    /**
     * The constructor checks neither the order of the two periods nor their range, so an end
     * period before the start is kept as given.
     */
    private final int nStartPeriod;
    private final int nEndPeriod;
    private final String strScenarios;
    private final String strYears;
    private final short sView;
    private final String strParentEntities;
    private final String strAccounts;
    private final boolean bExtractDescriptionsEnabled;
    // log file append
    public final boolean bLogFileAppend;
    
    public HFMDataExtractOptions(int startPeriod, int endPeriod, String scenarios,
                                 String years, short view, String parentEntities,
                                 String accounts, boolean enableExtractDescriptions,
                                 boolean logFileAppend) {
        this.nStartPeriod = startPeriod;
        this.nEndPeriod = endPeriod;
        this.strScenarios = scenarios;
        this.strYears = years;
        this.sView = view;
        this.strParentEntities = parentEntities;
        this.strAccounts = accounts;
        this.bExtractDescriptionsEnabled = enableExtractDescriptions;
        this.bLogFileAppend = logFileAppend;
    }
    
    public int getStartPeriod() {
        return nStartPeriod;
    }

    public int getEndPeriod() {
        return nEndPeriod;
    }

    public String getScenarios() {
        return strScenarios;
    }

    public String getYears() {
        return strYears;
    }

    public short getView()
    {
        return this.sView;
    }

    public String getParentEntities()
    {
        return strParentEntities;
    }

    public String getAccounts() {
        return strAccounts;
    }

    public boolean getExtractDescriptionsEnabled()
    {
        return this.bExtractDescriptionsEnabled;
    }

    /**
     * The backing field is public as well as final, so callers can read it directly or through
     * this getter.
     */
    public boolean getLogFileAppend()
    {
        return this.bLogFileAppend;
    }

}
