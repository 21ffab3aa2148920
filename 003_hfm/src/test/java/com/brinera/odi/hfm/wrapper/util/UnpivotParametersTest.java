/*
 * Tests unpivoting of HFMData_MultiplePeriod rows. Source columns are mapped to dimension names,
 * UnpivotParameters derives the target columns and index map, and UnpivottedResultSet yields one
 * record per period from each source row. Rows come from an in-memory CachedRowSet. The second
 * test checks the messages for missing columns.
 */
package com.brinera.odi.hfm.wrapper.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brinera.odi.hfm.ODIHFMUtil;
import com.brinera.odi.hfm.wrapper.HFMException;

import java.sql.ResultSetMetaData;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.Test;

public class UnpivotParametersTest {

	/**
	 * Types DataValue columns as DOUBLE and all others as VARCHAR, using the 1-based JDBC column
	 * indexes.
	 */
	private static RowSetMetaDataImpl metaData(String[] names) throws Exception {
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(names.length);
		for (int i = 1; i <= names.length; i++) {
			boolean data = names[i - 1].startsWith("DataValue");
			md.setColumnName(i, names[i - 1]);
			md.setColumnType(i, data ? Types.DOUBLE : Types.VARCHAR);
			md.setColumnTypeName(i, data ? "DOUBLE" : "VARCHAR");
		}
		return md;
	}

	/** Maps the source columns to dimension names the way ODIHFMDataLoader does for HFMData_MultiplePeriod. */
	private static String[] mappedNames(ResultSetMetaData md) throws Exception {
		StringMap dimensionMap = new StringMap(false);
		String[] dimensions = { "Entity", "Account", "Period" };
		for (int i = 0; i < dimensions.length; i++) {
			dimensionMap.put(dimensions[i], dimensions[i]);
		}
		// Entity, Account and Period map to themselves. With the flag true, the numbered Period,
		// DataValue and Description columns pass through.
		return ODIHFMUtil.mapArray(ODIHFMUtil.getColumnNames(md), dimensionMap, true);
	}

	@Test
	public void multiplePeriodRowsBecomeOneRecordPerPeriod() throws Exception {
		String[] names = { "Entity", "Period1", "DataValue1", "Description1", "Account",
				"Period2", "DataValue2", "Description2" };
		// After the inserts, the cursor returns to the current row and then before the first row,
		// so next() starts at the first inserted row.
		CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
		rs.setMetaData(metaData(names));
		Object[][] rows = {
				{ "East", "Jan", Double.valueOf(1.5), "d1", "Sales", "Feb", Double.valueOf(2.5), "d2" },
				{ "West", "Jan", Double.valueOf(3.0), "d3", "Cost", "Feb", Double.valueOf(4.0), null } };
		for (int r = 0; r < rows.length; r++) {
			rs.moveToInsertRow();
			for (int c = 0; c < names.length; c++) {
				rs.updateObject(c + 1, rows[r][c]);
			}
			rs.insertRow();
		}
		rs.moveToCurrentRow();
		rs.beforeFirst();

		String[] srcColumnNames = mappedNames(rs.getMetaData());
		// The numbered columns are expected to collapse into one Period, DataValue and
		// Description, placed after the plain dimensions.
		String[] columnNames = UnpivotParameters.unpivotColumnNames(srcColumnNames);
		assertArrayEquals(new String[] { "Entity", "Account", "Period", "DataValue", "Description" },
				columnNames);
		UnpivotParameters params = UnpivotParameters.createUnpivotParameters(rs.getMetaData(),
				srcColumnNames, "HFMData_MultiplePeriod", columnNames);
		// Two numbered sets give a period count of 2, and DataValue keeps its DOUBLE type.
		assertEquals(2, params.getPeriodCount());
		assertEquals(Types.DOUBLE, params.getMetaData().getColumnType(4));

		// Each source row is expected to give Jan then Feb, repeating Entity and Account. West's
		// null Description2 reads as null.
		IResultSet unpivotted = new UnpivottedResultSet(rs, params.getMetaData(), params.getColumnIndexMap());
		StringBuffer out = new StringBuffer();
		while (unpivotted.next()) {
			out.append(unpivotted.getString(1)).append(';').append(unpivotted.getString("Account"))
					.append(';').append(unpivotted.getString(3)).append(';')
					.append(unpivotted.getDouble("DataValue")).append(';')
					.append(unpivotted.getString(5)).append('|');
		}
		assertEquals("East;Sales;Jan;1.5;d1|East;Sales;Feb;2.5;d2|"
				+ "West;Cost;Jan;3.0;d3|West;Cost;Feb;4.0;null|", out.toString());
	}

	@Test
	public void missingColumnsAreRejected() throws Exception {
		// The first set lacks DataValue2 and every Description, and is expected to fail on
		// DataValue. The second set lacks only Description1.
		String[][] bad = {
				{ "Entity", "Period1", "Period2", "DataValue1" },
				{ "Entity", "Period1", "Period2", "DataValue1", "DataValue2", "Description2" } };
		String[] expected = { "Missing field DataValue", "Missing field Description" };
		for (int i = 0; i < bad.length; i++) {
			ResultSetMetaData md = metaData(bad[i]);
			String[] src = mappedNames(md);
			try {
				UnpivotParameters.createUnpivotParameters(md, src, "HFMData_MultiplePeriod",
						UnpivotParameters.unpivotColumnNames(src));
				fail(expected[i]);
			} catch (HFMException e) {
				assertEquals(expected[i], e.getMessage());
			}
		}
		// For the single-period table, a target column that is absent from the source is reported
		// by name.
		ResultSetMetaData md = metaData(new String[] { "Entity", "DataValue" });
		try {
			UnpivotParameters.createUnpivotParameters(md, new String[] { "Entity", "DataValue" },
					"HFMData", new String[] { "Entity", "Scenario", "DataValue" });
			fail();
		} catch (HFMException e) {
			assertEquals("Scenario is missing in source", e.getMessage());
		}
	}
}
