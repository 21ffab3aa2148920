/*
 * Turns one outline member into a row whose values follow the order of the given source column
 * names. buildRecordMap fills a map keyed by upper-cased field names with the member's properties,
 * turning enumerated settings into short codes through the switch helpers, adding account-only
 * fields when the dimension is flagged as accounts, and one entry per attribute dimension taken
 * from the MemberAttributeMap. getNextRecord then looks each source column up in that map without
 * regard to case, so any column with no matching key comes out null.
 */
package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssMember;

import java.util.HashMap;

/***
 * This class builds metadata records for members using the Essbase Java API
 */
public class EssbaseMetaRecordBuilder {
	private String[] sourceColumns;

	private static final String PARENT_NAME = "ParentName";

	private static final String MEMBER_NAME = "MemberName";

	private static final String ALIAS = "Alias";

	private static final String DATA_STORAGE = "DataStorage";

	private static final String TWO_PASS_CALC = "TwoPassCalc";

	private static final String CONSOLIDATION = "Consolidation";

	private static final String UDA = "UDA";

	private static final String FORMULA = "Formula";

	private static final String COMMENT = "Comment";

	private static final String TIME_BALANCE = "TimeBalance";

	private static final String TIME_BALANCE_SKIP = "TimeBalanceSkip";

	private static final String VAR_REPORTING = "VarReporting";

	private static final String CURR_CONV = "CurrConv";

	private static final String CURR_CONV_CATEGORY = "CurrConvCategory";

	private boolean isAccountDimension = false;

	private IEssCube cube = null;

	private MemberAttributeMap mbrAttMap = null;

	public EssbaseMetaRecordBuilder(String[] sourceColumns, boolean isAccDim, IEssCube cube, MemberAttributeMap mbrAttMap) {
		this.sourceColumns = sourceColumns;

		this.isAccountDimension = isAccDim;

		this.cube = cube;
		this.mbrAttMap = mbrAttMap;
	}

	public Object[] getNextRecord(IEssMember mbr) throws EssException {

		Object[] record = new Object[sourceColumns.length];
		HashMap map = buildRecordMap(mbr);

		for (int i = 0; i < record.length; i++) {
			// For example, a column named "memberName" finds the key "MEMBERNAME".
			record[i] = map.get(sourceColumns[i].toUpperCase());
		}

		return record;
	}

	/***
	 * This method builds the map containing key-value pair for each column
	 * name. We convert the column names to upper case for case-insensitive
	 * lookup on the map.
	 * 
	 * @param mbr
	 * @return map of upper case column names to values
	 * @throws EssException
	 */
	private HashMap buildRecordMap(IEssMember mbr) throws EssException {
		HashMap map = new HashMap();
		map.put(PARENT_NAME.toUpperCase(), mbr.getParentMemberName());
		map.put(MEMBER_NAME.toUpperCase(), mbr.getName());
		map.put(ALIAS.toUpperCase(), mbr.getAlias(null));
		map.put(DATA_STORAGE.toUpperCase(), getShareOption(mbr));
		map.put(TWO_PASS_CALC.toUpperCase(), mbr.isTwoPassCalculationMember() ? "T" : "");
		map.put(CONSOLIDATION.toUpperCase(), getConsolidationType(mbr));
		map.put(UDA.toUpperCase(), getUDA(mbr));
		map.put(FORMULA.toUpperCase(), mbr.getFormula());
		map.put(COMMENT.toUpperCase(), mbr.getDescription());

		// For other dimensions these keys are absent, so matching columns are null rather than
		// empty.
		if (isAccountDimension) {
			map.put(TIME_BALANCE.toUpperCase(), getTimeBalanceOption(mbr));
			map.put(TIME_BALANCE_SKIP.toUpperCase(), getTimeBalanceSkipOption(mbr));
			map.put(VAR_REPORTING.toUpperCase(), mbr.isExpenseMember() ? "E" : "");
			map.put(CURR_CONV.toUpperCase(), getCurrencyConversionType(mbr));
			map.put(CURR_CONV_CATEGORY.toUpperCase(), mbr.getCurrencyCategoryOrName());
		}

		String[] attributeDimensions = mbrAttMap.getAttributeDimensions();
		for (int i = 0; attributeDimensions != null && i < attributeDimensions.length; i++) {
			// These entries go in last, so an attribute dimension named like a fixed field
			// replaces that field's value.
			map.put(attributeDimensions[i].toUpperCase(), mbrAttMap.getAttribute(mbr.getName(), attributeDimensions[i]));
		}

		return map;
	}

	private String getTimeBalanceOption(IEssMember mbr) throws EssException {
		String result = "";
		// Only the listed values give a code; any other value leaves the empty string.
		switch (mbr.getTimeBalanceOption().intValue()) {
		case 0:
			result = "";
			break;
		case 1:
			result = "F";
			break;
		case 2:
			result = "L";
			break;
		case 3:
			result = "A";
			break;
		}
		return result;
	}

	private String getTimeBalanceSkipOption(IEssMember mbr) throws EssException {
		String result = "";
		switch (mbr.getTimeBalanceSkipOption().intValue()) {
		case 0:
			result = "";
			break;
		case 1:
			result = "M";
			break;
		case 2:
			result = "Z";
			break;
		case 3:
			result = "B";
			break;
		}
		return result;
	}

	private String getShareOption(IEssMember mbr) throws EssException {
		String result = "";
		// Values 3 and 6, and any value not listed, give an empty string.
		switch (mbr.getShareOption().intValue()) {
		case 0:
			result = "S";
			break;
		case 1:
			result = "N";
			break;
		case 2:
			result = "O";
			break;
		case 3:
			result = "";
			break;
		case 4:
			result = "V";
			break;
		case 5:
			result = "X";
			break;
		case 6:
			result = "";
			break;
		}
		return result;

	}

	private String getCurrencyConversionType(IEssMember mbr) throws EssException {
		IEssMember.EEssCurrencyConversionType key = mbr.getCurrencyConversionType();
		String result = "";
		// Values 1 and 2 use the enum's own string form; 0 and any other value give an empty
		// string.
		switch (key.intValue()) {
		case 0:
			result = "";
			break;
		case 1:
			result = key.stringValue();
			break;
		case 2:
			result = key.stringValue();
			break;
		}
		return result;
	}

	private String getConsolidationType(IEssMember mbr) throws EssException {
		String result = "";
		switch (mbr.getConsolidationType().intValue()) {
		case 0:
			result = "+";
			break;
		case 1:
			result = "-";
			break;
		case 2:
			result = "*";
			break;
		case 3:
			result = "/";
			break;
		case 4:
			result = "%";
			break;
		case 5:
			result = "~";
			break;
		case 6:
			result = "^";
			break;
		}
		return result;
	}

	private String getUDA(IEssMember mbr) throws EssException {
		// A null array gives null, an empty one gives "", and {"A","B"} gives "A,B".
		String[] udas = mbr.getUDAs();
		StringBuffer sb = null;
		if (udas == null)
			return null;
		else {
			sb = new StringBuffer();
			for (int i = 0; i < udas.length; i++) {
				sb.append(udas[i]);
				if (i < udas.length - 1)
					sb.append(",");
			}
			return sb.toString();
		}
	}
}
