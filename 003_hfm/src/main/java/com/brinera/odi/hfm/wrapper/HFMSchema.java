/*
 * Indexes schema property definitions and dimension classes by name so they can be fetched one at
 * a time or dumped as XML-like text. The constructor clones every supplied element into its map,
 * and each getter returns a further clone, so callers never hold the instances stored here.
 * toString nests each entry's own toString output between section tags.
 */
package com.brinera.odi.hfm.wrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Title: HFMSchema.java
 * </p>
 * <p>
 * Description: HFMSchema holds the property definitions and dimension classes
 * of the schema, keyed by name
 * </p>
 */
final class HFMSchema
{
    /**
     * Maps a property name to its HFMSchemaPropertyDefinition clone; the maps are raw types, so
     * values must be cast on the way out.
     */
    private final Map propertyDefinitionMap = new HashMap();

    private final Map dimensionClassMap;

    public HFMSchema(HFMSchemaPropertyDefinition[] propertyDefinitions,
            HFMSchemaDimensionClass[] dimensionClasses)
    {

        // A null array leaves the map empty; when two entries share a name, the later one replaces
        // the earlier in the map.
        if (propertyDefinitions != null)
        {
            for (int pdIndex = 0; pdIndex < propertyDefinitions.length; pdIndex++)
            {
                HFMSchemaPropertyDefinition pd = (HFMSchemaPropertyDefinition) propertyDefinitions[pdIndex]
                        .clone();
                propertyDefinitionMap.put(pd.getName(), pd);
            }
        }

        dimensionClassMap = new HashMap();
        if (dimensionClasses != null)
        {
            for (int dcIndex = 0; dcIndex < dimensionClasses.length; dcIndex++)
            {
                HFMSchemaDimensionClass dc = (HFMSchemaDimensionClass) dimensionClasses[dcIndex]
                        .clone();
                dimensionClassMap.put(dc.getName(), dc);
            }
        }
    }

    public HFMSchemaPropertyDefinition getPropertyDefinition(
            String propertyName)
    {
        // The name must be one stored at construction: for an unknown name get returns null and
        // calling clone on it throws NullPointerException.
        return (HFMSchemaPropertyDefinition) ((HFMSchemaPropertyDefinition) propertyDefinitionMap
                .get(propertyName)).clone();
    }

    public HFMSchemaDimensionClass getDimensionClass(String dimensionClassName)
    {
        return (HFMSchemaDimensionClass) ((HFMSchemaDimensionClass) dimensionClassMap
                .get(dimensionClassName)).clone();
    }

    /**
     * return string representation of the schema
     * @return String
     */
    public String toString()
    {
        // Lines end with CRLF regardless of platform.
        String lineEnd = "\r\n";
        StringBuffer sb = new StringBuffer();
        sb.append("<HFMSchema>" + lineEnd);

        sb.append("    <PropertyDefinitions>" + lineEnd);
        if (!propertyDefinitionMap.isEmpty())
        {
            // Keys come from a HashMap, so entries appear in no particular order, not necessarily
            // the order given to the constructor.
            Set pdKeySet = propertyDefinitionMap.keySet();
            String[] pdKeys = (String[]) pdKeySet
                    .toArray(new String[pdKeySet.size()]);
            for (int i = 0; i < pdKeys.length; i++)
            {
                sb.append(propertyDefinitionMap.get(pdKeys[i]).toString());
            }
        }
        sb.append("    </PropertyDefinitions>" + lineEnd);

        sb.append("    <DimensionClasses>" + lineEnd);
        if (!dimensionClassMap.isEmpty())
        {
            Set dcKeySet = dimensionClassMap.keySet();
            String[] dcKeys = (String[]) dcKeySet
                    .toArray(new String[dcKeySet.size()]);
            for (int i = 0; i < dcKeys.length; i++)
            {
                sb.append(dimensionClassMap.get(dcKeys[i]).toString());
            }
        }
        sb.append("    </DimensionClasses>" + lineEnd);

        sb.append("</HFMSchema>" + lineEnd);
        return sb.toString();
    }
}
