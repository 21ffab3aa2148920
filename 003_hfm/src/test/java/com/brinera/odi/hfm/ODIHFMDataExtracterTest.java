/*
 * Tests how ODIHFMDataExtracter.OptionsDataExtract splits PERIOD_FILTER into tuples and builds one
 * HFMDataExtractOptions per tuple. It also checks how a malformed filter is reported.
 */
package com.brinera.odi.hfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.hfm.wrapper.HFMDataExtractOptions;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ODIHFMDataExtracterTest {

	/** The options as validateOptions builds them: no extracter, so no server is asked. */
	private static ODIHFMDataExtracter.OptionsDataExtract options(String periodFilter) throws ODIHAppException {
		Map opts = new HashMap();
		opts.put("PERIOD_FILTER", periodFilter);
		opts.put("SCENARIO_FILTER", "Actual");
		opts.put("YEAR_FILTER", "2024");
		opts.put("ENTITY_FILTER", "East");
		opts.put("ACCOUNT_FILTER", "Sales");
		opts.put("VIEW_FILTER", "YTD");
		Map colDim = new HashMap();
		colDim.put("DESC", "Description");
		return new ODIHFMDataExtracter.OptionsDataExtract(opts, colDim, null);
	}

	@Test
	public void periodFilterTuplesGiveOneExtractEach() throws Exception {
		// Blank entries are dropped and spaces trimmed; a~b gives start a and end b, and a lone
		// number gives both. So ' 1~3, 5 ,' is expected to yield 1-3 and 5-5.
		ODIHFMDataExtracter.OptionsDataExtract o = options(" 1~3, 5 ,");
		assertEquals(2, o.getNumOfPeriodTuples());
		HFMDataExtractOptions first = o.getHFMDataExtractOptions(0);
		HFMDataExtractOptions second = o.getHFMDataExtractOptions(1);
		assertEquals("1-3 5-5", first.getStartPeriod() + "-" + first.getEndPeriod() + " "
				+ second.getStartPeriod() + "-" + second.getEndPeriod());
		// The other filters are expected to pass through as given, with YTD giving view 1. With
		// DESC in the column map, descriptions are expected to be enabled.
		assertEquals("Actual 2024 East Sales 1 true", first.getScenarios() + " " + first.getYears()
				+ " " + first.getParentEntities() + " " + first.getAccounts() + " "
				+ first.getView() + " " + first.getExtractDescriptionsEnabled());
		// An absent or empty filter is expected to fall back to one tuple for period 1 only.
		for (String none : new String[] { null, "" }) {
			o = options(none);
			assertEquals(1, o.getNumOfPeriodTuples());
			assertEquals(1, o.getHFMDataExtractOptions(0).getStartPeriod());
			assertEquals(1, o.getHFMDataExtractOptions(0).getEndPeriod());
		}
	}

	@Test
	public void badPeriodFilterNamesTheOption() {
		// These cases are three tildes, a non-number and an empty start. Each message must quote
		// the filter and name PERIOD_FILTER.
		for (String bad : new String[] { "1~2~3", "1~x", "~3" }) {
			try {
				options(bad);
				fail(bad);
			} catch (ODIHAppException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad)
						&& e.getMessage().contains("PERIOD_FILTER"));
			}
		}
	}
}
