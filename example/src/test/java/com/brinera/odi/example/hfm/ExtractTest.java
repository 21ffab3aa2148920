/*
 * Runs the "extract" step end to end and checks what lands in an H2 target table. Each test
 * creates the table, calls run with option strings, and compares the reported "Successful rows: n,
 * error rows: m" summary. It then reads the table back through rows(), whose values are joined by
 * '|'. The data test builds its expectation from the sample application's "data" file. The records
 * test appends lines to that file before the step reads it. Runs that fail must throw
 * ODIHAppException with the adapter's message and leave the table empty.
 */
package com.brinera.odi.example.hfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.odi.common.ODIHAppException;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Jobs 6 and 7: extracting data and member lists into a target table.
 */
public class ExtractTest extends HFMTestSupport {

	/**
	 * Starts with "$COLUMNMAP=" so the whole map travels as one key=value option, each target
	 * column of T paired with a source field. DESCR is left out so a test can append
	 * ",DESCR=Description" when it wants descriptions.
	 */
	private static final String DATA_MAP = "$COLUMNMAP=SCEN=Scenario,YR=Year,PER=Period,VW=View,"
			+ "ENT=Entity,VAL=Value,ACC=Account,ICP=ICP,C1=Custom1,C2=Custom2,C3=Custom3,C4=Custom4,AMOUNT=DataValue";

	/**
	 * T's columns follow the order of a data line's fields: twelve members, then amount and
	 * description. extractDataWithPeriodTuples depends on that order when it compares "select *"
	 * with the file. AMOUNT is double, so H2 returns e.g. "1000.0".
	 */
	private void createDataTable() throws Exception {
		sql("create table T (SCEN varchar(80), YR varchar(80), PER varchar(80), VW varchar(80), ENT varchar(80), "
				+ "VAL varchar(80), ACC varchar(80), ICP varchar(80), C1 varchar(80), C2 varchar(80), "
				+ "C3 varchar(80), C4 varchar(80), AMOUNT double, DESCR varchar(255))");
	}

	@Test
	public void extractDataWithPeriodTuples() throws Exception {
		createDataTable();
		// The batch size of 2 is smaller than the 6 expected rows.
		assertEquals("Successful rows: 6, error rows: 0", run("extract", "MODEL_TABLETYPE_KEY=1",
				"$TABLENAME=T", DATA_MAP + ",DESCR=Description", "SCENARIO_FILTER=Actual",
				"YEAR_FILTER=2024,2025", "VIEW_FILTER=Periodic", "PERIOD_FILTER=1~3,5",
				"$BATCH_UPDATE_SIZE=2"));
		// The sample's Actual Periodic cells, all in January and February.
		List<String> expected = new ArrayList<String>();
		for (String line : appFile("data")) {
			// The limit -1 keeps trailing empty fields, so f[13], the description, exists even
			// when the line ends in ';'.
			String[] f = line.split(";", -1);
			// Only scenario and view are checked here; the year and period filters are not
			// applied, so the expectation rests on the sample's matching lines lying inside them.
			if (f[0].equals("Actual") && f[3].equals("Periodic")) {
				// Formats each line as rows() prints it: the amount goes through Double.valueOf so
				// "1000" becomes "1000.0", and an empty description becomes "null".
				expected.add(String.join("|", Arrays.copyOf(f, 12)) + "|" + Double.valueOf(f[12]) + "|"
						+ (f[13].isEmpty() ? null : f[13]));
			}
		}
		// The list comparison also requires the rows to be stored in the file's order.
		assertEquals(expected, rows("select * from T"));
	}

	@Test
	public void extractMemberList() throws Exception {
		sql("create table M (MEMBER_NAME varchar(80))");
		assertEquals("Successful rows: 4, error rows: 0", run("extract", "MODEL_TABLETYPE_KEY=3",
				"$TABLENAME=M", "$COLUMNMAP=MEMBER_NAME=Members", "DIMENSION_NAME=Entity",
				"MEMBER_LIST_NAME=[Hierarchy]", "TOP_MEMBER=Group"));
		// The top member comes first, followed by the members below it.
		assertEquals(Arrays.asList("Group", "East", "West", "North"), rows("select * from M"));
	}

	/**
	 * One record holds all periods of a cell group: rows come from Jan, Feb and Dec of one record
	 * and Jan of the next; the missing periods between are skipped, and a period with only a
	 * description is kept when a column takes descriptions.
	 */
	@Test
	public void recordsAcrossPeriodsSkipMissingValuesButKeepDescriptions() throws Exception {
		createDataTable();
		// The FileWriter opens in append mode; it must be closed before run so the two lines are
		// written before the step reads the file.
		Writer w = new FileWriter(new File(home, "SampleCluster/SampleApp/data"), true);
		w.write("Actual;2024;Mar;Periodic;East;<Entity Currency>;Sales;[ICP None];Bikes;Retail;[None];[None];;Note\n"
				+ "Actual;2024;Dec;Periodic;East;<Entity Currency>;Sales;[ICP None];Bikes;Retail;[None];[None];50;\n");
		w.close();
		// options[2] is the column map; the second run replaces only that entry.
		String[] options = { "MODEL_TABLETYPE_KEY=1", "$TABLENAME=T",
				"$COLUMNMAP=ACC=Account,PER=Period,AMOUNT=DataValue,DESCR=Description",
				"SCENARIO_FILTER=Actual", "ENTITY_FILTER=East", "VIEW_FILTER=Periodic", "PERIOD_FILTER=1~12" };
		// Five rows: Jan, Feb, Mar and Dec of Sales and Jan of Costs. Mar has no amount and only
		// the description "Note", so it is kept because DESCR is mapped.
		assertEquals("Successful rows: 5, error rows: 0", run("extract", options));
		String query = "select ACC, PER, AMOUNT, DESCR from T";
		assertEquals(Arrays.asList("Sales|Jan|1000.0|January bikes", "Sales|Feb|1200.0|null",
				"Sales|Mar|null|Note", "Sales|Dec|50.0|null", "Costs|Jan|600.0|null"), rows(query));

		// Empties T so the second run's rows are checked on their own.
		sql("delete from T");
		options[2] = "$COLUMNMAP=ACC=Account,PER=Period,AMOUNT=DataValue";
		// Without DESCR in the map, the description-only Mar row is dropped, giving 4 rows, and
		// DESCR stays null even for Jan.
		assertEquals("Successful rows: 4, error rows: 0", run("extract", options));
		assertEquals(Arrays.asList("Sales|Jan|1000.0|null", "Sales|Feb|1200.0|null",
				"Sales|Dec|50.0|null", "Costs|Jan|600.0|null"), rows(query));
	}

	@Test
	public void mistakesEndInTheAdaptersErrors() throws Exception {
		createDataTable();
		// In each case, element 0 is the expected message and the rest are the options.
		String[][] cases = {
				{ "The option MODEL_TABLETYPE_KEY is missing.", "$TABLENAME=T", DATA_MAP },
				{ "The value 'Monthly' is not valid for VIEW_FILTER.", "MODEL_TABLETYPE_KEY=1",
						"$TABLENAME=T", DATA_MAP, "VIEW_FILTER=Monthly" },
				{ "No records fetched. Please check KM option value(s).", "MODEL_TABLETYPE_KEY=1",
						"$TABLENAME=T", DATA_MAP, "YEAR_FILTER=2023,2025" },
				{ "Missing or empty properties: [DIMENSION_NAME]", "MODEL_TABLETYPE_KEY=3",
						"$TABLENAME=T", "$COLUMNMAP=ENT=Members", "MEMBER_LIST_NAME=[Base]" } };
		for (String[] c : cases) {
			try {
				run("extract", Arrays.copyOfRange(c, 1, c.length));
				// Reached only when run returned normally.
				fail(c[0]);
			} catch (ODIHAppException e) {
				assertEquals(c[0], e.getMessage());
			}
		}
		// None of the failing runs left a row in T.
		assertEquals(Arrays.asList("0"), rows("select count(*) from T"));
	}
}
