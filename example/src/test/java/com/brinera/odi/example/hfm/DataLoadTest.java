/*
 * Checks HFM data loads through the inherited helpers sql, run, appFile and tmp. A source table is
 * created and filled, a load runs with the required options plus per-test overrides, and cells
 * reads the application's data file back to compare the stored values. Tests cover an invalid
 * entity member, a multiple-period table, consolidation after a load and on its own, the import
 * modes, and option mistakes that must leave the data file unchanged.
 */
package com.brinera.odi.example.hfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.odi.common.ODIHAppException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Jobs 2, 3 and 4: loading data into HFMData and HFMData_MultiplePeriod, and consolidating.
 */
public class DataLoadTest extends HFMTestSupport {

	/** The varying fields come from SRC, the others are constants, all aliased to dimension names. */
	private static final String QUERY = "$SOURCEQUERY=select 'Actual' \"Scenario\", '2024' \"Year\","
			+ " P \"Period\", 'Periodic' \"View\", E \"Entity\", '<Entity Currency>' \"Value\", 'Sales' \"Account\","
			+ " '[ICP None]' \"ICP\", 'Bikes' \"Custom1\", 'Retail' \"Custom2\", '[None]' \"Custom3\","
			+ " '[None]' \"Custom4\", V \"DataValue\", D \"Description\" from SRC";

	/**
	 * P, E, V and D feed the Period, Entity, DataValue and Description aliases in QUERY.
	 */
	private void source(String rows) throws Exception {
		sql("create table SRC(P varchar(9), E varchar(9), V double, D varchar(40))",
				"insert into SRC values " + rows);
	}

	/** A load of HFMData with the required options; later options override these. */
	private String load(String... options) throws Exception {
		// The per-test options are appended after these defaults, and run receives them all as
		// KEY=VALUE strings after the command name load.
		List<String> args = new ArrayList<String>(Arrays.asList("$TABLENAME=HFMData", QUERY,
				"IMPORT_MODE=MERGE", "ACCUMULATE_WITHIN_FILE=false", "FILE_CONTAINS_SHARE_DATA=false",
				"CONSOLIDATE_ONLY=false", "CONSOLIDATE_AFTER_LOAD=false"));
		args.addAll(Arrays.asList(options));
		return run("load", args.toArray(new String[args.size()]));
	}

	/** "Period;Entity" to "value;description" of the stored Periodic Sales Bikes Retail cells. */
	private Map<String, String> cells(String scenarioYear) throws Exception {
		Map<String, String> cells = new LinkedHashMap<String, String>();
		for (String line : appFile("data")) {
			// A limit of -1 keeps trailing empty fields, so an empty description still gives f[13]
			// as an empty string rather than a shorter array.
			String[] f = line.split(";", -1);
			// The fields follow QUERY's order: 0 scenario, 1 year, 2 period, 3 view, 4 entity, 6
			// account, 8 Custom1, 12 value and 13 description.
			if (line.startsWith(scenarioYear + ";") && f[3].equals("Periodic") && f[6].equals("Sales")
					&& f[8].equals("Bikes")) {
				cells.put(f[2] + ";" + f[4], f[12] + ";" + f[13]);
			}
		}
		return cells;
	}

	@Test
	public void loadSinglePeriodWithARejectedMember() throws Exception {
		// East and West are valid entities and South is not, which gives 2 accepted rows and 1
		// rejected.
		source("('Mar', 'East', 1500, 'March bikes'), ('Jan', 'West', 50, null), ('Mar', 'South', 70, null)");
		File log = new File(tmp.getRoot(), "load.log");
		assertEquals("Successful rows: 2, error rows: 1",
				load("LOG_ENABLED=true", "LOG_FILE_NAME=" + log, "DEBUG_ENABLED=true"));
		// MERGE writes the loaded cells and keeps the others; South is no Entity member.
		assertEquals("{Jan;East=1000;January bikes, Feb;East=1200;, Jan;West=50;, Jan;North=500;,"
				+ " Mar;East=1500;March bikes}", cells("Actual;2024").toString());
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("DEBUG") && text.contains("Successful rows: 2, error rows: 1"));
		// The server's log lies beside the log file; DEBUG_ENABLED keeps the data file it read.
		File[] hfmLogs = tmp.getRoot().listFiles((dir, name) -> name.startsWith("loadHFM"));
		// The server's log is read as UTF-16, taking the first file whose name starts with
		// loadHFM.
		String hfmLog = new String(Files.readAllBytes(hfmLogs[0].toPath()), "UTF-16");
		assertTrue(hfmLog, hfmLog.contains("Error: Invalid member 'South' of dimension Entity"));
		// The regex captures the path between "Data load of " and the next ": ". Deleting that
		// file both proves the data file was kept and removes it from the folder.
		assertTrue(new File(hfmLog.replaceAll("(?s).*Data load of (.*?): .*", "$1")).delete());
	}

	@Test
	public void loadMultiplePeriodsCountsSourceRows() throws Exception {
		StringBuilder columns = new StringBuilder();
		// Each column name is quoted so H2 keeps its mixed case and the names match the dimension
		// names exactly.
		for (String c : ("Scenario,Year,View,Entity,Value,Account,ICP,Custom1,Custom2,Custom3,Custom4,"
				+ "Period1,Period2,Period3,DataValue1,DataValue2,DataValue3,Description1,Description2,Description3").split(",")) {
			columns.append(columns.length() > 0 ? ", \"" : "\"").append(c).append("\" varchar(40)");
		}
		String row = "('Budget', '2025', 'Periodic', '%s', '<Entity Currency>', 'Sales', '[ICP None]', 'Bikes',"
				+ " 'Retail', '[None]', '[None]', 'Jan', 'Feb', 'Mar', %s)";
		sql("create table MP(" + columns + ")", "insert into MP values "
				+ String.format(row, "East", "100, 110, 120, 'Q1 plan', null, null") + ", "
				+ String.format(row, "West", "200, 210, 220, null, null, 'March'") + ", "
				+ String.format(row, "South", "1, 2, 3, null, null, null"));
		// South is rejected again, and the count is one per source row, so the two accepted rows
		// stand for six stored cells.
		assertEquals("Successful rows: 2, error rows: 1",
				load("$TABLENAME=HFMData_MultiplePeriod", "$SOURCEQUERY=select * from MP"));
		assertEquals("{Jan;East=100;Q1 plan, Feb;East=110;, Mar;East=120;, Jan;West=200;, Feb;West=210;,"
				+ " Mar;West=220;March}", cells("Budget;2025").toString());
	}

	@Test
	public void consolidateAfterLoadAndOnly() throws Exception {
		source("('Mar', 'East', 1500, null), ('Mar', 'West', 900, null)");
		assertEquals("Successful rows: 2, error rows: 0", load("CONSOLIDATE_AFTER_LOAD=true",
				"CONSOLIDATE_PARAMETERS=Actual,2024,3,Group,A"));
		// Mar Group is the sum of the two loaded entities, 1500 + 900 = 2400.
		assertEquals("2400;", cells("Actual;2024").get("Mar;Group"));
		// Only consolidating reads no source rows (the query names no table) and reports none.
		assertEquals("null", load("$SOURCEQUERY=select * from NO_SUCH_TABLE", "CONSOLIDATE_ONLY=true",
				"CONSOLIDATE_PARAMETERS=Actual, 2024, 1, Group, D"));
		// Jan Group totals the Jan cells already present for East, West and North, 1000 + 800 +
		// 500 = 2300, and the blanks after the commas in the parameters are accepted.
		assertEquals("2300;", cells("Actual;2024").get("Jan;Group"));
	}

	@Test
	public void accumulateAndReplace() throws Exception {
		source("('Jan', 'East', 50, null), ('Jan', 'East', 25, null)");
		// Within the file the later line wins, unless ACCUMULATE_WITHIN_FILE adds them up.
		assertEquals("Successful rows: 2, error rows: 0", load("IMPORT_MODE=ACCUMULATE"));
		// Jan East starts at 1000 and ACCUMULATE adds the file's value; with the later line
		// winning, that is 1000 + 25 = 1025.
		assertEquals("1025;", cells("Actual;2024").get("Jan;East"));
		load("IMPORT_MODE=Accumulate", "ACCUMULATE_WITHIN_FILE=true");
		// With both lines summed, 1025 + 50 + 25 = 1100, and the mode is also accepted in mixed
		// case.
		assertEquals("1100;", cells("Actual;2024").get("Jan;East"));
		// REPLACE first clears the Actual 2024 Jan East slice: its Costs and YTD cells go too.
		load("IMPORT_MODE=REPLACE");
		// Only the later line's 25 is left, since the slice was cleared and the earlier line is
		// overridden within the file.
		assertEquals("25;", cells("Actual;2024").get("Jan;East"));
		// Jan West lies outside the cleared slice and keeps its 800.
		assertEquals("800;", cells("Actual;2024").get("Jan;West"));
		assertFalse(appFile("data").toString().contains("Actual;2024;Jan;YTD;East"));
		assertFalse(appFile("data").toString().contains("Jan;Periodic;East;<Entity Currency>;Costs"));
	}

	@Test
	public void optionMistakesLoadNothing() throws Exception {
		source("('Jan', 'East', 50, null)");
		List<String> before = appFile("data");
		String[][] cases = {
				{ "Missing or empty properties: [CONSOLIDATE_PARAMETERS]", "CONSOLIDATE_AFTER_LOAD=true" },
				{ "The value 'OVERWRITE' is not valid for Data-Load Option ImportMode.", "IMPORT_MODE=OVERWRITE" },
				{ "The value 'X' is not valid for Consolidate Option Type.", "CONSOLIDATE_ONLY=true",
						"CONSOLIDATE_PARAMETERS=Actual,2024,1,Group,X" } };
		for (String[] c : cases) {
			try {
				load(Arrays.copyOfRange(c, 1, c.length));
				fail(c[0]);
			} catch (ODIHAppException e) {
				assertEquals(c[0], e.getMessage());
			}
		}
		// The data file matches the copy taken before the loop line by line, so none of the
		// refused loads wrote anything.
		assertEquals(before, appFile("data"));
	}
}
