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
     * Equivalent to passing null custom dimensions, which gives Account the fixed Custom1 to
     * Custom4 entries.
     */
    public static HFMProperty[] getDimensionPropertyList(String dimensionClass) {
        return getDimensionPropertyList(dimensionClass,null);
    }

    /**
     * dimensionClass must not be null because equalsIgnoreCase is called on it. Matching is
     * case-insensitive, and entries are returned in the order they are added below.
     */
    public static HFMProperty[] getDimensionPropertyList(String dimensionClass, String[] customDimensions) {

        ArrayList props = new ArrayList();

        // These dimension names get an empty array, never null.
        if(dimensionClass.equalsIgnoreCase("Year") ||
           dimensionClass.equalsIgnoreCase("Period") ||
           dimensionClass.equalsIgnoreCase("View") ||
           dimensionClass.equalsIgnoreCase("Value") ||
           dimensionClass.equalsIgnoreCase("ICP")) {
            //no properties required. Dimension does not have a dimension class and the member is enough to
            //indentify itself
        } else if(dimensionClass.equalsIgnoreCase("Account")) {

            props.add(new HFMProperty("Member",(short) 0));
            props.add(new HFMProperty("Description",(short) 0));
            props.add(new HFMProperty("ParentMember",(short) 0));
            props.add(new HFMProperty("AccountType",(short) 0));
            props.add(new HFMProperty("IsCalculated",(short) 3));
            props.add(new HFMProperty("IsConsolidated",(short) 3));
            props.add(new HFMProperty("IsICP",(short) 3));
            props.add(new HFMProperty("PlugAccount",(short) 0));

            // With no custom dimension names, four fixed TopMember and AggrCustom entries are
            // added and CalcAttribute is left out.
            if(customDimensions == null) {
                props.add(new HFMProperty("Custom1TopMember",(short) 0));
                props.add(new HFMProperty("Custom2TopMember",(short) 0));
                props.add(new HFMProperty("Custom3TopMember",(short) 0));
                props.add(new HFMProperty("Custom4TopMember",(short) 0));
                props.add(new HFMProperty("NumDecimalPlaces",(short) 2));
                props.add(new HFMProperty("UseLineItems",(short) 3));
                props.add(new HFMProperty("AggrCustom1",(short) 3));
                props.add(new HFMProperty("AggrCustom2",(short) 3));
                props.add(new HFMProperty("AggrCustom3",(short) 3));
                props.add(new HFMProperty("AggrCustom4",(short) 3));
            } else {
                // One TopMember entry is added per name: {"Custom1","Custom2"} gives
                // Custom1TopMember and Custom2TopMember. An empty array adds none but still adds
                // NumDecimalPlaces, UseLineItems and CalcAttribute.
                for(int i=0; i < customDimensions.length; i++) {
                    props.add(new HFMProperty(customDimensions[i] + "TopMember",(short) 0));

                }

                props.add(new HFMProperty("NumDecimalPlaces",(short) 2));
                props.add(new HFMProperty("UseLineItems",(short) 3));

                // The aggregation entry name depends on this check. When it is true, "Custom1"
                // gives AggrCustom1; otherwise "Product" gives EnableProductAggr. Both forms use
                // 0, while the fixed AggrCustom entries above use 3.
                boolean isCustom1To4 = ODIHFMUtil.isCustom1To4(customDimensions);

                for(int i=0; i < customDimensions.length; i++) {

                    if(isCustom1To4) {
                        props.add(new HFMProperty("Aggr" + customDimensions[i],(short) 0));

                    } else {
                        props.add(new HFMProperty("Enable" + customDimensions[i] + "Aggr",(short) 0));
                    }

                }

                props.add(new HFMProperty("CalcAttribute",(short) 0));


            }

            // This common Account tail is added after either branch, so it always follows the
            // custom-dimension entries.
            props.add(new HFMProperty("UserDefined1",(short) 0));
            props.add(new HFMProperty("UserDefined2",(short) 0));
            props.add(new HFMProperty("UserDefined3",(short) 0));
            props.add(new HFMProperty("XBRLTag",(short) 0));
            props.add(new HFMProperty("SecurityClass",(short) 0));
            props.add(new HFMProperty("ICPTopMember",(short) 0));
            props.add(new HFMProperty("EnableDataAudit",(short) 3));
            props.add(new HFMProperty("SubmissionGroup",(short) 2));
            props.add(new HFMProperty("Description2",(short) 0));
            props.add(new HFMProperty("Description3",(short) 0));
            props.add(new HFMProperty("Description4",(short) 0));
            props.add(new HFMProperty("Description5",(short) 0));
            props.add(new HFMProperty("Description6",(short) 0));
            props.add(new HFMProperty("Description7",(short) 0));
            props.add(new HFMProperty("Description8",(short) 0));
            props.add(new HFMProperty("Description9",(short) 0));
            props.add(new HFMProperty("Description10",(short) 0));

        } else if(dimensionClass.equalsIgnoreCase("Entity")) {

            props.add(new HFMProperty("Member",(short) 0));
            props.add(new HFMProperty("Description",(short) 0));
            props.add(new HFMProperty("ParentMember",(short) 0));
            props.add(new HFMProperty("DefaultCurrency",(short) 0));
            props.add(new HFMProperty("AllowAdjs",(short) 3));
            props.add(new HFMProperty("IsICP",(short) 3));
            props.add(new HFMProperty("AllowAdjFromChildren",(short) 3));
            props.add(new HFMProperty("SecurityClass",(short) 0));
            props.add(new HFMProperty("AsPartnerSecurityClass",(short) 0));
            props.add(new HFMProperty("UserDefined1",(short) 0));
            props.add(new HFMProperty("UserDefined2",(short) 0));
            props.add(new HFMProperty("UserDefined3",(short) 0));
            props.add(new HFMProperty("HoldingCompany",(short) 0));
            props.add(new HFMProperty("Description2",(short) 0));
            props.add(new HFMProperty("Description3",(short) 0));
            props.add(new HFMProperty("Description4",(short) 0));
            props.add(new HFMProperty("Description5",(short) 0));
            props.add(new HFMProperty("Description6",(short) 0));
            props.add(new HFMProperty("Description7",(short) 0));
            props.add(new HFMProperty("Description8",(short) 0));
            props.add(new HFMProperty("Description9",(short) 0));
            props.add(new HFMProperty("Description10",(short) 0));


        } else if(dimensionClass.equalsIgnoreCase("Scenario")) {
            props.add(new HFMProperty("Member",(short) 0));
            props.add(new HFMProperty("Description",(short) 0));
            props.add(new HFMProperty("ParentMember",(short) 0));
            props.add(new HFMProperty("DefaultFreq",(short) 0));
            props.add(new HFMProperty("DefaultView",(short) 0));
            props.add(new HFMProperty("ZeroViewForNonAdj",(short) 0));
            props.add(new HFMProperty("ZeroViewForAdj",(short) 0));
            props.add(new HFMProperty("ConsolidateYTD",(short) 3));
            props.add(new HFMProperty("SupportPM",(short) 3));
            props.add(new HFMProperty("SecurityClass",(short) 0));
            props.add(new HFMProperty("MaximumReviewLevel",(short) 2));
            props.add(new HFMProperty("UseLineItems",(short) 3));
            props.add(new HFMProperty("EnableDataAudit",(short) 3));
            props.add(new HFMProperty("DefFreqForICTrans",(short) 0));
            props.add(new HFMProperty("UserDefined1",(short) 0));
            props.add(new HFMProperty("UserDefined2",(short) 0));
            props.add(new HFMProperty("UserDefined3",(short) 0));
            props.add(new HFMProperty("Description2",(short) 0));
            props.add(new HFMProperty("Description3",(short) 0));
            props.add(new HFMProperty("Description4",(short) 0));
            props.add(new HFMProperty("Description5",(short) 0));
            props.add(new HFMProperty("Description6",(short) 0));
            props.add(new HFMProperty("Description7",(short) 0));
            props.add(new HFMProperty("Description8",(short) 0));
            props.add(new HFMProperty("Description9",(short) 0));
            props.add(new HFMProperty("Description10",(short) 0));
            props.add(new HFMProperty("PhasedSubStartYear",(short) 0));
        } else if(dimensionClass.equalsIgnoreCase("Currency")) {
            props.add(new HFMProperty("Member",(short) 0));
            props.add(new HFMProperty("Description",(short) 0));
            props.add(new HFMProperty("Scale",(short) 2));
            props.add(new HFMProperty("TranslationOperator",(short) 3));
            props.add(new HFMProperty("DisplayInICT",(short) 3));
            props.add(new HFMProperty("Description2",(short) 0));
            props.add(new HFMProperty("Description3",(short) 0));
            props.add(new HFMProperty("Description4",(short) 0));
            props.add(new HFMProperty("Description5",(short) 0));
            props.add(new HFMProperty("Description6",(short) 0));
            props.add(new HFMProperty("Description7",(short) 0));
            props.add(new HFMProperty("Description8",(short) 0));
            props.add(new HFMProperty("Description9",(short) 0));
            props.add(new HFMProperty("Description10",(short) 0));
        } else {
            // Any name not matched above falls through to this list, which is the only one with
            // AggrWeight.
            props.add(new HFMProperty("Member",(short) 0));
            props.add(new HFMProperty("Description",(short) 0));
            props.add(new HFMProperty("ParentMember",(short) 0));
            props.add(new HFMProperty("IsCalculated",(short) 3));
            props.add(new HFMProperty("SwitchSign",(short) 3));
            props.add(new HFMProperty("SwitchType",(short) 3));
            props.add(new HFMProperty("SecurityClass",(short) 0));
            props.add(new HFMProperty("UserDefined1",(short) 0));
            props.add(new HFMProperty("UserDefined2",(short) 0));
            props.add(new HFMProperty("UserDefined3",(short) 0));
            props.add(new HFMProperty("AggrWeight",(short) 1));
            props.add(new HFMProperty("SubmissionGroup",(short) 2));
            props.add(new HFMProperty("Description2",(short) 0));
            props.add(new HFMProperty("Description3",(short) 0));
            props.add(new HFMProperty("Description4",(short) 0));
            props.add(new HFMProperty("Description5",(short) 0));
            props.add(new HFMProperty("Description6",(short) 0));
            props.add(new HFMProperty("Description7",(short) 0));
            props.add(new HFMProperty("Description8",(short) 0));
            props.add(new HFMProperty("Description9",(short) 0));
            props.add(new HFMProperty("Description10",(short) 0));
        }

        return (HFMProperty[])props.toArray(new HFMProperty[props.size()]);
    }

}
