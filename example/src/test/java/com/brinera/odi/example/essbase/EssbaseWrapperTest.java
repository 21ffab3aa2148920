/*
 * Exercises the Essbase wrapper library against a sample server folder named by a system property.
 * It covers the EssbaseExample program run in a child JVM, a missing MaxL script, member records
 * from EssbaseMetadataIterator and MDX records from EssbaseMdxDataIterator. connect points the
 * server home property at a folder and keeps the connection in a field, which the @After method
 * disconnects, so a test calls connect once and never closes the connection itself. The mdx and
 * rows helpers turn a query and its column lists into an iterator, and then into list strings, so
 * a whole result set is compared in one assertion.
 */
package com.brinera.odi.example.essbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.odi.common.HAppResultSetMetaData;
import com.brinera.odi.essbase.ODIEssbaseException;
import com.brinera.odi.essbase.i18n.Messages;
import com.brinera.odi.essbase.wrapper.EssbaseApplication;
import com.brinera.odi.essbase.wrapper.EssbaseConnection;
import com.brinera.odi.essbase.wrapper.EssbaseMdxDataIterator;
import com.brinera.odi.essbase.wrapper.EssbaseMetadataIterator;
import com.brinera.odi.essbase.wrapper.EssbaseRecordFetchException;
import com.brinera.odi.essbase.wrapper.MemberAttributeMap;
import com.essbase.api.base.EssException;
import com.essbase.api.metadata.IEssMember;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 9 to 11: the Essbase wrapper on the stand-in server of stubs/essbase-api/sample.
 */
public class EssbaseWrapperTest {
	/**
	 * Read once when the class loads, so the property must be set on the JVM running the tests;
	 * new File throws a NullPointerException when it is absent.
	 */
	private static final File SAMPLE = new File(System.getProperty("essbase.standin.sample"));

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private EssbaseConnection connection;

	@After
	public void disconnect() {
		// Tests that never call connect, such as the two example runs, leave the field null.
		if (connection != null)
			connection.disconnect();
	}

	/** Job 9: the example run as a user runs it, with the stand-in MaxL shell's folder on the PATH. */
	@Test
	public void exampleConnectsAndRunsMaxlScript() throws Exception {
		String output = runExample(new File(SAMPLE, "script.mxl"));
		assertTrue(output, output.startsWith("Server version: 11.1.2.4.000\nMaxL output: Logged in to localhost:1423 as admin."
				+ "MAXL> display application Sample;OK: statement 1 (display application Sample) done."));
		assertTrue(output, output.contains("MAXL> echo 'Sample.Basic loaded';Sample.Basic loaded\nMembers of Product:"));
	}

	/** The script file reaches the MaxL shell as one argument, whatever blanks or quotes its path holds. */
	@Test
	public void maxlScriptPathWithBlanksAndQuote() throws Exception {
		// The folder name holds two blanks and two double quotes, which would split or break the
		// argument if the path were passed to the shell unquoted.
		File script = new File(temp.newFolder("my  \"scripts\""), "script.mxl");
		Files.copy(new File(SAMPLE, "script.mxl").toPath(), script.toPath());
		assertTrue(runExample(script).contains("Sample.Basic loaded\nMembers of Product:"));
	}

	private static String runExample(File script) throws Exception {
		// The child JVM gets this JVM's class path and the sample folder as a -D property, because
		// system properties set in this JVM do not reach it.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dessbase.standin.home=" + SAMPLE, "-cp", System.getProperty("java.class.path"),
				EssbaseExample.class.getName(), "localhost", "1423", "admin", "password", "Sample", "Basic",
				script.getPath(), "Product");
		// The sample's sibling bin folder goes first on the PATH, so the MaxL shell that
		// EssbaseExample looks up is found there before any other.
		pb.environment().put("PATH", new File(SAMPLE, "../bin").getCanonicalPath() + File.pathSeparator + System.getenv("PATH"));
		// Merging stderr into stdout puts the child's errors into the assertion messages. Reading
		// the output fully before waitFor keeps the child from blocking on a full pipe.
		Process process = pb.redirectErrorStream(true).start();
		String output = read(process.getInputStream());
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void missingMaxlFile() throws Exception {
		String file = new File(temp.getRoot(), "none.mxl").getPath();
		try {
			connect(SAMPLE).executeMaxl(file);
			fail();
		} catch (EssException e) {
			// The expected text is the MAXL_FILE_NOT_FOUND template with the missing path as its
			// only argument.
			assertEquals(MessageFormat.format(Messages.getMessage("MAXL_FILE_NOT_FOUND"), new Object[] { file }), e.getMessage());
		}
	}

	/** Job 10: a dimension's members as records, with an attribute column. */
	@Test
	public void dimensionMembersAsRecords() throws Exception {
		EssbaseApplication app = connect(SAMPLE).getEssbaseApplication("Sample", "Basic");
		// top is the dimension's own member, passed apart from its descendants; its record comes
		// first, while a null top leaves that record out.
		IEssMember top = app.getCube().getMember("Product");
		MemberAttributeMap attributes = new MemberAttributeMap();
		attributes.addAttribute("Cola", "Caffeinated", "Caffeinated_True");
		attributes.addAttribute("Old Fashioned", "Caffeinated", "Caffeinated_False");
		// Column names match without regard to case, so parentname fills the parent column.
		// TimeBalance stays null because the dimension is not flagged as accounts. Caffeinated is
		// filled only for the two members added to the map, and UDA is an empty string when a
		// member has none.
		Iterator records = new EssbaseMetadataIterator(top, top.getDescendants(), new String[] { "MemberName", "parentname", "Alias",
				"UDA", "TimeBalance", "Caffeinated" }, false, app.getCube(), attributes);
		assertEquals(Arrays.asList("[Product, null, null, , null, null]", "[Colas, Product, Soft drinks, , null, null]",
				"[Cola, Colas, Cola Classic, , null, Caffeinated_True]", "[Diet Cola, Colas, null, , null, null]",
				"[Root Beer, Product, null, , null, null]", "[Old Fashioned, Root Beer, null, , null, Caffeinated_False]",
				"[Diet Root Beer, Root Beer, null, Diet, null, null]"), rows(records));
		try {
			// Once hasNext is false, next throws EssbaseRecordFetchException with the
			// END_OF_RECORDS message.
			records.next();
			fail();
		} catch (EssbaseRecordFetchException e) {
			assertEquals(Messages.getMessage("END_OF_RECORDS"), e.getMessage());
		}
	}

	/** The option codes the record builder turns into letters, for an accounts dimension. */
	@Test
	public void optionCodesOfRecordBuilder() throws Exception {
		File home = temp.newFolder();
		Files.copy(new File(SAMPLE, "server.properties").toPath(), new File(home, "server.properties").toPath());
		File db = new File(home, "App/Db");
		db.mkdirs();
		// An accounts root A gets eight children, m0 to m7, each using the same code for every
		// option; only m1 also sets two-pass, expense and the UDAs x and y.
		StringBuffer outline = new StringBuffer("A||type=accounts\n");
		for (int code = 0; code < 8; code++)
			outline.append("m" + code + "|A|storage=" + code + "|consolidation=" + code + "|timebalance=" + code + "|skip=" + code
					+ "|currconv=" + code + (code == 1 ? "|twopass=T|expense=E|uda=x,y" : "") + "\n");
		Files.write(new File(db, "outline").toPath(), outline.toString().getBytes("UTF-8"));
		// An empty cells file gives the database an outline and no data.
		Files.write(new File(db, "cells").toPath(), new byte[0]);
		EssbaseApplication app = connect(home).getEssbaseApplication("App", "Db");
		Iterator records = new EssbaseMetadataIterator(null, app.getCube().getMember("A").getDescendants(), new String[] { "MemberName",
				"DataStorage", "Consolidation", "TimeBalance", "TimeBalanceSkip", "CurrConv", "TwoPassCalc", "VarReporting", "UDA" }, true,
				app.getCube(), new MemberAttributeMap());
		// For example, storage codes 0, 1 and 2 give S, N and O while 3, 6 and 7 give an empty
		// value, and consolidation codes 0 to 6 give + - * / % ~ ^ with 7 empty.
		assertEquals(Arrays.asList("[m0, S, +, , , , , , ]", "[m1, N, -, F, M, N, T, E, x,y]", "[m2, O, *, L, Z, C, , , ]",
				"[m3, , /, A, B, , , , ]", "[m4, V, %, , , , , , ]", "[m5, X, ~, , , , , , ]", "[m6, , ^, , , , , , ]",
				"[m7, , , , , , , , ]"), rows(records));
	}

	/** Job 11: one record per cell with the column Data, one per row with data columns named as members. */
	@Test
	public void mdxQueryRecords() throws Exception {
		EssbaseApplication app = connect(SAMPLE).getEssbaseApplication("Sample", "Basic");
		// With the single data column named Data, each cell becomes one record of product, measure
		// and value.
		assertEquals(Arrays.asList("[Colas, Sales, 2040.0]", "[Colas, COGS, 816.0]", "[Root Beer, Sales, 4000.0]",
				"[Root Beer, COGS, 1600.0]"), rows(mdx(app, "single.mdx", "Product,Measures", "Data")));
		// Here the data columns SALES and Profit are named after members and filled per row,
		// matched without regard to case; Diet Root Beer has no alias, so that field is empty.
		assertEquals(Arrays.asList("[Cola, East, Cola Classic, 330.0, 198.0]", "[Cola, West, Cola Classic, 390.0, 234.0]",
				"[Diet Root Beer, West, , 850.0, 510.0]"), rows(mdx(app, "multi.mdx", "PRODUCT,Market,Member_Alias", "SALES,Profit")));
	}

	@Test
	public void mdxColumnRules() throws Exception {
		EssbaseApplication app = connect(SAMPLE).getEssbaseApplication("Sample", "Basic");
		// Each case lists the character columns, the data columns, the expected message key and
		// then that message's arguments, if any.
		String[][] cases = { { "Product,Year", "Data", "SRC_COLUMN_NOT_FOUND_IN_MDX_DATASET", "Year" },
				{ "Product,Measures", "", "NO_DATA_COL_DEFINED" }, { "Product", "Amount", "INVALID_DATA_COL_NAME", "Amount", "Data" },
				{ "Product", "Data,Sales", "MULTIPLE_DATA_COL_FOR_TYPE2" }, { "Product,Market", "Sales,Cola", "DATA_DIMENSION_MISMATCH" } };
		for (int i = 0; i < cases.length; i++) {
			try {
				mdx(app, "multi.mdx", cases[i][0], cases[i][1]);
				fail(cases[i][2]);
			} catch (ODIEssbaseException e) {
				// Copying from index 3 gives the message arguments, an empty array for the cases
				// that have only three entries.
				assertEquals(MessageFormat.format(Messages.getMessage(cases[i][2]), (Object[]) Arrays.copyOfRange(cases[i], 3, cases[i].length)),
						e.getMessage());
			}
		}
	}

	private EssbaseConnection connect(File home) throws EssException {
		// Set before the connection is built and again on every call, so each test picks the
		// server home it needs whatever ran before.
		System.setProperty("essbase.standin.home", home.getPath());
		connection = new EssbaseConnection("localhost", 1423, "admin", "password");
		connection.connect();
		return connection;
	}

	/** Runs a sample query for character columns and then data (DOUBLE) columns, both comma-separated. */
	private static Iterator mdx(EssbaseApplication app, String query, String characterColumns, String dataColumns) throws Exception {
		List names = new ArrayList(Arrays.asList(characterColumns.split(",")));
		// For example, characters Product,Measures and data Data give VARCHAR, VARCHAR, DOUBLE.
		// The empty check is needed because splitting an empty string still returns one element.
		int[] types = new int[names.size() + (dataColumns.length() == 0 ? 0 : dataColumns.split(",").length)];
		Arrays.fill(types, Types.VARCHAR);
		if (dataColumns.length() > 0) {
			Arrays.fill(types, names.size(), types.length, Types.DOUBLE);
			names.addAll(Arrays.asList(dataColumns.split(",")));
		}
		EssbaseMdxDataIterator records = new EssbaseMdxDataIterator();
		// The type name array is left all null; only the names and the java.sql.Types codes are
		// filled.
		records.initialize(new HAppResultSetMetaData("MDX", (String[]) names.toArray(new String[0]), types, new String[types.length]), app,
				new File(SAMPLE, query).getPath());
		return records;
	}

	private static List rows(Iterator records) {
		List rows = new ArrayList();
		while (records.hasNext())
			rows.add(Arrays.asList((Object[]) records.next()).toString());
		return rows;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			out.write(buffer, 0, n);
		return out.toString();
	}
}
