/*
 * Turns the rows of a JDBC result set into typed member records, writes them as a UTF-16
 * little-endian metadata XML document in a temporary file, and passes that file's path to the
 * native driver. executeMetaDataLoad first resolves one reflective setter per column by putting
 * "set" before each column name on the record class picked by the dimension flags, then builds one
 * record per row and feeds each column value through its setter. All record subclasses share
 * MemberRecord.validate, which trims input, applies defaults and records whether any non-blank
 * value arrived; rows that stay empty are dropped. The kept records are rendered section by
 * section (currencies, accounts, entities, scenarios, custom) into buffers, and a section's
 * wrapper element is written only when its buffer has content. Afterwards the data file and a
 * "current.xml" file beside it are deleted when the load options ask for it.
 */
package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.ODIHFMUtil;
import com.brinera.odi.hfm.i18n.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds an HFM metadata XML file from a result set and hands it to the driver for loading.
 */
class HFMMetaDataLoader implements IHFMTaskHandler {

	/**
	 * Record for custom-dimension members. AggrWeight is kept out of getAttributeString and is
	 * emitted through getNodeAttributeString, because the custom hierarchy writer places it inside
	 * each NODE element rather than in MEMBER.
	 */
	public class CustomRecord extends MemberRecord {
		@Override
		public void getAttributeString(StringBuffer sb) {
			// Attributes are appended in this fixed order. Each one becomes an AT element, and a
			// null value still produces an empty element, because addAttribute always writes the
			// tags.
			addAttribute(sb, "IsCalculated", m_sCalculated);
			addAttribute(sb, "SwitchSignForFlow", m_sSwitchSignForFlow);
			addAttribute(sb, "SwitchTypeForFlow", m_sSwitchTypeForFlow);
			
			addAttribute(sb, "UserDefined1", m_sUserDefined1);
			addAttribute(sb, "UserDefined2", m_sUserDefined2);
			addAttribute(sb, "UserDefined3", m_sUserDefined3);
			
			addAttribute(sb, "SecurityClass", m_sSecurityClass);
			addAttribute(sb, "SubmissionGroup", m_sSubmissionGroup);
		}
		
		public void getNodeAttributeString(StringBuffer sb) {
			addAttribute(sb, "AggrWeight", m_sAggrWeight);
		}

		/**
		 * These defaults are both the initial field values and the fallback that validate returns
		 * for null or blank input, so a missing column and a blank column give the same output.
		 */
		private static final String DEFAULT_CALCULATED = "N";
		private static final String DEFAULT_SWITCH_SIGN_FOR_FLOW = "N";
		private static final String DEFAULT_SWITCH_TYPE_FOR_FLOW = "N";

		private static final String DEFAULT_AGGR_WEIGHT = "1";
		private static final String DEFAULT_SUBMISSION_GROUP = "1";
		
		public void setIsCalculated(String s) {
			m_sCalculated = validate(s, DEFAULT_CALCULATED);
		}
		public void setSwitchSign(String s) {
			m_sSwitchSignForFlow = validate(s, DEFAULT_SWITCH_SIGN_FOR_FLOW);
		}
		public void setSwitchType(String s) {
			m_sSwitchTypeForFlow = validate(s, DEFAULT_SWITCH_TYPE_FOR_FLOW);
		}

		/**
		 * With a null default, blank input leaves the field null, which addAttribute writes as an
		 * empty AT element.
		 */
		public void setUserDefined1(String s) {
			m_sUserDefined1 = validate(s, null);
		}

		public void setUserDefined2(String s) {
			m_sUserDefined2 = validate(s, null);
		}

		public void setUserDefined3(String s) {
			m_sUserDefined3 = validate(s, null);
		}

		public void setSecurityClass(String s) {
			m_sSecurityClass = validate(s, null);
		}

		public void setAggrWeight(String s) {
			m_sAggrWeight = validate(s, DEFAULT_AGGR_WEIGHT);
		}

		public void setSubmissionGroup(String s) {
			m_sSubmissionGroup = validate(s, DEFAULT_SUBMISSION_GROUP);
		}

		private String m_sCalculated = DEFAULT_CALCULATED;
		private String m_sSwitchSignForFlow = DEFAULT_SWITCH_SIGN_FOR_FLOW;
		private String m_sSwitchTypeForFlow = DEFAULT_SWITCH_TYPE_FOR_FLOW;

		private String m_sUserDefined1, m_sUserDefined2, m_sUserDefined3;
		private String m_sSecurityClass;
		private String m_sAggrWeight = DEFAULT_AGGR_WEIGHT;
		private String m_sSubmissionGroup = DEFAULT_SUBMISSION_GROUP;
		
	}
	
	/**
	 * Record for account members. There are two renderers: one takes the Custom1 to Custom4 top
	 * members and aggregation flags from dedicated fields, and the overload that takes dimension
	 * names reads those values from customDimensionMap. The loader uses the overload when
	 * ODIHFMUtil.isCustom1To4 reports false for the driver's custom dimension list.
	 */
	public class AccountRecord extends MemberRecord {
		@Override
		public void getAttributeString(StringBuffer sb) {
			addAttribute(sb, "AccountType", m_sAccountType);
			addAttribute(sb, "IsCalculated", m_sCalculated);
			addAttribute(sb, "IsConsolidated", m_sConsolidated);
			addAttribute(sb, "IsICP", m_sICP);

			addAttribute(sb, "PlugAcct", m_sPlugAccount);

			addAttribute(sb, "Custom1TopMember", m_sCustom1TopMember);
			addAttribute(sb, "Custom2TopMember", m_sCustom2TopMember);
			addAttribute(sb, "Custom3TopMember", m_sCustom3TopMember);
			addAttribute(sb, "Custom4TopMember", m_sCustom4TopMember);
			
			addAttribute(sb, "NumDecimalPlaces", m_sNumDecimalPlaces);
			addAttribute(sb, "UsesLineItems", m_sUsesLineItems);

			addAttribute(sb, "EnableCustom1Aggr", m_sAggrCustom1);
			addAttribute(sb, "EnableCustom2Aggr", m_sAggrCustom2);
			addAttribute(sb, "EnableCustom3Aggr", m_sAggrCustom3);
			addAttribute(sb, "EnableCustom4Aggr", m_sAggrCustom4);

			addAttribute(sb, "UserDefined1", m_sUserDefined1);
			addAttribute(sb, "UserDefined2", m_sUserDefined2);
			addAttribute(sb, "UserDefined3", m_sUserDefined3);
			
			addAttribute(sb, "XBRLTags", m_sXBRLTags);
			
			addAttribute(sb, "SecurityClass", m_sSecurityClass);
			addAttribute(sb, "ICPTopMember", m_sICPTopMember);
			addAttribute(sb, "EnableDataAudit", m_sEnableDataAudit);
			addAttribute(sb, "CalcAttribute", m_sCalcAttribute);
			
			addAttribute(sb, "SubmissionGroup", m_sSubmissionGroup);
		}
		
		/**
		 * Attribute names are built by concatenation: for a dimension named Product they are
		 * ProductTopMember and EnableProductAggr. The loader builds the same strings as map keys
		 * when it reads each row, so both sides must build them identically. A key with no stored
		 * value yields null and therefore an empty AT element.
		 */
		public void getAttributeString(StringBuffer sb, String[] customDimensions) {
			addAttribute(sb, "AccountType", m_sAccountType);
			addAttribute(sb, "IsCalculated", m_sCalculated);
			addAttribute(sb, "IsConsolidated", m_sConsolidated);
			addAttribute(sb, "IsICP", m_sICP);

			addAttribute(sb, "PlugAcct", m_sPlugAccount);

			// Emits one top-member attribute per custom dimension, in the driver's list order.
			if ( customDimensions != null ) {
				for ( int i = 0; customDimensions != null && i < customDimensions.length; i++ ) {
					addAttribute(sb, customDimensions[i]+"TopMember", getCustomDimensionValue(customDimensions[i]+"TopMember"));
				}
			}
			
			addAttribute(sb, "NumDecimalPlaces", m_sNumDecimalPlaces);
			addAttribute(sb, "UsesLineItems", m_sUsesLineItems);

			if ( customDimensions != null ) {
				for ( int i = 0; customDimensions != null && i < customDimensions.length; i++ ) {
					addAttribute(sb, "Enable"+customDimensions[i]+"Aggr", getCustomDimensionValue("Enable"+customDimensions[i]+"Aggr"));
				}
			}
			
			addAttribute(sb, "UserDefined1", m_sUserDefined1);
			addAttribute(sb, "UserDefined2", m_sUserDefined2);
			addAttribute(sb, "UserDefined3", m_sUserDefined3);
			
			addAttribute(sb, "XBRLTags", m_sXBRLTags);
			
			addAttribute(sb, "SecurityClass", m_sSecurityClass);
			addAttribute(sb, "ICPTopMember", m_sICPTopMember);
			addAttribute(sb, "EnableDataAudit", m_sEnableDataAudit);
			addAttribute(sb, "CalcAttribute", m_sCalcAttribute);
			
			addAttribute(sb, "SubmissionGroup", m_sSubmissionGroup);
		}

		public AccountRecord()
		{
		}

		/**
		 * Returns the string stored under the key, or null when nothing was stored. The cast holds
		 * because setCustomDimensionValue, the only writer of the map, accepts only String values.
		 */
		public String getCustomDimensionValue(String customDimension) {
			Object v = customDimensionMap.get(customDimension);
			if ( v == null ) {
				return null;
			}
			else {
				return (String)v;
			}
		}
		
		/**
		 * Like every setter here, this is reached by reflection from a result-set column named
		 * AccountType, so renaming the method changes the column name the loader expects.
		 */
		public void setAccountType(String s) {
			m_sAccountType = validate(s, null);
		}

		public void setIsCalculated(String s) {
			m_sCalculated = validate(s, DEFAULT_CALCULATED);
		}

		public void setIsConsolidated(String s) {
			m_sConsolidated = validate(s, DEFAULT_CONSOLIDATED);
		}

		public void setIsICP(String s) {
			m_sICP = validate(s, DEFAULT_ICP);
		}

		public void setPlugAccount(String s) {
			m_sPlugAccount = validate(s, null);
		}

		public void setCustom1TopMember(String s) {
			m_sCustom1TopMember = validate(s, null);
		}

		public void setCustom2TopMember(String s) {
			m_sCustom2TopMember = validate(s, null);
		}

		public void setCustom3TopMember(String s) {
			m_sCustom3TopMember = validate(s, null);
		}

		public void setCustom4TopMember(String s) {
			m_sCustom4TopMember = validate(s, null);
		}

		public void setNumDecimalPlaces(String s) {
			m_sNumDecimalPlaces = validate(s, DEFAULT_NUM_DECIMAL_PLACES);
		}

		public void setUseLineItems(String s) {
			m_sUsesLineItems = validate(s, DEFAULT_USES_LINE_ITEMS);
		}

		public void setAggrCustom1(String s) {
			m_sAggrCustom1 = validate(s, DEFAULT_AGGR_CUSTOM);
		}
		public void setAggrCustom2(String s) {
			m_sAggrCustom2 = validate(s, DEFAULT_AGGR_CUSTOM);
		}
		public void setAggrCustom3(String s) {
			m_sAggrCustom3 = validate(s, DEFAULT_AGGR_CUSTOM);
		}
		public void setAggrCustom4(String s) {
			m_sAggrCustom4 = validate(s, DEFAULT_AGGR_CUSTOM);
		}
		public void setUserDefined1(String s) {
			m_sUserDefined1 = validate(s, null);
		}

		public void setUserDefined2(String s) {
			m_sUserDefined2 = validate(s, null);
		}

		public void setUserDefined3(String s) {
			m_sUserDefined3 = validate(s, null);
		}

		public void setXBRLTag(String s) {
			m_sXBRLTags = validate(s, null);
		}

		public void setSecurityClass(String s) {
			m_sSecurityClass = validate(s, null);
		}

		public void setICPTopMember(String s) {
			m_sICPTopMember = validate(s, null);
		}

		public void setEnableDataAudit(String s) {
			m_sEnableDataAudit = validate(s, DEFAULT_ENABLE_DATA_AUDIT);
		}

		public void setCalcAttribute(String s) {
			m_sCalcAttribute = validate(s, null);
		}

		public void setSubmissionGroup(String s) {
			m_sSubmissionGroup = validate(s, DEFAULT_SUBMISSION_GROUP);
		}

		/**
		 * Stores the value as given, without validate. It therefore neither trims the value nor
		 * clears the empty flag, so a row whose only values arrive through here still counts as
		 * empty and is dropped.
		 */
		public void setCustomDimensionValue(String customDimension, String value) {
			customDimensionMap.put(customDimension, value);
		}
		
		private String m_sAccountType;
		private final static String DEFAULT_CALCULATED = "N";
		private String m_sCalculated = DEFAULT_CALCULATED;
		private final static String DEFAULT_CONSOLIDATED = "N";
		private String m_sConsolidated = DEFAULT_CONSOLIDATED;
		private final static String DEFAULT_ICP = "N";
		private String m_sICP = DEFAULT_ICP;
		private String m_sPlugAccount;
		private String m_sCustom1TopMember, m_sCustom2TopMember, m_sCustom3TopMember, m_sCustom4TopMember;
		private final static String DEFAULT_NUM_DECIMAL_PLACES = "0";
		private String m_sNumDecimalPlaces = DEFAULT_NUM_DECIMAL_PLACES;
		private final static String DEFAULT_USES_LINE_ITEMS = "N";
		private String m_sUsesLineItems = DEFAULT_USES_LINE_ITEMS;
		private final static String DEFAULT_AGGR_CUSTOM = "Y";
		private String m_sAggrCustom1 = DEFAULT_AGGR_CUSTOM, m_sAggrCustom2 = DEFAULT_AGGR_CUSTOM, m_sAggrCustom3 = DEFAULT_AGGR_CUSTOM, m_sAggrCustom4 = DEFAULT_AGGR_CUSTOM;
		private String m_sUserDefined1, m_sUserDefined2, m_sUserDefined3;
		private String m_sXBRLTags;
		private String m_sSecurityClass;
		private String m_sICPTopMember;
		private final static String DEFAULT_ENABLE_DATA_AUDIT = "N";
		private String m_sEnableDataAudit = DEFAULT_ENABLE_DATA_AUDIT;
		private String m_sCalcAttribute;
		private final static String DEFAULT_SUBMISSION_GROUP = "1";
		private String m_sSubmissionGroup = DEFAULT_SUBMISSION_GROUP;
		
		/**
		 * Raw map from attribute name (for example ProductTopMember) to its String value, filled
		 * once per row when the custom dimensions are not Custom1 to Custom4.
		 */
		private HashMap customDimensionMap = new HashMap();
	}

	/**
	 * Record for entity members. Its attributes go into MEMBER, and the parent label kept by
	 * MemberRecord is used only for the entity hierarchy nodes.
	 */
	public class EntityRecord extends MemberRecord {
		@Override
		public void getAttributeString(StringBuffer sb) {
			addAttribute(sb, "DefCurrency", m_sDefaultCurrency);
			addAttribute(sb, "AllowAdjs", m_sAllowAdjs);
			addAttribute(sb, "IsICP", m_sICP);
			addAttribute(sb, "AllowAdjFromChildren", m_sAllowAdjsFromChildren);
			addAttribute(sb, "SecurityClass", m_sSecurityClass);

			addAttribute(sb, "UserDefined1", m_sUserDefined1);
			addAttribute(sb, "UserDefined2", m_sUserDefined2);
			addAttribute(sb, "UserDefined3", m_sUserDefined3);
			
			addAttribute(sb, "HoldingCompany", m_sHoldingCompany);
			// SecurityAsPartner carries the value from setAsPartnerSecurityClass, so the
			// reflective lookup needs a source column named AsPartnerSecurityClass.
			addAttribute(sb, "SecurityAsPartner", m_sICPSecurityClass);
		}
	
		public void setDefaultCurrency(String s) {
			m_sDefaultCurrency = validate(s, null);
		}

		public void setAllowAdjs(String s) {
			m_sAllowAdjs = validate(s, DEFAULT_ALLOW_ADJS);
		}

		public void setIsICP(String s) {
			m_sICP = validate(s, DEFAULT_ICP);
		}
		
		public void setAllowAdjFromChildren(String s) {
			m_sAllowAdjsFromChildren = validate(s, DEFAULT_ALLOW_ADJS_FROM_CHILDREN);
		}
		
		public void setSecurityClass(String s) {
			m_sSecurityClass = validate(s, null);
		}

		public void setUserDefined1(String s) {
			m_sUserDefined1 = validate(s, null);
		}

		public void setUserDefined2(String s) {
			m_sUserDefined2 = validate(s, null);
		}

		public void setUserDefined3(String s) {
			m_sUserDefined3 = validate(s, null);
		}

		public void setHoldingCompany(String s) {
			m_sHoldingCompany = validate(s, null);
		}

		public void setAsPartnerSecurityClass(String s) {
			m_sICPSecurityClass = validate(s, null);
		}

		private String m_sDefaultCurrency;
		private final static String DEFAULT_ALLOW_ADJS = "N";
		private String m_sAllowAdjs = DEFAULT_ALLOW_ADJS;
		private final static String DEFAULT_ICP = "N";
		private String m_sICP = DEFAULT_ICP;
		private final static String DEFAULT_ALLOW_ADJS_FROM_CHILDREN = "N";
		private String m_sAllowAdjsFromChildren = DEFAULT_ALLOW_ADJS_FROM_CHILDREN;
		private String m_sSecurityClass;
		private String m_sUserDefined1, m_sUserDefined2, m_sUserDefined3;
		private String m_sHoldingCompany;
		private String m_sICPSecurityClass;
	}
	
	/**
	 * Record for scenario members. Most attributes are copied straight from the columns; only
	 * DefFreqForICTrans is derived.
	 */
	public class ScenarioRecord extends MemberRecord {
		@Override
		public void getAttributeString(StringBuffer sb) {
			addAttribute(sb, "DefaultFreq", m_sDefaultFreq);
			addAttribute(sb, "DefaultView", m_sDefaultView);
			
			addAttribute(sb, "ZeroViewForNonadj", m_sZeroViewForNonAdj);
			addAttribute(sb, "ZeroViewForAdj", m_sZeroViewForAdj);
		
			addAttribute(sb, "ConsolidateYTD", m_sConsolidateYTD);
			addAttribute(sb, "UserDefined1", m_sUserDefined1);
			addAttribute(sb, "UserDefined2", m_sUserDefined2);
			addAttribute(sb, "UserDefined3", m_sUserDefined3);
			addAttribute(sb, "SupportsProcessManagement", m_sSupportsPM);
			addAttribute(sb, "SecurityClass", m_sSecurityClass);
			addAttribute(sb, "MaximumReviewLevel", m_sMaximumReviewLevel);
			addAttribute(sb, "UsesLineItems", m_sUsesLineItems);
			addAttribute(sb, "EnableDataAudit", m_sEnableDataAudit);
			
			// DefFreqForICTrans falls back to the default frequency when it is unset or empty. For
			// example, with DefaultFreq "MTD" and no DefFreqForICTrans column, both attributes
			// carry MTD.
			if ( m_sDefFreqForICTrans != null && m_sDefFreqForICTrans.length() > 0 ) {
				addAttribute(sb, "DefFreqForICTrans", m_sDefFreqForICTrans);
			}
			else {
				addAttribute(sb, "DefFreqForICTrans", m_sDefaultFreq);
			}
			
			addAttribute(sb, "PhasedSubStartYear", m_sPhasedSubStartYear);
		}
	
		public void setDefaultFreq(String s) {
			m_sDefaultFreq = validate(s, null);
		}

		public void setDefaultView(String s) {
			m_sDefaultView = validate(s, null);
		}

		public void setZeroViewForNonAdj(String s) {
			m_sZeroViewForNonAdj = validate(s, null);
		}

		public void setZeroViewForAdj(String s) {
			m_sZeroViewForAdj = validate(s, null);
		}

		public void setConsolidateYTD(String s) {
			m_sConsolidateYTD = validate(s, DEFAULT_CONSOLIDATE_YTD);
		}

		public void setUserDefined1(String s) {
			m_sUserDefined1 = validate(s, null);
		}

		public void setUserDefined2(String s) {
			m_sUserDefined2 = validate(s, null);
		}

		public void setUserDefined3(String s) {
			m_sUserDefined3 = validate(s, null);
		}

		public void setSupportPM(String s) {
			m_sSupportsPM = validate(s, DEFAULT_SUPPORTS_PM);
		}

		public void setSecurityClass(String s) {
			m_sSecurityClass = validate(s, null);
		}

		public void setMaximumReviewLevel(String s) {
			m_sMaximumReviewLevel = validate(s, DEFAULT_MAXIMUM_REVIEW_LEVEL);
		}

		public void setUseLineItems(String s) {
			m_sUsesLineItems = validate(s, DEFAULT_USES_LINE_ITEMS);
		}

		public void setEnableDataAudit(String s) {
			m_sEnableDataAudit = validate(s, DEFAULT_ENABLE_DATA_AUDIT);
		}
		
		public void setDefFreqForICTrans(String s) {
			m_sDefFreqForICTrans = validate(s, null);
		}
		
		public void setPhasedSubStartYear(String s) {
			m_sPhasedSubStartYear = validate(s, null);
		}

		private String m_sDefaultFreq;
		private String m_sDefFreqForICTrans;
		private String m_sPhasedSubStartYear;
		private String m_sDefaultView;
		private String m_sZeroViewForNonAdj;
		private String m_sZeroViewForAdj;
		private final static String DEFAULT_CONSOLIDATE_YTD = "N";
		private String m_sConsolidateYTD = DEFAULT_CONSOLIDATE_YTD;
		private String m_sUserDefined1, m_sUserDefined2, m_sUserDefined3;
		private final static String DEFAULT_SUPPORTS_PM = "N";
		private String m_sSupportsPM = DEFAULT_SUPPORTS_PM;
		private String m_sSecurityClass;
		/**
		 * When the column is absent or blank, the review level is written as 10.
		 */
		private final static String DEFAULT_MAXIMUM_REVIEW_LEVEL = "10";
		private String m_sMaximumReviewLevel = DEFAULT_MAXIMUM_REVIEW_LEVEL;
		private final static String DEFAULT_USES_LINE_ITEMS = "N";
		private String m_sUsesLineItems = DEFAULT_USES_LINE_ITEMS;
		private final static String DEFAULT_ENABLE_DATA_AUDIT = "N";
		private String m_sEnableDataAudit = DEFAULT_ENABLE_DATA_AUDIT;
	}
	
	/**
	 * Currencies have no hierarchy. setParentMember is overridden to ignore its input, so the
	 * parent stays at the base constructor's XML_ROOT_NAME, and the currency writer emits neither
	 * DEFAULTPARENT nor NODE elements. Because of this, a DefaultParent column never marks a
	 * currency record non-empty.
	 */
	public class CurrencyRecord extends MemberRecord {
		@Override
		public void setParentMember(String s) {
		}

		@Override
		public void getAttributeString(StringBuffer sb) {
			addAttribute(sb, "Scale", m_sScale);
			addAttribute(sb, "TranslationOperator", m_sTranslationOperator);
			addAttribute(sb, "DisplayInICT", m_sDisplayInICT);
		}
	
		public void setScale(String s) {
			m_sScale = validate(s, DEFAULT_SCALE);
		}

		public void setTranslationOperator(String s) {
			m_sTranslationOperator = validate(s, null);
		}

		public void setDisplayInICT(String s) {
			m_sDisplayInICT = validate(s, DEFAULT_DISPLAY_IN_ICT);
		}

		private final static String DEFAULT_SCALE = "0";
		private String m_sScale = DEFAULT_SCALE;
		private String m_sTranslationOperator;
		private final static String DEFAULT_DISPLAY_IN_ICT = "N";
		private String m_sDisplayInICT = DEFAULT_DISPLAY_IN_ICT;
	}
		
	/**
	 * Base of every record type. It holds the member label, the parent label, up to NUM_LANGUAGES
	 * descriptions, and the emptiness flag that decides whether a row is kept.
	 */
	public abstract class MemberRecord {
		public boolean isEmpty() {
			return m_bIsEmpty;
		}
		
		public MemberRecord() {
			for (int i = 0; i < NUM_LANGUAGES; i++) {
				m_sDescriptions[i] = null;
			}
			// A record with no parent column sits at the root by default.
			m_sParentMemberName = HFMMetaDataLoader.XML_ROOT_NAME;
		}
		
		/**
		 * Every setter goes through this normaliser. A null value returns the default without
		 * touching the empty flag. Otherwise the value is trimmed: a non-blank result marks the
		 * record non-empty, and a blank one is replaced by the default. For example, "  Y "
		 * returns "Y" and clears the flag, while "   " with default "N" returns "N" and leaves the
		 * flag as it was.
		 */
		protected String validate(String sValue, final String sDefaultValue) {
			if ( sValue == null ) {
				return sDefaultValue;
			}
			sValue = sValue.trim();
			if ( sValue.length() > 0 ) {
				m_bIsEmpty = false;
			}
			else {
				sValue = sDefaultValue;
			}
			return sValue;
		}
		
		public void setMember(String s) {
			// A blank label stays null. The writers then emit an empty LABEL, and duplicate
			// detection treats the label as the empty string.
			m_sMemberName = validate(s, null);
		}

		/**
		 * @return the m_sMemberName
		 */
		public String getMember() {
			return m_sMemberName;
		}

		/**
		 * Removes every "DefaultParent=" occurrence, so "DefaultParent=Assets" becomes "Assets". A
		 * blank result leaves the parent null rather than XML_ROOT_NAME. The hierarchy writers and
		 * getDefaultParent substitute XML_ROOT_NAME for a null or empty parent.
		 */
		public void setParentMember(String s) {
			String parent = s;
			if ( parent != null ) {
				// replaceAll takes a regular expression, but this pattern has no special
				// characters, so it matches literally.
				parent = parent.replaceAll("DefaultParent=", "");
			}
			m_sParentMemberName = validate(parent, null);
		}

		/**
		 * @return the m_sParentMemberName
		 */
		public String getParentMember() {
			return m_sParentMemberName;
		}
		
		/**
		 * @param iLanguage Index of supported language (0 -- maximum supported)
		 * @param sDescription Description in supported language
		 */
		private void __setDescription(int iLanguage, String sDescription) {
			// Indexes at or above NUM_LANGUAGES are ignored. The public setters map the columns
			// Description, Description2 and so on up to Description10 onto slots 0 to 9.
			if ( iLanguage < NUM_LANGUAGES ) {
				m_sDescriptions[iLanguage] = validate(sDescription, null);
			}
		}

		public void setDescription(String sDescription) {
			__setDescription(0, sDescription);
		}

		public void setDescription2(String sDescription) {
			__setDescription(1, sDescription);
		}
		
		public void setDescription3(String sDescription) {
			__setDescription(2, sDescription);
		}
		
		public void setDescription4(String sDescription) {
			__setDescription(3, sDescription);
		}
		
		public void setDescription5(String sDescription) {
			__setDescription(4, sDescription);
		}

		public void setDescription6(String sDescription) {
			__setDescription(5, sDescription);
		}
		
		public void setDescription7(String sDescription) {
			__setDescription(6, sDescription);
		}
		
		public void setDescription8(String sDescription) {
			__setDescription(7, sDescription);
		}
		
		public void setDescription9(String sDescription) {
			__setDescription(8, sDescription);
		}

		public void setDescription10(String sDescription) {
			__setDescription(9, sDescription);
		}
		
		public abstract void getAttributeString(StringBuffer sb);

		/**
		 * Pairs description slot i with language i in the outer m_sLanguages, which
		 * executeMetaDataLoad loads from the driver after all rows are read and before rendering.
		 * A DESCRIPTION element is emitted only when both the language name and the description
		 * are non-empty. A prefix of the form Language= is stripped, so with language English the
		 * text "English=Cash" is written as "Cash".
		 */
		public void getDescriptionsString(StringBuffer sb) {
			if ( m_sLanguages != null ) {
				for (int i = 0; i < m_sLanguages.length; i++) {
					if ( m_sLanguages[i] != null && m_sLanguages[i].length() > 0 ) {
						// Languages beyond the ten description slots are skipped.
						if ( i < m_sDescriptions.length ) {
							if ( m_sDescriptions[i] != null && m_sDescriptions[i].length() > 0 ) {
								sb.append("\r\n<DESCRIPTION Language=\"");
								sb.append(m_sLanguages[i]);
								sb.append("\">");
								if ( m_sDescriptions[i] != null && m_sLanguages[i] != null ) {
									prepareForXML(sb, m_sDescriptions[i].replaceAll(m_sLanguages[i] + "=", ""));
								}
								sb.append("</DESCRIPTION>");
							}
						}
					}
				}
			}
		}
		
		/**
		 * A null parent is written as XML_ROOT_NAME. Only account members call this; the other
		 * sections rely on NODE elements alone.
		 */
		public void getDefaultParent(StringBuffer sb) {
			sb.append("\r\n<DEFAULTPARENT>");
			prepareForXML(sb, getParentMember() != null ? getParentMember() : XML_ROOT_NAME);
			sb.append("</DEFAULTPARENT>");
		}
		
		private String m_sMemberName;
		private String m_sParentMemberName;
		private String[] m_sDescriptions = new String[NUM_LANGUAGES];
		
		/**
		 * Starts true, and only validate clears it, when some setter receives non-blank text.
		 */
		private boolean m_bIsEmpty = true;
	}
	
	/**
	 * Language names fetched from the driver during each load. Index i names the language of
	 * description slot i in every record.
	 */
	private String[] m_sLanguages;

	static final int NUM_CUSTOM = 4;
	/**
	 * Number of description slots per record and the bound that __setDescription checks.
	 */
	static final int NUM_LANGUAGES = 10;
	/**
	 * Parent label used when a record has no parent, both in DEFAULTPARENT and in every hierarchy
	 * NODE.
	 */
	static final String XML_ROOT_NAME = "#root";
	
	/**
	 * The driver and connection handle are copied from the statement context once, at
	 * construction, and used for every driver call in a load.
	 */
	private HFMDriverJNI m_driverJNI;
	private int m_nConnectionHandle;

	private final HFMStatementContext m_statementContext;

	public HFMMetaDataLoader(HFMStatementContext statementContext)
	{
		m_statementContext = statementContext;
		m_driverJNI = statementContext.getDriver();
		m_nConnectionHandle = statementContext.getConnectionHandle();
	}
	
	// iDimension bit flags: 1 currency, 2 scenario, 4 entity, 8 account, 0x10/0x20/0x40/0x80/0x400 custom
	public HFMLoadExtractStatistics executeMetaDataLoad(final int iDimension,
			String sLoadDimension, final ResultSet rs, final String[] columnNames,
			final HFMMetaDataLoadOptions hfmMetaDataLoadOptions, final String sLogFile,
			final HFMStatementContext context) throws HFMException {
		// Every step below runs in a fixed order: resolve setters, read all rows, fetch the schema
		// version and languages, write the file, then call the driver and clean up.
		context.logDebug("HFMMetaDataLoader.executeMetaDataLoad() iDimension=" + iDimension);
		context.logDebug("HFMMetaDataLoader.executeMetaDataLoad() dimension=" + hfmMetaDataLoadOptions.getLoadDimension());
		boolean accountExtDim = false;
		// Custom dimension names come from the driver. accountExtDim is true when they are not the
		// Custom1 to Custom4 set. That switches account rendering to name-based attributes,
		// enables the per-row map step, and adds the REPORT and CUSTOMDIMDEFS elements.
		String[] customDimensionList = m_driverJNI.getCustomDimensionNameList(m_nConnectionHandle);
		accountExtDim = !ODIHFMUtil.isCustom1To4(customDimensionList);
		if ( customDimensionList != null ) {
			for ( int i = 0; i < customDimensionList.length; i++ ) {
				context.logDebug("\tcustom dimension=" + customDimensionList[i]);
			}
		}
		final StringBuffer sb = new StringBuffer(256);
		String sFileData = null;
		File fileData = null;

		ArrayList members = new ArrayList(256);

		long lProcessedRecords = 0;

		// One setter per column, resolved once before any row is read. An entry stays null when no
		// flag selects a record class, or when an account column has no setter under
		// accountExtDim; the row loop skips null entries.
		Method[] dimBeanSetters = new Method[columnNames.length];
		String sColumnName = null;
		OutputStream os = null;
		boolean bFileWritten = false;
		try {
			// The first matching flag, in the order currency, scenario, entity, account, custom,
			// picks the class. With both the entity and account flags set, Entity setters are
			// used. getMethod also finds inherited public setters such as setMember,
			// setParentMember and setDescription2. A column with no matching one-String setter
			// throws NoSuchMethodException, which is reported below with the column name.
			for ( int i = 0; i < columnNames.length; i++ ) {
				sColumnName = columnNames[i];
				if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CURRENCIES) != 0) {
					dimBeanSetters[i] = CurrencyRecord.class.getMethod("set" + sColumnName, SETTER_ARGS_CLASSES);
				} else if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_SCENARIOS) != 0) {
					dimBeanSetters[i] = ScenarioRecord.class.getMethod("set" + sColumnName, SETTER_ARGS_CLASSES);
				} else if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_ENTITIES) != 0) {
					dimBeanSetters[i] = EntityRecord.class.getMethod("set" + sColumnName, SETTER_ARGS_CLASSES);
				} else if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_ACCOUNTS) != 0) {
					try {
						dimBeanSetters[i] = AccountRecord.class.getMethod("set" + sColumnName, SETTER_ARGS_CLASSES);
					}
					catch (NoSuchMethodException nsme) {
						//  note that the caller has to deal with the null member in the dimBeanSetters array
						if ( !accountExtDim ) {
							// Outside the extended case an unknown account column is an error.
							// Inside it, columns such as ProductTopMember are left for the per-row
							// map step.
							throw nsme;
						}
					}
				} else if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM1) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM2) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM3) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM4) != 0) {
					dimBeanSetters[i] = CustomRecord.class.getMethod("set" + sColumnName, SETTER_ARGS_CLASSES);
				}
			}

			// The record class is chosen in the same flag order as the setter lookup, so each
			// setter is invoked on an instance of the class it was resolved from.
			while (rs.next()) {
				MemberRecord record = null;
				if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CURRENCIES) != 0) {
					record = new CurrencyRecord();
				} else if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_SCENARIOS) != 0) {
					record = new ScenarioRecord();
				} else if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_ENTITIES) != 0) {
					record = new EntityRecord();
				} else if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_ACCOUNTS) != 0) {
					record = new AccountRecord();
				} else if ((iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM1) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM2) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM3) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM4) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM) != 0) {
					
					record = new CustomRecord();
				}
				
				for ( int i = 0; i < columnNames.length; i++ ) {
					final Method setter = dimBeanSetters[i];
					if ( setter == null ) {
						continue;
					}
					// The column read is the setter name without its "set" prefix, which is the
					// original column name. The value is passed as its toString or as null, so a
					// numeric 2 arrives as "2".
					sColumnName = setter.getName().substring(3);
					final Object columnValue = rs.getObject(sColumnName);
					final String sColumnValue = (columnValue != null) ? columnValue.toString() : null;
					// An exception thrown inside a setter arrives wrapped in
					// InvocationTargetException and is converted in the catch below.
					setter.invoke(record, new Object[] { sColumnValue });
				}

				// For each custom dimension, the row is probed for its TopMember and Enable...Aggr
				// columns. A missing column, a non-String value failing the cast, or a failed
				// invocation is swallowed, so the value simply stays unset.
				if ( record != null && accountExtDim) {
					for ( int i = 0; i < customDimensionList.length; i++ ) {
						final Method setter = AccountRecord.class.getMethod("setCustomDimensionValue", SETTER_CUSTOM_DIMENSION_ARGS_CLASSES);
						String k = customDimensionList[i] + "TopMember";
						try {
							final Object v = rs.getObject(k);
							if ( v != null ) {
								setter.invoke(record, new Object[] { k,  (String)v });							
							}
						}
						catch (Exception e) {
						}
						k = "Enable" + customDimensionList[i] + "Aggr";
						try {
							final Object v = rs.getObject(k);
							if ( v != null ) {
								setter.invoke(record, new Object[] { k,  (String)v });							
							}
						}
						catch (Exception e) {
						}
					}					
				}
				
				
				// Rows whose setters saw only null or blank values are dropped, so they neither
				// appear in the XML nor count toward the processed total.
				if ( record != null && !record.isEmpty() ) {
					members.add(record);
				}
			}

			
		
			// The schema version and languages are fetched only after all rows are read.
			// m_sLanguages must be set before any getDescriptionsString call below.
			final String sSchemaVersion = m_driverJNI.getSchemaVersion(m_nConnectionHandle);
			context.logDebug("Target XML schema version=" + sSchemaVersion);

			m_sLanguages = m_driverJNI.getLanguages(m_nConnectionHandle);
			
			
			// The file is created in the context's temp directory with the prefix ~ODI and the
			// suffix .xml. Its path is later reused to derive the name of the current.xml
			// companion file.
			fileData = File.createTempFile("~ODI", ".xml", new File(m_statementContext.getTempDirectory()));
			sFileData = fileData.toString();

			final FileOutputStream fos = new FileOutputStream(sFileData);
			final int BUFFER_SIZE = 16384;
			os = new BufferedOutputStream(fos, BUFFER_SIZE);

			// write the Unicode byte markers
			os.write(0xFF); // little-endian (PC)
			// These two bytes form the byte-order mark that matches the low-byte-first encoding in
			// writeString and the UTF-16 declaration that follows.
			os.write(0xFE);

			// write the document
			writeString(os, "<?xml version=\"1.0\" encoding=\"UTF-16\"?>\r\n<HSMETADATA>\r\n");

			if ( !accountExtDim ) {
				writeString(os, "\r\n\t<SCHEMA_VERSION>" + sSchemaVersion + "</SCHEMA_VERSION>\r\n");
			}
			else {
				// The extended layout also writes a REPORT element after the schema version.
				writeString(os, "\r\n\t<SCHEMA_VERSION>" + sSchemaVersion + "</SCHEMA_VERSION>\r\n");

				writeString(os, "\t<REPORT NAME=\"Metadata Report\" TYPE=\"Metadata\"></REPORT>\r\n");
			}
			
			// Aliases are numbered from 1 in the driver's order. For the list Product, Market this
			// writes Num 1 Alias Product and then Num 2 Alias Market.
			if ( accountExtDim && customDimensionList != null ) {
				writeString(os, "\t<CUSTOMDIMDEFS>\r\n");
				for ( int i = 1; i <= customDimensionList.length; i++ ) {
					writeString(os, "\t<CUSTOMDIMDEF Num=\"" + i + "\" Alias=\"" + customDimensionList[i-1] + "\" />\r\n");
				}
				writeString(os, "</CUSTOMDIMDEFS>\r\n");
			}
			writeString(os, "\r\n\t<PRODUCT_ID>HFM</PRODUCT_ID>\r\n");



			// Each section builds its text in a buffer first, so its wrapper element is written
			// only when the section has content.
			StringBuffer strbufMembers = new StringBuffer(10000);
			
			// Currencies count each member as it is rendered. They have no duplicate filter and no
			// hierarchy, so every kept row becomes one CURRENCY element.
			if ( (iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CURRENCIES) != 0 ) {
				for (int i = 0; i < members.size(); i++) {
					// The cast expects the records that the row loop created for the currency
					// flag.
					CurrencyRecord record = (CurrencyRecord)members.get(i);
					
					strbufMembers.append("\t\t<CURRENCY><LABEL>");
					prepareForXML(strbufMembers, record.getMember());
					strbufMembers.append("</LABEL>");
	
					// sb is a shared scratch buffer that is cleared before each use, so output
					// from the previous record never leaks into the next.
					sb.setLength(0);
	
					record.getAttributeString(sb);
					record.getDescriptionsString(sb);
					
					strbufMembers.append(sb.toString());
					strbufMembers.append("</CURRENCY>\r\n");
					
					lProcessedRecords++;
				}
			}

			if ( strbufMembers.length() > 0 ) {
				writeString(os, "\t<CURRENCIES>\r\n");
				writeString(os, strbufMembers.toString());
				writeString(os, "\t</CURRENCIES>\r\n");
			}

			
			
			// Holds upper-cased labels already written as MEMBER entries. It is shared by the
			// account, entity, scenario and custom sections, so a label is written once regardless
			// of case: Cash followed by CASH keeps only Cash. The hierarchy loops do not consult
			// it, so every record still yields a NODE.
			ArrayList distinctMembers = new ArrayList();
			
			strbufMembers = new StringBuffer(10000);


			
			
			if ( (iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_ACCOUNTS) != 0 ) {
				for (int i = 0; i < members.size(); i++) {
					AccountRecord record = (AccountRecord)members.get(i);
					
					// A null label is tracked as the empty string, so only the first unlabeled
					// record is written as a member.
					String member = (record.getMember()!=null?record.getMember():"");
					if ( distinctMembers.contains(member.toUpperCase()) ) {
						continue;
					}
					distinctMembers.add(member.toUpperCase());
					
					// The MEMBERS opener is added when the first member is written. An empty
					// section therefore leaves the buffer empty, and the closing tag is skipped.
					if ( strbufMembers.length() < 1 ) {
						strbufMembers.append("\t\t<MEMBERS>\r\n");
					}
					
					strbufMembers.append("\t\t\t<MEMBER>\r\n<LABEL>");
					prepareForXML(strbufMembers, record.getMember());
					strbufMembers.append("</LABEL>");
	
					sb.setLength(0);
					
					// The fixed renderer is used for the Custom1 to Custom4 layout; otherwise
					// attribute names come from the driver's dimension list.
					if ( !accountExtDim ) {
						record.getAttributeString(sb);
					}
					else {
						record.getAttributeString(sb, customDimensionList);
					}
					
					// Account members carry DEFAULTPARENT inside MEMBER, which the entity,
					// scenario and custom members do not.
					record.getDefaultParent(sb);
					record.getDescriptionsString(sb);
					
					strbufMembers.append(sb.toString());
					strbufMembers.append("\r\n</MEMBER>\r\n");
					
				}
			}
			if ( strbufMembers.length() > 0 ) {
				strbufMembers.append("\t\t</MEMBERS>\r\n");
			}
				
			StringBuffer strbufHierarchy = new StringBuffer(10000);
			if ( (iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_ACCOUNTS) != 0 ) {
				for (int i = 0; i < members.size(); i++) {
					AccountRecord record = (AccountRecord)members.get(i);
					
					String sParentMemberName =  record.getParentMember();
					// A null or empty parent becomes XML_ROOT_NAME, so a top-level account X
					// yields a NODE with PARENT #root and CHILD X.
					if ( sParentMemberName == null || sParentMemberName.length() == 0 ) {
						sParentMemberName = XML_ROOT_NAME;
					}
					
					if ( strbufHierarchy.length() < 1 ) {
						strbufHierarchy.append("\t\t<HIERARCHY>\r\n");
					}
					strbufHierarchy.append("<NODE>\r\n\t<PARENT>");
					sb.setLength(0);
					prepareForXML(sb, sParentMemberName);
					strbufHierarchy.append(sb.toString() + "</PARENT>\r\n\t<CHILD>");
					sb.setLength(0);
					prepareForXML(sb, record.getMember());
					strbufHierarchy.append(sb.toString() + "</CHILD>\r\n</NODE>\r\n");
					
					// The processed count grows by one per hierarchy node, so duplicate labels
					// skipped in MEMBERS are still counted: three rows carrying two distinct
					// labels count three.
					lProcessedRecords++;
				}
				if ( strbufHierarchy.length() > 0 ) {
					strbufHierarchy.append("\t\t</HIERARCHY>\r\n");
				}
			}
			// The dimension element is written when either buffer has content, with members before
			// the hierarchy.
			if ( strbufMembers.length() > 0 || strbufHierarchy.length() > 0 ) {
				writeString(os, "\t<DIMENSION Name=\"Account\">\r\n");
				writeString(os, strbufMembers.toString());
				writeString(os, strbufHierarchy.toString());
				writeString(os, "\t</DIMENSION>\r\n");
			}
		
			strbufMembers = new StringBuffer(10000);
			if ( (iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_ENTITIES) != 0 ) {
				for (int i = 0; i < members.size(); i++) {
					EntityRecord record = (EntityRecord)members.get(i);
					
					String member = (record.getMember()!=null?record.getMember():"");
					if ( distinctMembers.contains(member.toUpperCase()) ) {
						continue;
					}
					distinctMembers.add(member.toUpperCase());
					
					if ( strbufMembers.length() < 1 ) {
						strbufMembers.append("\t\t<MEMBERS>\r\n");
					}
					
					strbufMembers.append("\t\t\t<MEMBER><LABEL>");
					prepareForXML(strbufMembers, record.getMember());
					strbufMembers.append("</LABEL>");
	
					sb.setLength(0);
	
					record.getAttributeString(sb);
					record.getDescriptionsString(sb);
					
					strbufMembers.append(sb.toString());
					strbufMembers.append("</MEMBER>\r\n");
				}
			}
			if ( strbufMembers.length() > 0 ) {
				strbufMembers.append("\t\t</MEMBERS>\r\n");
			}
				
			// The entity hierarchy mirrors the account one but writes each NODE on a single line.
			strbufHierarchy = new StringBuffer(10000);
			if ( (iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_ENTITIES) != 0 ) {
				for (int i = 0; i < members.size(); i++) {
					EntityRecord record = (EntityRecord)members.get(i);
					
					String sParentMemberName =  record.getParentMember();
					if ( sParentMemberName == null || sParentMemberName.length() == 0 ) {
						sParentMemberName = XML_ROOT_NAME;
					}
					
					if ( strbufHierarchy.length() < 1 ) {
						strbufHierarchy.append("\t\t<HIERARCHY>\r\n");
					}
					strbufHierarchy.append("\t\t\t<NODE><PARENT>");
					sb.setLength(0);
					prepareForXML(sb, sParentMemberName);
					strbufHierarchy.append(sb.toString() + "</PARENT><CHILD>");
					sb.setLength(0);
					prepareForXML(sb, record.getMember());
					strbufHierarchy.append(sb.toString() + "</CHILD></NODE>\r\n");
					
					lProcessedRecords++;
				}
				if ( strbufHierarchy.length() > 0 ) {
					strbufHierarchy.append("\t\t</HIERARCHY>\r\n");
				}
			}
			if ( strbufMembers.length() > 0 || strbufHierarchy.length() > 0 ) {
				writeString(os, "\t<DIMENSION Name=\"Entity\">\r\n");
				writeString(os, strbufMembers.toString());
				writeString(os, strbufHierarchy.toString());
				writeString(os, "\t</DIMENSION>\r\n");
			}

			
			strbufMembers = new StringBuffer(10000);
			if ( (iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_SCENARIOS) != 0 ) {
				for (int i = 0; i < members.size(); i++) {
					ScenarioRecord record = (ScenarioRecord)members.get(i);
					
					String member = (record.getMember()!=null?record.getMember():"");
					if ( distinctMembers.contains(member.toUpperCase()) ) {
						continue;
					}
					distinctMembers.add(member.toUpperCase());
					
					if ( strbufMembers.length() < 1 ) {
						strbufMembers.append("\t\t<MEMBERS>\r\n");
					}
					
					strbufMembers.append("\t\t\t<MEMBER><LABEL>");
					prepareForXML(strbufMembers, record.getMember());
					strbufMembers.append("</LABEL>");
	
					sb.setLength(0);
	
					record.getAttributeString(sb);
					record.getDescriptionsString(sb);
					
					strbufMembers.append(sb.toString());
					strbufMembers.append("</MEMBER>\r\n");
				}
			}
			if ( strbufMembers.length() > 0 ) {
				strbufMembers.append("\t\t</MEMBERS>\r\n");
			}
				
			strbufHierarchy = new StringBuffer(10000);
			if ( (iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_SCENARIOS) != 0 ) {
				for (int i = 0; i < members.size(); i++) {
					ScenarioRecord record = (ScenarioRecord)members.get(i);
					
					String sParentMemberName =  record.getParentMember();
					if ( sParentMemberName == null || sParentMemberName.length() == 0 ) {
						sParentMemberName = XML_ROOT_NAME;
					}
					
					if ( strbufHierarchy.length() < 1 ) {
						strbufHierarchy.append("\t\t<HIERARCHY>\r\n");
					}
					strbufHierarchy.append("\t\t\t<NODE><PARENT>");
					sb.setLength(0);
					prepareForXML(sb, sParentMemberName);
					strbufHierarchy.append(sb.toString() + "</PARENT><CHILD>");
					sb.setLength(0);
					prepareForXML(sb, record.getMember());
					strbufHierarchy.append(sb.toString() + "</CHILD></NODE>\r\n");
					
					lProcessedRecords++;
				}
				if ( strbufHierarchy.length() > 0 ) {
					strbufHierarchy.append("\t\t</HIERARCHY>\r\n");
				}
			}
			if ( strbufMembers.length() > 0 || strbufHierarchy.length() > 0 ) {
				writeString(os, "\t<DIMENSION Name=\"Scenario\">\r\n");
				writeString(os, strbufMembers.toString());
				writeString(os, strbufHierarchy.toString());
				writeString(os, "\t</DIMENSION>\r\n");
			}


			// The custom section runs for any of the custom flags. The label it writes comes from
			// sLoadDimension, not from the flag.
			final boolean bGenerate = (iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM1) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM2) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM3) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM4) != 0 ||
							(iDimension & HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM) != 0;
			
			strbufMembers = new StringBuffer(10000);
			if ( bGenerate ) {
				for (int i = 0; i < members.size(); i++) {
					// The cast expects the CustomRecord instances that the row loop created for
					// the custom flags.
					CustomRecord record = (CustomRecord)members.get(i);
					
					String member = (record.getMember()!=null?record.getMember():"");
					if ( distinctMembers.contains(member.toUpperCase()) ) {
						continue;
					}
					distinctMembers.add(member.toUpperCase());
					
					if ( strbufMembers.length() < 1 ) {
						strbufMembers.append("\t\t<MEMBERS>\r\n");
					}
					
					strbufMembers.append("\t\t\t<MEMBER><LABEL>");
					prepareForXML(strbufMembers, record.getMember());
					strbufMembers.append("</LABEL>");
	
					sb.setLength(0);
	
					record.getAttributeString(sb);
					record.getDescriptionsString(sb);
					
					strbufMembers.append(sb.toString());
					strbufMembers.append("</MEMBER>\r\n");
				}
				if ( strbufMembers.length() > 0 ) {
					strbufMembers.append("\t\t</MEMBERS>\r\n");
				}
			}
				
			strbufHierarchy = new StringBuffer(10000);
			if ( bGenerate ) {
				for ( int i = 0; i < members.size(); i++) {
					CustomRecord record = (CustomRecord)members.get(i);
					
					String sParentMemberName =  record.getParentMember();
					if ( sParentMemberName == null || sParentMemberName.length() == 0 ) {
						sParentMemberName = XML_ROOT_NAME;
					}
					
					if ( strbufHierarchy.length() < 1 ) {
						strbufHierarchy.append("\t\t<HIERARCHY>\r\n");
					}
					strbufHierarchy.append("\t\t\t<NODE><PARENT>");
					sb.setLength(0);
					prepareForXML(sb, sParentMemberName);
					strbufHierarchy.append(sb.toString() + "</PARENT><CHILD>");
					sb.setLength(0);
					prepareForXML(sb, record.getMember());
					strbufHierarchy.append(sb.toString() + "</CHILD>");

					sb.setLength(0);
					// AggrWeight is appended inside NODE after CHILD, which is why CustomRecord
					// keeps it out of getAttributeString.
					record.getNodeAttributeString(sb);
					strbufHierarchy.append(sb.toString() + "</NODE>\r\n");
					
					lProcessedRecords++;
				}
				if ( strbufHierarchy.length() > 0 ) {
					strbufHierarchy.append("\t\t</HIERARCHY>\r\n");
				}
			}
			if ( strbufMembers.length() > 0 || strbufHierarchy.length() > 0 ) {
				// The dimension name comes from sLoadDimension, unlike the fixed Account, Entity
				// and Scenario names, and it is written without escaping.
				writeString(os, "\t<DIMENSION Name=\"" + sLoadDimension);
				writeString(os, "\">\r\n");
				writeString(os, strbufMembers.toString());
				writeString(os, strbufHierarchy.toString());
				writeString(os, "\t</DIMENSION>\r\n");
			}

			writeString(os, "</HSMETADATA>\r\n");
			// Set only after the closing tag is written, so any exception before this point leaves
			// the file marked incomplete for the finally block.
			bFileWritten = true;
		} catch (SQLException ex) {
			// Checked failures from JDBC, file I/O and reflection are rethrown as HFMException
			// carrying only the original message.
			throw new HFMException(ex.getMessage());
		} catch (IOException ex) {
			throw new HFMException(ex.getMessage());
		} catch (NoSuchMethodException ex) {
			// sColumnName still holds the column whose setter lookup failed, so the message names
			// the offending column.
			final String sMsg = MessageFormat.format(Messages.getMessage("ERROR_INVALID_METADATA_PROPERTY"), new Object[] {sColumnName});
			throw new HFMException(sMsg);
		} catch (IllegalAccessException ex) {
			throw new HFMException(ex.getMessage());
		} catch (InvocationTargetException ex) {
			throw new HFMException(ex.getMessage());
		} catch (HFMException ex) {
			throw ex;
		} finally {
			// Flushing and closing here ensure the driver below reads the complete file. An error
			// while closing is ignored.
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
			} catch (IOException ex) {
			}
			// A file left incomplete by a failure is dropped as the driver call below drops a
			// written one.
			if (!bFileWritten && fileData != null && hfmMetaDataLoadOptions.getDropTempDataFile()) {
				fileData.delete();
			}
			
			members = null;
		}
		
		// Reached only after a successful write, because every exception in the try above is
		// rethrown.
		try {
			context.logDebug("HFMDriver called");
			m_driverJNI.executeMetaDataLoad(m_nConnectionHandle, sFileData, sLogFile, hfmMetaDataLoadOptions);
		}
		finally {
			// drop temporary file
			if (fileData != null && fileData.exists() && hfmMetaDataLoadOptions.getDropTempDataFile() ) {
				context.logDebug("Dropping temporary data file");
				fileData.delete();
			}

			if (sFileData != null) {
				// The companion name replaces the last three characters, xml, with current.xml:
				// ~ODI123.xml gives ~ODI123.current.xml. A file of that name is deleted if it
				// exists and dropping is enabled.
				final String sFileDataCurrent = sFileData.substring(0,
						sFileData.length() - 3)
						+ "current.xml";
				final File fileDataCurrent = new File(sFileDataCurrent);
				if (fileDataCurrent != null && fileDataCurrent.exists() && hfmMetaDataLoadOptions.getDropTempDataFile() ) {
					context.logDebug("Dropping temporary data file");
					fileDataCurrent.delete();
				}
			}
		}

		// The first figure is the sum of currency members and hierarchy nodes counted above; the
		// second is always 0.
		return new HFMLoadExtractStatistics(lProcessedRecords, 0);
	}
		
	/**
	 * There is nothing to release here: the stream and temporary files are handled inside
	 * executeMetaDataLoad.
	 */
	public void close()
	{
	}
	
	/**
	 * Does nothing; an ongoing load runs to completion.
	 */
	public void cancel() {
	}

	
	/**
	 * Writes each UTF-16 code unit low byte first, to match the FF FE mark and the UTF-16
	 * declaration. For example, 'A' (0x0041) becomes 41 00 and '€' (0x20AC) becomes AC 20.
	 * Characters outside the basic plane are already surrogate pairs in a Java String, so each
	 * half is written in turn.
	 */
	private static void writeString(OutputStream os, String s) throws IOException {
		if ( s != null ) {
			final int len = s.length();
			for (int i = 0; i < len; i++) {
				char ch = s.charAt(i);
				int iWord = (int) ch;
				int iByte1 = iWord & 0xff;
				int iByte2 = (iWord >>> 8) & 0xff;
				os.write(iByte1);
				os.write(iByte2);
			}
		}
	}

	
	/**
	 * Only the value is escaped; the name is written as given. For example, ("IsICP", "Y") appends
	 * a newline and then <AT Name="IsICP">Y</AT>. An empty or null name leaves out the Name
	 * attribute.
	 */
	private static void addAttribute(StringBuffer sb, String sName, String sValue) {
		sb.append("\n<AT");
		if ( sName != null && sName.length() > 0 ) {
			sb.append(" Name=\"");
			sb.append(sName);
			sb.append('\"');
		}
		sb.append('>');
		prepareForXML(sb, sValue);
		sb.append("</AT>");
	}

	/**
	 * Escapes reserved XML characters and line breaks in the given string
	 * and appends the result to the given string buffer.
	 *
	 * @param s string to normalize; may be <code>null</code> or empty, in which case
	 *            nothing is appended to the string buffer
	 */
	private static void normalize(StringBuffer sb, String s) {
		if ( s == null || s.length() == 0 ) {
			return;
		}

		int iLen = s != null ? s.length() : 0;
		for (int i = 0; i < iLen; i++) {
			char ch = s.charAt(i);
			// Only these four characters and CR/LF are replaced; every other character, including
			// the apostrophe, is copied unchanged.
			switch (ch) {
			case '<': {
				sb.append("&lt;");
				break;
			}
			case '>': {
				sb.append("&gt;");
				break;
			}
			case '&': {
				sb.append("&amp;");
				break;
			}
			case '"': {
				sb.append("&quot;");
				break;
			}
			// Line breaks become the numeric references &#13; and &#10;, so they reach the output
			// as characters and not as raw line breaks.
			case '\r':
			case '\n': {
				sb.append("&#");
				// Integer.toString of the char gives its decimal code: 13 for CR and 10 for LF.
				sb.append(Integer.toString(ch));
				sb.append(';');
				break;
			}
			default: {
				sb.append(ch);
			}
			}
		}		
	}

	/**
	 * Every writer in the file escapes text through this method, which delegates to normalize.
	 */
	private static void prepareForXML(final StringBuffer sb, final String s) {
		normalize(sb, s);
	}	

	/**
	 * Parameter types for the reflective getMethod lookups: one String for column setters, and two
	 * Strings for setCustomDimensionValue.
	 */
	static final Class[] SETTER_ARGS_CLASSES = { String.class };
	static final Class[] SETTER_CUSTOM_DIMENSION_ARGS_CLASSES = { String.class, String.class };
	
}
