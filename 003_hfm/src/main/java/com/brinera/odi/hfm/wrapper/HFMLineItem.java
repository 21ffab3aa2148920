package com.brinera.odi.hfm.wrapper;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds line-item values and descriptions for one period. HFMFlatFileReader creates instances
 * without setting either array, so the getters return null until a setter is called.
 */
class HFMLineItem
{
    private double[] lineItemValues;
    private double[] lineItemDesc;
    private boolean isTotalYTD;

    /**
     * @return the isTotalYTD
     */
    public boolean isTotalYTD()
    {
        return isTotalYTD;
    }

    /**
     * @param isTotalYTD the isTotalYTD to set
     */
    public void setTotalYTD(boolean isTotalYTD)
    {
        this.isTotalYTD = isTotalYTD;
    }

    /**
     * @return the lineItemDesc
     */
    public double[] getLineItemDesc()
    {
        return lineItemDesc;
    }

    /**
     * @param lineItemDesc the lineItemDesc to set
     */
    public void setLineItemDesc(double[] lineItemDesc)
    {
        this.lineItemDesc = lineItemDesc;
    }

    /**
     * @return the lineItemValues
     */
    public double[] getLineItemValues()
    {
        return lineItemValues;
    }

    /**
     * @param lineItemValues the lineItemValues to set
     */
    public void setLineItemValues(double[] lineItemValues)
    {
        this.lineItemValues = lineItemValues;
    }

    public HFMLineItem read(InputStream in)
    {
        return null;
    }

    public void write(HFMLineItem lineItem, OutputStream out)
    {

    }
}
