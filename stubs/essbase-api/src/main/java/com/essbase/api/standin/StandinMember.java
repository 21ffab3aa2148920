// Stand-in for the Essbase Java API (not the vendor's code): a member of the stand-in's outline as
// read from the cube's "outline" file. A dimension is its own top member.
package com.essbase.api.standin;

import com.essbase.api.base.IEssIterator;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMember;

import java.util.ArrayList;
import java.util.List;

class StandinMember implements IEssMember, IEssDimension {
	final String name;

	final StandinMember parent;

	final StandinMember dimension;

	final List<StandinMember> children = new ArrayList<StandinMember>();

	final List<StandinMember> attributes = new ArrayList<StandinMember>();

	/** Only on a dimension: "accounts", "attribute" or null. */
	String type;

	String alias;

	int share;

	int consolidation;

	boolean twoPass;

	String[] udas = new String[0];

	String formula;

	String comment;

	int timeBalance;

	int timeBalanceSkip;

	boolean expense;

	int currencyConversion;

	String currencyCategory;

	StandinMember(String name, StandinMember parent) {
		this.name = name;
		this.parent = parent;
		this.dimension = parent == null ? this : parent.dimension;
		if (parent != null)
			parent.children.add(this);
	}

	boolean isAttribute() {
		return "attribute".equalsIgnoreCase(dimension.type);
	}

	/** 1 for a dimension, one more per level down. */
	int generation() {
		return parent == null ? 1 : parent.generation() + 1;
	}

	/** 0 for a member with no children, else one more than its highest child. */
	int level() {
		int level = 0;
		for (StandinMember child : children)
			level = Math.max(level, child.level() + 1);
		return level;
	}

	public String getName() {
		return name;
	}

	public boolean isAccountsDimension() {
		return "accounts".equalsIgnoreCase(dimension.type);
	}

	public String getParentMemberName() {
		return parent == null ? null : parent.name;
	}

	public String getDimensionName() {
		return dimension.name;
	}

	/**
	 * The alias table name is ignored and the single alias read from the outline is returned,
	 * whereas the Essbase API looks the alias up in the named table.
	 */
	public String getAlias(String aliasTable) {
		return alias;
	}

	public EEssShareOption getShareOption() {
		return new EEssShareOption(share);
	}

	public boolean isTwoPassCalculationMember() {
		return twoPass;
	}

	public EEssConsolidationType getConsolidationType() {
		return new EEssConsolidationType(consolidation);
	}

	public String[] getUDAs() {
		return udas.clone();
	}

	public String getFormula() {
		return formula;
	}

	public String getDescription() {
		return comment;
	}

	public EEssTimeBalanceOption getTimeBalanceOption() {
		return new EEssTimeBalanceOption(timeBalance);
	}

	public EEssTimeBalanceSkipOption getTimeBalanceSkipOption() {
		return new EEssTimeBalanceSkipOption(timeBalanceSkip);
	}

	public boolean isExpenseMember() {
		return expense;
	}

	public EEssCurrencyConversionType getCurrencyConversionType() {
		return new EEssCurrencyConversionType(currencyConversion);
	}

	public String getCurrencyCategoryOrName() {
		return currencyCategory;
	}

	public IEssIterator getDescendants() {
		List<StandinMember> list = new ArrayList<StandinMember>();
		addDescendants(list);
		return new StandinList(list);
	}

	private void addDescendants(List<StandinMember> list) {
		for (StandinMember child : children) {
			list.add(child);
			child.addDescendants(list);
		}
	}

	public IEssIterator getAssociatedAttributes() {
		return new StandinList(attributes);
	}
}
