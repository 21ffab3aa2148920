/*
 * Tests how ODIHFMModelMap turns option text into the integer values the HFM wrapper takes. It
 * also tests the messages for values it cannot convert, and how it sorts table names into numbered
 * types and single- or multiple-period data tables.
 */
package com.brinera.odi.hfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.odi.common.ODIHAppException;

import org.junit.Test;

public class ODIHFMModelMapTest {

	@Test
	public void enumConversions() throws Exception {
		// Import-mode text is expected to match regardless of case and spacing, so ' replace by
		// security' gives 3.
		assertEquals(3, ODIHFMModelMap.convertToDataLoadImportModeEnum(" replace by security"));
		assertEquals(2, ODIHFMModelMap.convertToDataLoadImportModeEnum("Merge"));
		assertEquals(1, ODIHFMModelMap.convertToDataLoadImportModeEnum("ACCUMULATE"));
		assertEquals(4, ODIHFMModelMap.convertToConsolidationTypeEnum("f"));
		// For the view, null and empty are expected to give 2, the same value as '<Scenario
		// View>'. 'ytd' gives 1 and 'Periodic' gives 0.
		assertEquals(2, ODIHFMModelMap.convertToDataExtractViewEnum(null, "VIEW_FILTER"));
		assertEquals(2, ODIHFMModelMap.convertToDataExtractViewEnum("", "VIEW_FILTER"));
		assertEquals(1, ODIHFMModelMap.convertToDataExtractViewEnum("ytd", "VIEW_FILTER"));
		assertEquals(0, ODIHFMModelMap.convertToDataExtractViewEnum("Periodic", "VIEW_FILTER"));
		assertEquals(2, ODIHFMModelMap.convertToDataExtractViewEnum("<Scenario View>", "VIEW_FILTER"));
		// Dimension names are expected to match without regard to case. With no custom names,
		// Custom1 is valid; with a names array, the named dimension Products gives 1024.
		assertEquals(8, ODIHFMModelMap.convertToMetadataLoadDimensionEnum("account", null));
		assertEquals(16, ODIHFMModelMap.convertToMetadataLoadDimensionEnum("Custom1", null));
		assertEquals(1024, ODIHFMModelMap.convertToMetadataLoadDimensionEnum("Products",
				new String[] { "Products", "Markets" }));
	}

	@Test
	public void badEnumValuesNameTheTypeOrOption() {
		try {
			// Without the angle brackets, 'Scenario View' is rejected, and the message quotes the
			// value and names the option.
			ODIHFMModelMap.convertToDataExtractViewEnum("Scenario View", "VIEW_FILTER");
			fail();
		} catch (ODIHAppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'Scenario View'")
					&& e.getMessage().contains("VIEW_FILTER"));
		}
		try {
			ODIHFMModelMap.convertToDataLoadImportModeEnum("APPEND");
			fail();
		} catch (ODIHAppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Data-Load Option ImportMode"));
		}
		try {
			// Named custom dimensions replace Custom1..Custom4.
			ODIHFMModelMap.convertToMetadataLoadDimensionEnum("Custom1", new String[] { "Products" });
			fail();
		} catch (ODIHAppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("MetaData-Load Type"));
		}
	}

	@Test
	public void tableTypes() {
		// Table names are expected to match in any case. Both data tables share type 1,
		// EnumMemberList is type 3 and Account is type 2. Each period check matches only its own
		// table.
		assertEquals(1, ODIHFMModelMap.getTableType("hfmdata"));
		assertEquals(1, ODIHFMModelMap.getTableType("HFMData_MultiplePeriod"));
		assertEquals(3, ODIHFMModelMap.getTableType("EnumMemberList"));
		assertEquals(2, ODIHFMModelMap.getTableType("Account"));
		assertTrue(ODIHFMModelMap.isSinglePeriodDataTable("HFMDATA"));
		assertFalse(ODIHFMModelMap.isSinglePeriodDataTable("HFMData_MultiplePeriod"));
		assertTrue(ODIHFMModelMap.isMultiPeriodDataTable("hfmdata_multipleperiod"));
		assertFalse(ODIHFMModelMap.isMultiPeriodDataTable("HFMData"));
		assertFalse(ODIHFMModelMap.isLoadable("period"));
		assertTrue(ODIHFMModelMap.isLoadable("Custom1"));
	}
}
