/*
 * Returns a fixed, hard-coded list of property names and data types for a dimension class name,
 * without reading any schema file. The two public methods share one path: the one-argument form
 * passes null custom dimension names to the two-argument form. The two-argument form picks a
 * branch by comparing the class name case-insensitively, appends HFMProperty entries to a list in
 * a set order, and returns them as an array in that order. Custom dimension names change only the
 * Account list, where they decide the top-member and aggregation entries.
 */
package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.ODIHFMUtil;

import java.util.ArrayList;

/*
   DESCRIPTION
    Class which works with the HFMSchema file to derive attribute properties within
    the HFM Cube
 */

final class HFMSchemaRetriever {

    /**
     * Passing null makes the Account branch use the fixed Custom1 to Custom4 entries; for other
     * classes the result matches the two-argument call with any custom names.
     */
    public static HFMProperty[] getDimensionPropertyList(String dimensionClass) {
        return getDimensionPropertyList(dimensionClass,null);
    }

    /**
     * The class name must not be null, because equalsIgnoreCase is called on it. A null
     * customDimensions array is allowed. A null element inside a non-null array is concatenated as
     * the text "null" rather than rejected. The returned array is never null but may be empty.
     */
    public static HFMProperty[] getDimensionPropertyList(String dimensionClass, String[] customDimensions) {

        ArrayList props = new ArrayList();

        // Matching ignores case, so "year" or "ICP" land here. Nothing is added, and the caller
        // gets an empty array rather than null.
        if(dimensionClass.equalsIgnoreCase("Year") ||
           dimensionClass.equalsIgnoreCase("Period") ||
           dimensionClass.equalsIgnoreCase("View") ||
           dimensionClass.equalsIgnoreCase("Value") ||
           dimensionClass.equalsIgnoreCase("ICP")) {
            //no properties required. Dimension does not have a dimension class and the member is enough to
            //indentify itself
        } else if(dimensionClass.equalsIgnoreCase("Account")) {

            // The Account list always starts with these eight entries, whichever custom branch
            // follows.
            props.add(new HFMProperty("Member",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("ParentMember",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("AccountType",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("IsCalculated",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("IsConsolidated",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("IsICP",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("PlugAccount",HFMConstants.PROPERTY_DATATYPE_STRING));

            // With no custom names, the list gets four fixed top-member entries and four boolean
            // AggrCustom entries, and no CalcAttribute entry.
            if(customDimensions == null) {
                props.add(new HFMProperty("Custom1TopMember",HFMConstants.PROPERTY_DATATYPE_STRING));
                props.add(new HFMProperty("Custom2TopMember",HFMConstants.PROPERTY_DATATYPE_STRING));
                props.add(new HFMProperty("Custom3TopMember",HFMConstants.PROPERTY_DATATYPE_STRING));
                props.add(new HFMProperty("Custom4TopMember",HFMConstants.PROPERTY_DATATYPE_STRING));
                props.add(new HFMProperty("NumDecimalPlaces",HFMConstants.PROPERTY_DATATYPE_INTEGER));
                props.add(new HFMProperty("UseLineItems",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
                props.add(new HFMProperty("AggrCustom1",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
                props.add(new HFMProperty("AggrCustom2",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
                props.add(new HFMProperty("AggrCustom3",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
                props.add(new HFMProperty("AggrCustom4",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            } else {
                // One string top-member entry is added per custom name, in array order. For
                // example, {"Product","Market"} gives ProductTopMember and then MarketTopMember.
                for(int i=0; i < customDimensions.length; i++) {
                    props.add(new HFMProperty(customDimensions[i] + "TopMember",HFMConstants.PROPERTY_DATATYPE_STRING));

                }

                // These two entries come after the top members and before the aggregation entries
                // in both custom branches, so the position of NumDecimalPlaces shifts with the
                // number of custom names.
                props.add(new HFMProperty("NumDecimalPlaces",HFMConstants.PROPERTY_DATATYPE_INTEGER));
                props.add(new HFMProperty("UseLineItems",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));

                // The aggregation entry name depends on this check. When it is true, "Custom1"
                // gives AggrCustom1; otherwise "Product" gives EnableProductAggr. Both forms are
                // strings, while the fixed AggrCustom entries above are booleans.
                boolean isCustom1To4 = ODIHFMUtil.isCustom1To4(customDimensions);

                // This loop walks the names in the same order as the top-member loop. The flag is
                // computed once before it, so every name uses the same naming form. An empty array
                // adds nothing here or in the first loop.
                for(int i=0; i < customDimensions.length; i++) {

                    if(isCustom1To4) {
                        props.add(new HFMProperty("Aggr" + customDimensions[i],HFMConstants.PROPERTY_DATATYPE_STRING));

                    } else {
                        props.add(new HFMProperty("Enable" + customDimensions[i] + "Aggr",HFMConstants.PROPERTY_DATATYPE_STRING));
                    }

                }

                // CalcAttribute appears only when custom names are given. For n custom names the
                // Account list has 28 + 2n entries: for example, 36 for four names, against 35 for
                // the null case.
                props.add(new HFMProperty("CalcAttribute",HFMConstants.PROPERTY_DATATYPE_STRING));


            }

            // The seventeen entries from here to Description10 close the Account list on both
            // custom branches.
            props.add(new HFMProperty("UserDefined1",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined2",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined3",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("XBRLTag",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("SecurityClass",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("ICPTopMember",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("EnableDataAudit",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("SubmissionGroup",HFMConstants.PROPERTY_DATATYPE_INTEGER));
            props.add(new HFMProperty("Description2",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description3",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description4",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description5",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description6",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description7",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description8",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description9",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description10",HFMConstants.PROPERTY_DATATYPE_STRING));

        } else if(dimensionClass.equalsIgnoreCase("Entity")) {

            // Entity gets a fixed list of 22 entries. It has no custom-dependent part, so
            // customDimensions is ignored here.
            props.add(new HFMProperty("Member",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("ParentMember",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("DefaultCurrency",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("AllowAdjs",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("IsICP",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("AllowAdjFromChildren",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("SecurityClass",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("AsPartnerSecurityClass",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined1",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined2",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined3",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("HoldingCompany",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description2",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description3",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description4",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description5",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description6",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description7",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description8",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description9",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description10",HFMConstants.PROPERTY_DATATYPE_STRING));


        } else if(dimensionClass.equalsIgnoreCase("Scenario")) {
            // Scenario gets a fixed list of 27 entries, ending with PhasedSubStartYear after the
            // description entries. Some entries, such as ZeroViewForAdj and DefFreqForICTrans, are
            // typed as strings rather than booleans.
            props.add(new HFMProperty("Member",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("ParentMember",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("DefaultFreq",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("DefaultView",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("ZeroViewForNonAdj",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("ZeroViewForAdj",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("ConsolidateYTD",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("SupportPM",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("SecurityClass",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("MaximumReviewLevel",HFMConstants.PROPERTY_DATATYPE_INTEGER));
            props.add(new HFMProperty("UseLineItems",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("EnableDataAudit",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("DefFreqForICTrans",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined1",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined2",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined3",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description2",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description3",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description4",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description5",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description6",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description7",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description8",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description9",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description10",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("PhasedSubStartYear",HFMConstants.PROPERTY_DATATYPE_STRING));
        } else if(dimensionClass.equalsIgnoreCase("Currency")) {
            // Currency gets a fixed list of 14 entries. Unlike the Account, Entity and Scenario
            // lists, it has no ParentMember or SecurityClass entry.
            props.add(new HFMProperty("Member",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Scale",HFMConstants.PROPERTY_DATATYPE_INTEGER));
            props.add(new HFMProperty("TranslationOperator",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("DisplayInICT",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("Description2",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description3",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description4",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description5",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description6",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description7",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description8",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description9",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description10",HFMConstants.PROPERTY_DATATYPE_STRING));
        } else {
            // Any name not matched above falls through to this generic list of 21 entries. That
            // includes custom dimension names such as "Custom1" or "Product" as well as
            // unrecognised or empty strings. AggrWeight is the only float-typed entry across all
            // branches.
            props.add(new HFMProperty("Member",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("ParentMember",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("IsCalculated",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("SwitchSign",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("SwitchType",HFMConstants.PROPERTY_DATATYPE_BOOLEAN));
            props.add(new HFMProperty("SecurityClass",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined1",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined2",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("UserDefined3",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("AggrWeight",HFMConstants.PROPERTY_DATATYPE_FLOAT));
            props.add(new HFMProperty("SubmissionGroup",HFMConstants.PROPERTY_DATATYPE_INTEGER));
            props.add(new HFMProperty("Description2",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description3",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description4",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description5",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description6",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description7",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description8",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description9",HFMConstants.PROPERTY_DATATYPE_STRING));
            props.add(new HFMProperty("Description10",HFMConstants.PROPERTY_DATATYPE_STRING));
        }

        // Passing an array sized to the list makes toArray fill and return a typed HFMProperty
        // array, so the cast cannot fail. The entries keep the order in which they were added.
        return (HFMProperty[])props.toArray(new HFMProperty[props.size()]);
    }

}
