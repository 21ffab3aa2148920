/*
 * Holds one record's data values, descriptions and line items across several periods, plus one
 * member label per dimension. The constructor turns the dimension names into a name-to-position
 * map, so setMemberLabels must use the same positions. The package-private setters must run before
 * the getters, since every array starts as null. A period label is the Period member label when
 * present, otherwise the scenario period map's label for the Scenario member and period index.
 */
package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.i18n.Messages;

import java.text.MessageFormat;
import java.util.HashMap;

class HFMDataMultiplePeriodRecord {
	private int numOfPeriods;

	private double[] dataValues;

	private String[] dataValueDesc;

	private String[] memberLabels;

	private HFMLineItem[] lineItems;

	private HFMDimensionNameMap dimNameMap;

	private ScenarioPeriodMap scenarioPeriodMap;

	public HFMDataMultiplePeriodRecord(String[] dimensions,
			ScenarioPeriodMap scenarioPeriodMap) {
		this.dimNameMap = new HFMDimensionNameMap(dimensions);
		this.scenarioPeriodMap = scenarioPeriodMap;
	}

	/**
	 * period indexes the array given to setDataValueDesc directly with no bounds check.
	 */
	public String getDescription(int period) {
		return this.dataValueDesc[period];
	}

	void setDataValueDesc(String[] dataValueDesc) {
		this.dataValueDesc = dataValueDesc;
	}

	public double[] getDataValues() {
		return this.dataValues;
	}

	void setDataValues(double[] dataValues) {
		this.dataValues = dataValues;
	}

	public HFMLineItem[] getLineItems() {
		return this.lineItems;
	}

	void setLineItems(HFMLineItem[] lineItems) {
		this.lineItems = lineItems;
	}

	public int getNumOfPeriods() {
		return this.numOfPeriods;
	}

	void setNumOfPeriods(int numOfPeriods) {
		this.numOfPeriods = numOfPeriods;
	}

	public double getValueAt(int period) {
		return this.dataValues[period];
	}

	public String[] getMemberLabels() {
		return this.memberLabels;
	}

	void setMemberLabels(String[] memberLabels) {
		this.memberLabels = memberLabels;
	}

	public String getMemberLabel(String dimName) throws HFMException {
		int iDimension = this.dimNameMap.getDimensionIndex(dimName);
		return getMemberLabel(iDimension);
	}

	/**
	 * Throws HFMException if no dimension named Period, in any case, was given to the constructor.
	 * Example: Period label empty, Scenario label Actual, period 2 gives
	 * scenarioPeriodMap.getPeriodLabel("Actual", 2); with no scenario map the null or empty label
	 * is returned as is.
	 */
	public String getPeriodLabel(int period) throws HFMException {
		int iDimension = this.dimNameMap.getDimensionIndex("Period");
		String periodLabel = getMemberLabel(iDimension);
		if (((periodLabel == null) || (periodLabel.equals("")))
				&& (this.scenarioPeriodMap != null)) {
			String scenarioMember = getScenarioMember();
			periodLabel = this.scenarioPeriodMap.getPeriodLabel(scenarioMember,
					period);
		}
		return periodLabel;
	}

	/**
	 * Returns null when labels are not set or index lies outside 0 to NUM_DIMENSIONS - 1.
	 */
	private String getMemberLabel(int index) {
		String memberLabel = null;
		if ((this.memberLabels != null) && (index >= 0) && (index < HFMConstants.NUM_DIMENSIONS)) {
			memberLabel = this.memberLabels[index];
		}
		return memberLabel;
	}

	private String getScenarioMember() throws HFMException {
		int iDimension = this.dimNameMap.getDimensionIndex("Scenario");
		return getMemberLabel(iDimension);
	}

	final class HFMDimensionNameMap {
		private String[] dimensionNames;

		private HashMap nameIndexMap;

		private HFMDimensionNameMap(int size) {
			this.dimensionNames = new String[size];
			this.nameIndexMap = new HashMap();
		}

		public HFMDimensionNameMap(String[] dimNames) {
			this(dimNames.length);
			for (int i = 0; i < dimNames.length; i++)
				putDimensionName(i, dimNames[i]);
		}

		public String[] getDimensionNames() {
			return this.dimensionNames;
		}

		public String getDimensionName(int dimensionIndex) {
			return this.dimensionNames[dimensionIndex];
		}

		/**
		 * The name is uppercased before lookup, so it matches in any case; an unknown name raises
		 * HFMException naming it.
		 */
		public int getDimensionIndex(String dimensionName) throws HFMException {
			Integer index = (Integer) this.nameIndexMap.get(dimensionName
					.toUpperCase());
			if (index == null) {
				String errMsg = MessageFormat.format(Messages
						.getMessage("ERROR_WRAPPER_INVALID_DIMENSION"),
						new Object[] { dimensionName });
				throw new HFMException(errMsg);
			}
			return index.intValue();
		}

		/**
		 * When two names differ only in case, the later index replaces the earlier one in the map
		 * while both stay in dimensionNames.
		 */
		private void putDimensionName(int dimensionIndex, String dimensionName) {
			this.nameIndexMap.put(dimensionName.toUpperCase(), new Integer(
					dimensionIndex));
			this.dimensionNames[dimensionIndex] = dimensionName;
		}
	}
}
