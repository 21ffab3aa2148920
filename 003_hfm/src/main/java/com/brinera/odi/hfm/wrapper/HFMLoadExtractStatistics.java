package com.brinera.odi.hfm.wrapper;

/**
 * Holds the information for load and extract statistics. Number of
 * recored
 * succeeded and failed.
 */
public class HFMLoadExtractStatistics
{

    /**
     * Both counts are final and fixed at construction, so an instance is a snapshot that never
     * changes after it is handed out.
     */
    private final long successRecordsCount;

    private final long errorRecordsCount;

    /**
     * CTOR.
     * 
     * @param successRecordsCount
     *            long the number of records succeeded
     * @param errorRecordsCount
     *            long the number of records failed
     */
    public HFMLoadExtractStatistics(long successRecordsCount,
            long errorRecordsCount)
    {
        this.successRecordsCount = successRecordsCount;
        this.errorRecordsCount = errorRecordsCount;

    }

    /**
     * successRecordsCount getter.
     * 
     * @return long successRecordsCount
     */
    public long getSuccessRecordsCount()
    {
        return successRecordsCount;
    }

    /**
     * errorRecordsCount getter.
     * 
     * @return long errorRecordsCount
     */
    public long getErrorRecordsCount()
    {
        return errorRecordsCount;
    }
}
