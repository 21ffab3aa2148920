/*
 * Builds the table-and-column model that describes an HFM application to ODI, and turns option
 * strings into HFM enum codes. getTables parses the reverse options through OptionsModelReverse
 * and reads the dimension list from the shared connection. It then assembles, in order, the
 * single-period data table, the optional multi-period data table, one table per loadable dimension
 * plus Currency, and the EnumMemberList table. Every table goes through createTable, which numbers
 * columns from 1 and types them with setColumnType from HFM property data-type codes. The static
 * helpers classify table names and map option text to load, consolidation and extract constants,
 * and do not use the connection.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODITable;
import com.brinera.odi.common.ODITableColumn;
import com.brinera.odi.hfm.wrapper.HFMConnection;
import com.brinera.odi.hfm.wrapper.HFMConsolidateOptions;
import com.brinera.odi.hfm.wrapper.HFMConstants;
import com.brinera.odi.hfm.wrapper.HFMDataExtractOptions;
import com.brinera.odi.hfm.wrapper.HFMDataLoadOptions;
import com.brinera.odi.hfm.wrapper.HFMException;
import com.brinera.odi.hfm.wrapper.HFMMetaDataLoadOptions;
import com.brinera.odi.hfm.wrapper.HFMProperty;
import com.brinera.odi.hfm.wrapper.util.StringIntegerMap;
import com.brinera.odi.hfm.wrapper.util.StringMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

 class ODIHFMModelMap {
	private static final String MODEL_TABLE_NAME_SINGLEPERIODDATA = "HFMData";
	private static final String MODEL_TABLE_NAME_MULTIPERIODDATA = "HFMData_MultiplePeriod";
	private static final String MODEL_TABLE_NAME_MEMBERLIST = "EnumMemberList";
	private static final String MODEL_COLUMN_NAME_MEMBERLISTTABLE_MEMBERS = "Members";
	private static final String MODEL_COLUMN_TYPE_NUMERIC = "Numeric";
	private static final String MODEL_COLUMN_TYPE_STRING = "String";
	private static final int MODEL_COLUMN_LENGTH_HFMFLOAT = 15;
	private static final int MODEL_COLUMN_SCALE_HFMFLOAT = 6;
	private static final int MODEL_COLUMN_LENGTH_HFMINTEGER = 15;
	private static final int MODEL_COLUMN_LENGTH_HFMBOOLEAN = 1;
	private static final int MODEL_COLUMN_POSITION_START = 1;
	private static final int MODEL_CUSTOM_DIMENSION_INDEX_START = 8;
	private static final String OPTION_CREATE_HFMDATA_MULTIPLEPERIODS = "CREATE_HFMDATA_MULTIPLEPERIODS";
	private static final String OPTION_MULTIPERIODCOUNT = "MULTIPERIOD_COUNT";
	private static final String OPTION_DEBUG_ENABLED = "DEBUG_ENABLED";

	/**
	 * Reads the reverse-engineering options once into final fields. The Boolean and Integer casts
	 * mean the option values must already have those types, or a ClassCastException is thrown.
	 */
	private static final class OptionsModelReverse {

		private final boolean isMultiPeriodDataTableRequired;
		private final boolean isDebugEnabled;
		private final int nPeriodCount;

		@SuppressWarnings({ "rawtypes" })
		public OptionsModelReverse(final Map options) throws ODIHAppException {
			// Null options mean no RKM options: nothing is required then.
			if (options != null)
				ODIHFMUtil.validateRequiredProperties(options, getRequiredOptions());

			// The period count is read only when the multi-period flag is true; otherwise it stays
			// 0, so whatever MULTIPERIOD_COUNT holds is ignored when the flag is false.
			if ((options != null)
					&& options.containsKey(ODIHFMModelMap.OPTION_CREATE_HFMDATA_MULTIPLEPERIODS)) {
				this.isMultiPeriodDataTableRequired = ((Boolean) options
						.get(ODIHFMModelMap.OPTION_CREATE_HFMDATA_MULTIPLEPERIODS)).booleanValue();

				if (this.isMultiPeriodDataTableRequired) {
					final Integer periodCount = ((Integer) options.get(ODIHFMModelMap.OPTION_MULTIPERIODCOUNT));
					this.nPeriodCount = periodCount.intValue();
				} else {
					this.nPeriodCount = 0;
				}
			} else {
				this.isMultiPeriodDataTableRequired = false;
				this.nPeriodCount = 0;
			}

			// Debug is optional: it is not in the required set and defaults to false when absent.
			if ((options != null) && options.containsKey(ODIHFMModelMap.OPTION_DEBUG_ENABLED)) {
				this.isDebugEnabled = ((Boolean) options.get(ODIHFMModelMap.OPTION_DEBUG_ENABLED))
						.booleanValue();
			} else {
				this.isDebugEnabled = false;
			}
		}

		public boolean isDebugEnabled() {
			return this.isDebugEnabled;
		}

		public boolean isMultiPeriodDataTableRequired() {
			return this.isMultiPeriodDataTableRequired;
		}

		public int getPeriodCount() {
			return this.nPeriodCount;
		}

		/**
		 * Both keys are demanded whenever an options map is given, even when the multi-period
		 * table is not wanted.
		 */
		private static Set getRequiredOptions() {
			final Set requiredOptions = new HashSet();
			requiredOptions.add(ODIHFMModelMap.OPTION_CREATE_HFMDATA_MULTIPLEPERIODS);
			requiredOptions.add(ODIHFMModelMap.OPTION_MULTIPERIODCOUNT);

			return requiredOptions;
		}
	}

	/**
	 * Pairs a column name with an HFM property data-type code; the one-argument constructor uses
	 * code 0, as for the member-list column and the data-table dimension, Period and Description
	 * columns.
	 */
	private static final class ColumnProperty {
		private final String strName;
		private final short sDataType;

		ColumnProperty(final String strName, final short sDataType) {
			this.strName = strName;
			this.sDataType = sDataType;
		}

		ColumnProperty(final String strName) {
			this(strName, (short) 0);
		}

		public String getName() {
			return this.strName;
		}

		public short getDataType() {
			return this.sDataType;
		}
	}

	private static final String[] dimensionTableNames = { "Account", "Entity", "Scenario",
			"Currency", "Custom1", "Custom2", "Custom3", "Custom4", };
	private static final String[] dimensionTableTypes = { "Account", "Entity", "Scenario",
			"Currency", "Custom1", "Custom2", "Custom3", "Custom4", };
	private static final String[] customDimensionClasses = { "Custom1", "Custom2", "Custom3",
			"Custom4", };
	/**
	 * Dimensions that isLoadable rejects, so createDimensionTables builds no table for them;
	 * matching ignores case.
	 */
	private static final String[] nonLoadableDimensionTableNames = { "Year", "Period", "View",
			"Value", "ICP", };

	/**
	 * Shared by getTables, the dimension helpers and createDataTable, which also reads the server
	 * version through it.
	 */
	private final HFMConnection connection;

	ODIHFMModelMap(final HFMConnection connection) {
		this.connection = connection;
	}

	/**
	 * Example: with the multi-period flag on and a count of 3, the result holds HFMData,
	 * HFMData_MultiplePeriod, the dimension tables and EnumMemberList, in that order. HFM errors
	 * from reading the dimension list are rethrown as ODIHAppException, keeping the message and
	 * cause.
	 */
	@SuppressWarnings({ "rawtypes" })
	public ODITable[] getTables(final Map options) throws ODIHAppException {
		final OptionsModelReverse mdlOptions = new OptionsModelReverse(options);

		final boolean isMultiPeriodDataTableRequired = mdlOptions
				.isMultiPeriodDataTableRequired();
		final int periodCount = mdlOptions.getPeriodCount();

		String[] dimensionList = null;
		try {
			dimensionList = this.connection.getDimensionList();
		} catch (HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}

		final ArrayList tableList = new ArrayList();
		// The single-period table always gets a period count of 1, which yields unsuffixed Period,
		// DataValue and Description columns.
		tableList.add(createDataTable(ODIHFMModelMap.MODEL_TABLE_NAME_SINGLEPERIODDATA,
				dimensionList, 1));
		if (isMultiPeriodDataTableRequired) {
			tableList.add(createDataTable(ODIHFMModelMap.MODEL_TABLE_NAME_MULTIPERIODDATA,
					dimensionList, periodCount));
		}

		final ODITable[] dimensionTables = createDimensionTables(this.connection);

		for (int i = 0; i < dimensionTables.length; i++) {
			tableList.add(dimensionTables[i]);
		}

		tableList.add(createMemberListTable());

		return (ODITable[]) tableList.toArray(new ODITable[tableList.size()]);
	}

	/**
	 * Passing null custom classes makes each dimension name map to itself.
	 */
	public StringMap getDimensionNameClassMap() throws ODIHAppException {
		try {
			return createDimensionNameClassMap(this.connection.getDimensionList(), null);
		} catch (final HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}
	}

	public String[] getDimensionList() throws ODIHAppException {
		try {
			return this.connection.getDimensionList();
		} catch (final HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}
	}

	/**
	 * Example: "period" and "ICP" give false, while "Account" or any name not in the list gives
	 * true; a null name throws NullPointerException.
	 */
	public static boolean isLoadable(final String tableName) {
		for (int i = 0; i < nonLoadableDimensionTableNames.length; ++i) {
			if (tableName.equalsIgnoreCase(nonLoadableDimensionTableNames[i])) {
				return false;
			}
		}

		return true;
	}

	// 1 = data table, 3 = member list table, 2 = dimension table
	public static short getTableType(final String tableName) {
		// Names are compared ignoring case; any name other than the two data tables and
		// EnumMemberList yields the metadata type, whether or not it is a listed dimension.
		if (tableName.equalsIgnoreCase(MODEL_TABLE_NAME_SINGLEPERIODDATA)
				|| tableName.equalsIgnoreCase(MODEL_TABLE_NAME_MULTIPERIODDATA)) {
			return ODIHFMConstants.MODEL_TABLETYPE_DATA;
		} else if (tableName.equalsIgnoreCase(MODEL_TABLE_NAME_MEMBERLIST)) {
			return ODIHFMConstants.MODEL_TABLETYPE_MEMBERLIST;
		} else if (tableName.equalsIgnoreCase("Account") || tableName.equalsIgnoreCase("Entity")
				|| tableName.equalsIgnoreCase("Scenario") || tableName.equalsIgnoreCase("Currency")
				|| tableName.equalsIgnoreCase("Year") || tableName.equalsIgnoreCase("Period")
				|| tableName.equalsIgnoreCase("View") || tableName.equalsIgnoreCase("Value")
				|| tableName.equalsIgnoreCase("ICP") || tableName.equalsIgnoreCase("Custom1")
				|| tableName.equalsIgnoreCase("Custom2") || tableName.equalsIgnoreCase("Custom3")
				|| tableName.equalsIgnoreCase("Custom4")) {
			return ODIHFMConstants.MODEL_TABLETYPE_METADATA;
		}

		return ODIHFMConstants.MODEL_TABLETYPE_METADATA;
	}

	public static boolean isSinglePeriodDataTable(final String tableName) {
		return tableName.equalsIgnoreCase(ODIHFMModelMap.MODEL_TABLE_NAME_SINGLEPERIODDATA);
	}

	public static boolean isMultiPeriodDataTable(final String tableName) {
		return tableName.equalsIgnoreCase(ODIHFMModelMap.MODEL_TABLE_NAME_MULTIPERIODDATA);
	}

	public static String getDataPropertyName() {
		return "DataValue";
	}

	public static String getDescriptionPropertyName() {
		return "Description";
	}

	public static String getMemberListPropertyName() {
		return "Members";
	}

	public static int convertToMetadataLoadDimensionEnum(final String dimensionName,
			final String[] customDimensions) throws ODIHAppException {
		final StringIntegerMap map = new StringIntegerMap(true);
		map.put("Account", HFMMetaDataLoadOptions.METADATA_LOAD_ACCOUNTS);
		map.put("Entity", HFMMetaDataLoadOptions.METADATA_LOAD_ENTITIES);
		map.put("Scenario", HFMMetaDataLoadOptions.METADATA_LOAD_SCENARIOS);
		map.put("Currency", HFMMetaDataLoadOptions.METADATA_LOAD_CURRENCIES);

		// Account, Entity, Scenario and Currency always map to their own load codes. With no
		// custom names, Custom1 to Custom4 each get a distinct code. When custom names are given,
		// each of them maps to the single generic custom code instead, and the Custom1 to Custom4
		// literals are not added.
		if (customDimensions == null) {
			map.put("Custom1", HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM1);
			map.put("Custom2", HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM2);
			map.put("Custom3", HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM3);
			map.put("Custom4", HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM4);
		} else {
			for (int i = 0; i < customDimensions.length; ++i) {
				map.put(customDimensions[i], HFMMetaDataLoadOptions.METADATA_LOAD_CUSTOM);
			}
		}

		final String enumType = "MetaData-Load Type";

		return ODIHFMUtil.convertToEnum(dimensionName, enumType, map, true);
	}

	/**
	 * Accepts the four import mode names; the int that convertToEnum returns is narrowed to short.
	 */
	public static short convertToDataLoadImportModeEnum(final String strValue)
			throws ODIHAppException {
		final StringIntegerMap map = new StringIntegerMap(true);
		map.put("REPLACE", HFMDataLoadOptions.IMPORT_MODE_REPLACE);
		map.put("MERGE", HFMDataLoadOptions.IMPORT_MODE_MERGE);
		map.put("ACCUMULATE", HFMDataLoadOptions.IMPORT_MODE_ACCUMULATE);
		map.put("REPLACEBYSECURITY", HFMDataLoadOptions.IMPORT_MODE_REPLACEBYSECURITY);

		final String enumType = "Data-Load Option ImportMode";

		return (short) ODIHFMUtil.convertToEnum(strValue, enumType, map, true);
	}

	public static short convertToConsolidationTypeEnum(final String strValue)
			throws ODIHAppException {
		final StringIntegerMap map = new StringIntegerMap(true);
		map.put("A", HFMConsolidateOptions.CONSOLIDATE_ALL);
		map.put("D", HFMConsolidateOptions.CONSOLIDATE_ALLWITHDATA);
		map.put("I", HFMConsolidateOptions.CONSOLIDATE_ENTITYONLY);
		map.put("C", HFMConsolidateOptions.CONSOLIDATE_CALCULATECONTRIBUTION);
		map.put("F", HFMConsolidateOptions.CONSOLIDATE_FORCECALCULATECONTRIBUTION);

		final String enumType = "Consolidate Option Type";

		return (short) ODIHFMUtil.convertToEnum(strValue, enumType, map, true);
	}

	public static short convertToDataExtractViewEnum(final String viewFilter,
			final String viewFilterOption) throws ODIHAppException {
		short shortViewFilter = HFMDataExtractOptions.VIEW_SCENARIO;
		// A null or empty filter skips the lookup and returns the scenario view. Otherwise the
		// caller's option name serves as the enum label, and the last argument to convertToEnum is
		// false, unlike the other converters.
		if ((viewFilter != null) && (!viewFilter.equals(""))) {
			final StringIntegerMap map = new StringIntegerMap(true);
			map.put("YTD", HFMDataExtractOptions.VIEW_YTD);
			map.put("Periodic", HFMDataExtractOptions.VIEW_PERIODIC);
			map.put("<Scenario View>", HFMDataExtractOptions.VIEW_SCENARIO);

			shortViewFilter = (short) ODIHFMUtil.convertToEnum(viewFilter, viewFilterOption, map,
					false);
		}

		return shortViewFilter;
	}

	private ODITable[] createDimensionTables(final HFMConnection connection)
			throws ODIHAppException {
		// Reads the dimension list again from the shared connection, and does not reuse the list
		// getTables fetched. An HFMException from the list or from any property lookup becomes
		// ODIHAppException.
		final ArrayList dimTableList = new ArrayList();
		try {
			String[] dimensionList = null;
			try {
				dimensionList = this.connection.getDimensionList();
			} catch (final HFMException hex) {
				throw new ODIHAppException(hex.getMessage(), hex);
			}

			// A null list yields an empty array, with no Currency table either.
			if (dimensionList != null) {
				for (int i = 0; i < dimensionList.length; ++i) {
					if (isLoadable(dimensionList[i])) {
						dimTableList.add(createTable(dimensionList[i],
								convertProperties(this.connection
										.getDimensionPropertyList(dimensionList[i]))));
					}
				}
				// Currency is added after the loop whenever the list is non-null, in addition to
				// any tables built in the loop.
				dimTableList.add(createTable("Currency",
						convertProperties(this.connection.getDimensionPropertyList("Currency"))));
			}
		} catch (final HFMException hex) {
			throw new ODIHAppException(hex.getMessage(), hex);
		}

		return (ODITable[]) dimTableList
				.toArray(new ODITable[dimTableList.size()]);
	}

	/**
	 * Holds one untyped Members column and is built without a connection, so no version check or
	 * renaming happens.
	 */
	private ODITable createMemberListTable() {
		final String tableName = "EnumMemberList";
		final ColumnProperty[] colProps = new ColumnProperty[1];
		colProps[0] = new ColumnProperty("Members");

		return createTable(tableName, colProps);
	}

	private ODITable createDataTable(final String dataTableName, final String[] dimensionNames,
			final int periodCount) {
		final ArrayList colPropList = new ArrayList();

		// Period is left out here because the per-period block that follows replaces it.
		for (int i = 0; i < dimensionNames.length; ++i) {
			if (!dimensionNames[i].equalsIgnoreCase("Period")) {
				colPropList.add(new ColumnProperty(dimensionNames[i]));
			}
		}

		// Suffixes are numbers only when periodCount exceeds 1. Example: a count of 3 gives
		// Period1 to Period3, DataValue1 to DataValue3 and Description1 to Description3 after the
		// dimension columns. A count of 1 gives Period, DataValue and Description. A count of 0
		// gives none of these three groups.
		String columnNameSuffix = "";
		for (int i = 1; i <= periodCount; ++i) {
			if (periodCount > 1) {
				columnNameSuffix = String.valueOf(i);
			}
			colPropList.add(new ColumnProperty("Period" + columnNameSuffix));
		}

		for (int i = 1; i <= periodCount; ++i) {
			if (periodCount > 1) {
				columnNameSuffix = String.valueOf(i);
			}
			// The float type makes DataValue columns Numeric with length 15 and scale 6.
			colPropList.add(new ColumnProperty("DataValue" + columnNameSuffix, HFMConstants.PROPERTY_DATATYPE_FLOAT));
		}

		for (int i = 1; i <= periodCount; ++i) {
			if (periodCount > 1) {
				columnNameSuffix = String.valueOf(i);
			}
			colPropList.add(new ColumnProperty("Description" + columnNameSuffix));
		}

		final ColumnProperty[] colProps = (ColumnProperty[]) colPropList
				.toArray(new ColumnProperty[colPropList.size()]);

		// Passing the connection lets createTable check the server version before renaming columns
		// that contain spaces.
		return createTable(dataTableName, colProps, this.connection);
	}

	private ODITable createTable(final String tableName, final ColumnProperty[] props) {
		return createTable(tableName, props, null);
	}

	private ODITable createTable(final String tableName, final ColumnProperty[] props,
			final HFMConnection connection) {

		String hfmVersion = "";
		// Any failure to get the version leaves it empty, which counts as not version 9.
		try {
			if (connection != null) {
				hfmVersion = connection.getHFMVersion();
			}
		} catch (final Exception hex) {
			// dont care
		}

		// Spaces are replaced only when the version starts with 9, and only in the two data
		// tables.
		final boolean isHFM9 = ((hfmVersion != null) && (hfmVersion.length() > 0) && hfmVersion
				.startsWith("9"));
		final boolean spaceNotAllowedInDimensionName = (isHFM9)
				&& ((tableName.equalsIgnoreCase("HFMData")) || (tableName
						.equalsIgnoreCase("HFMData_MultiplePeriod")));

		final ODITable table = new ODITable();
		table.setTableName(tableName);
		table.setResourceName(tableName);
		table.setTableAlias(tableName);

		// Positions run 1, 2, 3 and so on, in props order.
		int columnPosition = MODEL_COLUMN_POSITION_START;

		for (int i = 0; i < props.length; ++i) {
			final ColumnProperty prop = props[i];

			final ODITableColumn column = new ODITableColumn();
			final String columnName = prop.getName();
			column.setColumnName(columnName);

			// Example: a column "Custom Top" becomes "Custom_Top", and the original text is kept
			// as the column description.
			if ((spaceNotAllowedInDimensionName) && (columnName != null)
					&& (columnName.indexOf(" ") > -1)) {
				column.setColumnName(columnName.replace(' ', '_'));
				column.setColumnDescription(columnName);
			}

			ODIHFMModelMap.setColumnType(column, prop.getDataType());
			column.setColumnPosition(columnPosition++);
			table.addColumn(column);
		}

		return table;
	}

	private static void setColumnType(final ODITableColumn column, final short hfmDataType) {
		// The string type, the default for name-only properties, and any other unlisted code leave
		// the data type, length and scale unset. The boolean type gets String with length 1.
		switch (hfmDataType) {
		case HFMConstants.PROPERTY_DATATYPE_BOOLEAN:
			column.setColumnDataType("String");
			column.setColumnLength(ODIHFMModelMap.MODEL_COLUMN_LENGTH_HFMBOOLEAN);
			break;
		case HFMConstants.PROPERTY_DATATYPE_INTEGER:
			column.setColumnDataType("Numeric");
			column.setColumnLength(ODIHFMModelMap.MODEL_COLUMN_LENGTH_HFMINTEGER);
			break;
		case HFMConstants.PROPERTY_DATATYPE_FLOAT:
			column.setColumnDataType("Numeric");
			column.setColumnLength(ODIHFMModelMap.MODEL_COLUMN_LENGTH_HFMFLOAT);
			column.setColumnScale(ODIHFMModelMap.MODEL_COLUMN_SCALE_HFMFLOAT);
			break;
		}
	}

	/**
	 * Each dimension name maps to itself. When custom classes are given, dimNames positions 8 to
	 * 11 are remapped to classes 0 to 3, so dimNames needs at least 12 entries and
	 * customDimClasses at least 4, else ArrayIndexOutOfBoundsException.
	 */
	private static StringMap createDimensionNameClassMap(final String[] dimNames,
			final String[] customDimClasses) {
		final StringMap result = new StringMap(false);

		for (int i = 0; i < dimNames.length; ++i) {
			result.put(dimNames[i], dimNames[i]);
		}

		if (customDimClasses != null) {
			for (int i = 0; i < 4; ++i) {
				result.put(dimNames[(MODEL_CUSTOM_DIMENSION_INDEX_START + i)], customDimClasses[i]);
			}
		}

		return result;
	}

	/**
	 * Keeps the server's property order and data-type codes; a null array passes through as null.
	 */
	private static ColumnProperty[] convertProperties(final HFMProperty[] props) {
		if (props == null)
			return null;

		final ArrayList result = new ArrayList();
		for (int i = 0; i < props.length; ++i) {
			result.add(new ColumnProperty(props[i].getName(), props[i].getDataType()));
		}

		return (ColumnProperty[]) result.toArray(new ColumnProperty[result
				.size()]);
	}
}
