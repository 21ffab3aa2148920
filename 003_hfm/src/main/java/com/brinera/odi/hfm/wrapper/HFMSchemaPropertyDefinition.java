package com.brinera.odi.hfm.wrapper;

/*
   DESCRIPTION
    Class which represents an HFMSchema's property definition
 */

final class HFMSchemaPropertyDefinition implements Cloneable {

    /**
     * These are the known dataType names. The parser stores dataType text exactly as read and does
     * not check it against them.
     */
    public static final String DATATYPE_NAME_STRING = "String";
    public static final String DATATYPE_NAME_BOOLEAN = "Boolean";
    public static final String DATATYPE_NAME_INTEGER = "Integer";
    public static final String DATATYPE_NAME_FLOAT = "Float";



    private final String strName;
    private final String strDescription;
    private final String strEditorLabel;
    private final String strDataType;

    private final String strDefaultValue;

    /**
     * Constructor.
     * @param name the property definition name
     * @param description the property definition description
     * @param editorLabel the property definition editor label
     * @param dataType the property definition data type
     * @param defaultValue the property definition default value
     */
    public HFMSchemaPropertyDefinition(String name,
                                       String description,
                                       String editorLabel,
                                       String dataType,
                                       String defaultValue) {
        strName = name;
        strDescription = description;

        strEditorLabel = editorLabel;
        strDataType = dataType;
        strDefaultValue = defaultValue;

    }

    public String getName() {
        return strName;
    }

    public String getDescription() {
        return strDescription;
    }

    public String getEditorLabel() {
        return strEditorLabel;
    }

    public String getDataType() {
        return strDataType;
    }

    public String getDefaultValue() {
        return strDefaultValue;
    }

    /**
     * Returned a cloned copy of this object
     * @return a cloned copy
     */
    public Object clone() {
        // The copy is built through the constructor instead of Object.clone. All fields are
        // immutable Strings, so sharing the references gives an independent copy.
        return new HFMSchemaPropertyDefinition(strName,
                                               strDescription,
                                               strEditorLabel,
                                               strDataType,
                                               strDefaultValue);

    }

    /**
     * Returns a string representation of this object. The Schema XML fragment will be returned.
     *
     * @return a string representation of this object
     */
    public String toString() {

        // Each line ends with CRLF and child elements are indented four spaces. dataType is not
        // part of the fragment.
        String lineEnd = "\r\n";
        String lineStart = "    ";

        StringBuffer sb = new StringBuffer();

        sb.append("<PropertyDefinition>" + lineEnd);
        sb.append(lineStart + "<Name>" + getName() + "</Name>" + lineEnd);
        sb.append(lineStart + "<Description>" + getDescription() + "</Description>" + lineEnd);
        sb.append(lineStart + "<EditorLabel>"  + getEditorLabel() + "</EditorLabel>" + lineEnd);

        // Only DefaultValue is left out when null. Name, Description and EditorLabel are always
        // written, and a null value appears as the text "null".
        if(strDefaultValue != null) {
            sb.append(lineStart + "<DefaultValue>"  + getDefaultValue() + "</DefaultValue>" + lineEnd);
        }

        sb.append("</PropertyDefinition>" + lineEnd);

        return sb.toString();

    }
}
