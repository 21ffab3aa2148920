// Stand-in for the Essbase Java API (not the vendor's code): a member of a cube's outline with the
// properties a metadata record is built from. Each option is a code with the stand-in's own letter
// for it (the letter the outline file may give instead of the code).
package com.essbase.api.metadata;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;

public interface IEssMember {

	String getName() throws EssException;

	/** The parent's name; null for a dimension's own member. */
	String getParentMemberName() throws EssException;

	/** The dimension the member belongs to. */
	String getDimensionName() throws EssException;

	/** The stand-in keeps one alias per member, read whatever alias table is named; null if none. */
	String getAlias(String aliasTable) throws EssException;

	EEssShareOption getShareOption() throws EssException;

	boolean isTwoPassCalculationMember() throws EssException;

	EEssConsolidationType getConsolidationType() throws EssException;

	/** Never null; empty when the member has no UDA. */
	String[] getUDAs() throws EssException;

	String getFormula() throws EssException;

	String getDescription() throws EssException;

	EEssTimeBalanceOption getTimeBalanceOption() throws EssException;

	EEssTimeBalanceSkipOption getTimeBalanceSkipOption() throws EssException;

	boolean isExpenseMember() throws EssException;

	EEssCurrencyConversionType getCurrencyConversionType() throws EssException;

	String getCurrencyCategoryOrName() throws EssException;

	/** All members below this one, in outline order (each parent before its children). */
	IEssIterator getDescendants() throws EssException;

	/** The attribute members associated with this member (IEssMember each). */
	IEssIterator getAssociatedAttributes() throws EssException;

	/** An option code and its letter. */
	class EEssOption {
		private final int code;

		private final String letter;

		protected EEssOption(int code, String[] letters) {
			this.code = code;
			this.letter = code < letters.length ? letters[code] : "";
		}

		public int intValue() {
			return code;
		}

		public String stringValue() {
			return letter;
		}
	}

	/** 0 S store, 1 N never share, 2 O label only, 4 V dynamic calc and store, 5 X dynamic calc. */
	class EEssShareOption extends EEssOption {
		public static final String[] LETTERS = { "S", "N", "O", "", "V", "X", "" };

		public EEssShareOption(int code) {
			super(code, LETTERS);
		}
	}

	/** 0 + 1 - 2 * 3 / 4 % 5 ~ (ignored) 6 ^ (never). */
	class EEssConsolidationType extends EEssOption {
		public static final String[] LETTERS = { "+", "-", "*", "/", "%", "~", "^" };

		public EEssConsolidationType(int code) {
			super(code, LETTERS);
		}
	}

	/** 0 none, 1 F first, 2 L last, 3 A average. */
	class EEssTimeBalanceOption extends EEssOption {
		public static final String[] LETTERS = { "", "F", "L", "A" };

		public EEssTimeBalanceOption(int code) {
			super(code, LETTERS);
		}
	}

	/** 0 none, 1 M skip missing, 2 Z skip zeros, 3 B skip both. */
	class EEssTimeBalanceSkipOption extends EEssOption {
		public static final String[] LETTERS = { "", "M", "Z", "B" };

		public EEssTimeBalanceSkipOption(int code) {
			super(code, LETTERS);
		}
	}

	/** 0 none, 1 N no conversion, 2 C converted by the member's currency category. */
	class EEssCurrencyConversionType extends EEssOption {
		public static final String[] LETTERS = { "", "N", "C" };

		public EEssCurrencyConversionType(int code) {
			super(code, LETTERS);
		}
	}
}
