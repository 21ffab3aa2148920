/*
 * Checks the ODIHFMUtil helpers that read option strings, property maps and column names. Each
 * test feeds literal input and asserts the exact map, array, value or exception message. The
 * log-file test works in a JUnit temporary folder.
 */
package com.brinera.odi.hfm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.hfm.wrapper.util.StringIntegerMap;
import com.brinera.odi.hfm.wrapper.util.StringMap;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ODIHFMUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getColDimMapSplitsPairsAndRejectsBadFormat() throws Exception {
		// Pairs are split at the first '=', with keys and values trimmed and quotes stripped. A
		// later duplicate key replaces the earlier one, so ACC ends as Entity.
		Map map = ODIHFMUtil.getColDimMap(" ACC = \"Account\",X=A=B,ACC=Entity", "bad");
		assertEquals(2, map.size());
		assertEquals("Entity", map.get("ACC"));
		assertEquals("A=B", map.get("X"));
		try {
			// A pair without '=' fails, and the caller's text becomes the whole message.
			ODIHFMUtil.getColDimMap("ACC=Account,ENT", "bad map");
			fail();
		} catch (ODIHAppException e) {
			assertEquals("bad map", e.getMessage());
		}
	}

	@Test
	public void validateRequiredPropertiesReportsMissingAndEmpty() throws Exception {
		Map props = new HashMap();
		props.put("SERVER", "c1");
		props.put("USER", "");
		props.put("FETCH", Integer.valueOf(0));
		// A null key set passes, and the value 0 counts as present.
		assertTrue(ODIHFMUtil.validateRequiredProperties(props, null));
		assertTrue(ODIHFMUtil.validateRequiredProperties(props, new HashSet(Arrays.asList("SERVER", "FETCH"))));
		try {
			// One message must name both the empty USER and the missing PASSWORD, but not SERVER,
			// which is present.
			ODIHFMUtil.validateRequiredProperties(props, new HashSet(Arrays.asList("SERVER", "USER", "PASSWORD")));
			fail();
		} catch (ODIHAppException e) {
			String msg = e.getMessage();
			assertTrue(msg, msg.contains("USER") && msg.contains("PASSWORD") && !msg.contains("SERVER"));
		}
	}

	@Test
	public void convertToEnumNormalisesAndQuotesBadValues() throws Exception {
		StringIntegerMap map = new StringIntegerMap(true);
		map.put("REPLACEBYSECURITY", 3);
		// With true, the padded mixed-case text is expected to match REPLACEBYSECURITY. With
		// false, the same text fails and is quoted in the message.
		assertEquals(3, ODIHFMUtil.convertToEnum(" Replace by Security ", "Import Mode", map, true));
		try {
			ODIHFMUtil.convertToEnum(" Replace by Security", "Import Mode", map, false);
			fail();
		} catch (ODIHAppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("' Replace by Security'")
					&& e.getMessage().contains("Import Mode"));
		}
		try {
			// A null value is expected to fail with a message containing NULL.
			ODIHFMUtil.convertToEnum(null, "Import Mode", map, true);
			fail();
		} catch (ODIHAppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NULL"));
		}
	}

	@Test
	public void mapArrayMapsKeepsDataColumnsAndDropsTheRest() {
		StringMap map = new StringMap(false);
		map.put("ENT", "Entity");
		map.put("Entity", "Entity");
		map.put("ACC", null);
		// Mapped names are expected to be replaced, while unmapped names and those mapped to null
		// are dropped. With true, the data and description columns are kept whatever their case.
		String[] names = { "ENT", "Entity", "Other", "ACC", "DataValue", "description",
				"Period2", "DataValue2", "Description2" };
		// The numbered columns of HFMData_MultiplePeriod pass unmapped, as DataValue does.
		assertArrayEquals(new String[] { "Entity", "DataValue", "description", "Period2",
				"DataValue2", "Description2" }, ODIHFMUtil.mapArray(names, map, true));
		assertArrayEquals(new String[] { "Entity", "Entity" },
				ODIHFMUtil.mapArray(new String[] { "ENT", "Entity" }, map));
	}

	@Test
	public void createHFMLogFileBesideTheFileBase() throws Exception {
		File dir = tmp.newFolder();
		// The log is expected in the base file's directory, named from the base without its last
		// extension, then HFM, ending in .log. The file already exists on return.
		File log = ODIHFMUtil.createHFMLogFile(new File(dir, "load.data.csv"));
		assertEquals(dir.getAbsoluteFile(), log.getParentFile());
		assertTrue(log.getName(), log.exists() && log.getName().startsWith("load.dataHFM")
				&& log.getName().endsWith(".log"));
		assertTrue(ODIHFMUtil.createHFMLogFile(new File(dir, "x")).getName().startsWith("xHFM"));
	}
}
