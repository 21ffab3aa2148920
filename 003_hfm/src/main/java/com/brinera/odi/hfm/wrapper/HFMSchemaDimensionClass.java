/*
 * Describes one dimension class of the schema: a name, a description, the names of its properties
 * and its member classes. The object never changes after construction; the constructor copies both
 * arrays and the getters hand out fresh copies, so editing a passed or returned array leaves this
 * object untouched. clone builds a new instance through the same constructor, and toString emits
 * an XML-like block containing each member class's own block.
 */
package com.brinera.odi.hfm.wrapper;

/**
 * <p>
 * Title: HFMSchemaDimensionClass.java
 * </p>
 * <p>
 * Description: HFMSchemaDimensionClass provides the Dimension class for the dimension name set
 * </p>
 */
final class HFMSchemaDimensionClass implements Cloneable
{

    private final String strName;

    private final String strDescription;

    private final String[] properties;

    private final HFMSchemaMemberClass[] memberClasses;

    public HFMSchemaDimensionClass(String name, String description,
            String[] properties, HFMSchemaMemberClass[] memberClasses)
    {
        this.strName = name;
        this.strDescription = description;
        // Null arrays stay null rather than becoming empty, so the getters and toString check for
        // null before use.
        if (properties != null)
        {
            this.properties = properties.clone();
        }
        else
        {
            this.properties = null;
        }
        if (memberClasses != null)
        {
            // Only the array is copied; the HFMSchemaMemberClass objects themselves are shared
            // with the caller.
            this.memberClasses = memberClasses.clone();
        }
        else
        {
            this.memberClasses = null;
        }

    }

    public String getName()
    {
        return this.strName;
    }

    public String getDescription()
    {
        return this.strDescription;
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

    public HFMSchemaMemberClass[] getMemberClasses()
    {
        if (this.memberClasses != null)
        {
            return this.memberClasses.clone();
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
        // Passing the current arrays to the constructor makes it copy them again, so the clone and
        // this object share no arrays, only the element objects.
        return new HFMSchemaDimensionClass(this.strName, this.strDescription,
                this.properties, this.memberClasses);
    }
    
    /**
     * return string representation of the dimension class
     * @return String
     */
    public String toString()
    {
        String lineEnd = "\r\n";
        StringBuffer sb = new StringBuffer();
        sb.append("<DimensionClass>" + lineEnd);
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

        sb.append("    <MemberClasses>" + lineEnd);
        if (this.memberClasses != null)
        {
            for (int i = 0; i < memberClasses.length; i++)
            {
                sb.append(memberClasses[i].toString());
            }
        }
        sb.append("    </MemberClasses>" + lineEnd);

        sb.append("</DimensionClass>" + lineEnd);
        return sb.toString();
    }
}
