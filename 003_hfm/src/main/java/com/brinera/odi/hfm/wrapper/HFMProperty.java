package com.brinera.odi.hfm.wrapper;

/**
 * <p>
 * Title: HFMProperty.java
 * </p>
 * <p>
 * Description: HFMProperty provides the property information for the dimension members
 * </p>
 */
public final class HFMProperty
{
    /**
     * All fields are final, so a property cannot change after construction. The constructors are
     * package-private, so instances are created only within this package.
     */
    private final String strName;

    private final String strEditorLabel;

    private final short sDataType;

    private final Object defaultValue;

    /**
     * Constructor with the defaultValue
     * 
     * @param name
     *            String HFM Property Name
     * @param editorLabel
     *            String Editor label ex: ShortDescription is the editor label for Labels
     * @param dataType
     *            short HFM Property Data Type
     * @param defaultValue
     *            Object HFM Property default value
     */
    HFMProperty(String name, String editorLabel, short dataType,
            Object defaultValue)
    {
        this.strName = name;
        this.strEditorLabel = editorLabel;
        this.sDataType = dataType;
        this.defaultValue = defaultValue;
    }

    /**
     * Constructor without the defaultValue and editor label
     * 
     * @param name
     *            String HFM Property Name
     * @param dataType
     *            short HFM Property Data Type
     */
    HFMProperty(String name, short dataType)
    {
        // This leaves the editor label and default value null, so isDefaultValueDefined returns
        // false for properties built this way.
        this(name, null, dataType, null);
    }

    /**
     * Property Name Getter
     * 
     * @return String name
     */
    public String getName()
    {
        return strName;
    }

    /**
     * Property editor label getter
     * 
     * @return String editor label
     */
    public String getEditorLabel()
    {
        return strEditorLabel;
    }

    /**
     * Property data type getter
     * 
     * @return short data type
     */
    public short getDataType()
    {
        return sDataType;
    }

    /**
     * Property default value getter
     * 
     * @return Object default value
     */
    public Object getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * Is default value is defined for this property
     * 
     * @return boolean true if defined
     */
    public boolean isDefaultValueDefined()
    {
        // A null default means none is defined, so a property cannot hold null as an actual
        // default value.
        return (defaultValue != null);
    }
}
