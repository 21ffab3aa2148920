/*
 * Describes one member class: a name, a description and the names of its properties, fixed at
 * construction. The property array is copied on the way in and on every get, so no caller can
 * alter it afterwards. clone and toString work as in HFMSchemaDimensionClass, toString giving the
 * MemberClass block that the dimension class embeds.
 */
package com.brinera.odi.hfm.wrapper;

/**
 * <p>
 * Title: HFMSchemaMemberClass.java
 * </p>
 * <p>
 * Description: HFMSchemaMemberClass provides the Member class for the dimension member.
 * </p>
 */
final class HFMSchemaMemberClass implements Cloneable
{
    private final String strName;
    private final String strDescription;
    private final String[] properties;

    public HFMSchemaMemberClass(String name, String description,
            String[] properties)
    {
        this.strName = name;
        this.strDescription = description;
        // A null property list is kept as null, and toString then writes an empty Properties
        // element.
        if (properties != null)
        {
            this.properties = properties.clone();
        }
        else
        {
            this.properties = null;
        }
    }

    public String getName()
    {
        return strName;
    }

    public String getDescription()
    {
        return strDescription;
    }

    public String[] getProperties()
    {
        if (this.properties != null)
        {
            return this.properties.clone();
        }
        else
        {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        // The constructor copies the array again, so the clone owns a separate array; the strings
        // are shared.
        return new HFMSchemaMemberClass(strName, strDescription, properties);
    }
    
    /**
     * return String representation of HFMSchemaMemberClass
     * @return String 
     */
    public String toString()
    {
        String lineEnd = "\r\n";
        StringBuffer sb = new StringBuffer();
        sb.append("<MemberClass>" + lineEnd);
        sb.append("    <Name>" + getName() + "</Name>" + lineEnd);
        sb.append("    <Description>" + getDescription() + "</Description>" + lineEnd);
        sb.append("    <Properties>" + lineEnd);
        if (this.properties != null)
        {
            for (int i = 0; i < properties.length; i++)
            {
                sb.append("        <Property>" + properties[i] + "</Property>" + lineEnd);
            }
        }
        sb.append("    </Properties>" + lineEnd);
        sb.append("</MemberClass>" + lineEnd);
        return sb.toString();
    }
}
