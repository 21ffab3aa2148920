/*
 * Runs the "load" step, which writes members from an H2 source table into the application's
 * "<dimension>.members" file. Each test creates SRC, runs load with $TABLENAME naming the
 * dimension and $SOURCEQUERY selecting SRC, and checks the summary. It then reads the file back:
 * nodes gives the "member;parent" pairs in file order, and line gives one member's full line for
 * property checks. The failing test snapshots the file first and checks that it is unchanged
 * afterwards.
 */
package com.brinera.odi.example.hfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.odi.common.ODIHAppException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Job 5: loading members into a dimension table through the HFM writer.
 */
public class MetadataLoadTest extends HFMTestSupport {

	/** The "member;parent" pairs of a dimension's members file, and the first line of a member. */
	private List<String> nodes(String dimension) throws Exception {
		List<String> nodes = new ArrayList<String>();
		for (String line : appFile(dimension + ".members")) {
			// Lines starting with '#' are skipped, so only member lines count.
			if (!line.startsWith("#")) {
				// The limit -1 keeps an empty parent field, so a top member shows as "Name;".
				String[] fields = line.split(";", -1);
				nodes.add(fields[0] + ";" + fields[1]);
			}
		}
		return nodes;
	}

	private String line(String dimension, String member) throws Exception {
		// Returns the first line whose text starts with the member and ';', so a member with
		// several nodes gives its first node's line; the result is null when none matches.
		for (String line : appFile(dimension + ".members")) {
			if (line.startsWith(member + ";")) {
				return line;
			}
		}
		return null;
	}

	@Test
	public void loadAccountsUnderTheirParents() throws Exception {
		// The column names are quoted because H2 upper-cases unquoted identifiers, and the load
		// matches them against mixed-case property names.
		sql("create table SRC(\"Member\" varchar(80), \"ParentMember\" varchar(80),"
				+ " \"Description\" varchar(80), \"AccountType\" varchar(20), \"IsCalculated\" varchar(1))",
				"insert into SRC values ('Rent', 'Costs', 'Office rent', 'EXPENSE', 'N'),"
				+ " ('Margin', null, null, 'REVENUE', 'Y'), ('R&D <Lab>', 'Costs', null, 'EXPENSE', null)");
		// With both flags false, the existing members stay and the three new ones follow them in
		// the file.
		assertEquals("Successful rows: 3, error rows: 0", run("load", "$TABLENAME=Account",
				"$SOURCEQUERY=select * from SRC", "CLEAR_ALL_METADATA_BEFORE_LOAD=false",
				"REPLACE_MODE=false"));
		// Margin's null parent makes it a top node ("Margin;"), and "R&D <Lab>" is written with
		// its '&' and angle brackets unchanged.
		assertEquals(Arrays.asList("NetIncome;", "Sales;NetIncome", "Costs;NetIncome", "Headcount;",
				"Rent;Costs", "Margin;", "R&D <Lab>;Costs"), nodes("Account"));
		// Properties appear as ";Key=Value;" pairs, and the description comes last, as
		// Description.English.
		assertTrue(line("Account", "Rent").contains(";AccountType=EXPENSE;IsCalculated=N;"));
		assertTrue(line("Account", "Rent").endsWith(";Description.English=Office rent"));
	}

	@Test
	public void emptyRowsRepeatedMembersAndDefaultParents() throws Exception {
		// An all-empty row is dropped; a repeated member keeps its first row's properties and gets
		// one node per row; "DefaultParent=" is stripped and no parent means the top.
		sql("create table SRC(\"Member\" varchar(80), \"ParentMember\" varchar(80), \"Description\" varchar(80))",
				"insert into SRC values ('[None]', null, null), (null, ' ', null),"
				+ " ('Channels', '', 'All channels'), ('Retail', 'DefaultParent=Channels', null),"
				+ " ('Online', 'Channels', 'Web'), ('online', 'Retail', 'Second'), ('B&M', 'Retail', null)");
		// Seven source rows give 6 successful rows: the row of null and ' ' is dropped without
		// counting as an error.
		assertEquals("Successful rows: 6, error rows: 0", run("load", "$TABLENAME=Custom2",
				"$SOURCEQUERY=select * from SRC", "CLEAR_ALL_METADATA_BEFORE_LOAD=false",
				"REPLACE_MODE=true"));
		// 'online' joins Online under its first spelling as a second node under Retail. An empty
		// parent makes Channels a top node, and "DefaultParent=Channels" becomes plain Channels.
		assertEquals(Arrays.asList("[None];", "Channels;", "Retail;Channels", "Online;Channels",
				"Online;Retail", "B&M;Retail"), nodes("Custom2"));
		// Online keeps the first row's description "Web", not "Second".
		assertTrue(line("Custom2", "Online").contains(";Description.English=Web;"));
	}

	@Test
	public void entityLabelWithReservedCharacters() throws Exception {
		sql("create table SRC(\"Member\" varchar(80), \"ParentMember\" varchar(80))",
				"insert into SRC values ('A&B <UK>', 'Group')");
		assertEquals("Successful rows: 1, error rows: 0", run("load", "$TABLENAME=Entity",
				"$SOURCEQUERY=select * from SRC", "CLEAR_ALL_METADATA_BEFORE_LOAD=false",
				"REPLACE_MODE=false"));
		assertTrue(nodes("Entity").contains("A&B <UK>;Group"));
	}

	@Test
	public void columnWithoutPropertyIsNamed() throws Exception {
		sql("create table SRC(\"Member\" varchar(80), \"ParentMember\" varchar(80), \"Colour\" varchar(10))",
				"insert into SRC values ('South', 'Group', 'red')");
		// Snapshot taken so the test can show that a rejected column leaves the file untouched.
		List<String> before = appFile("Entity.members");
		try {
			run("load", "$TABLENAME=Entity", "$SOURCEQUERY=select * from SRC",
					"CLEAR_ALL_METADATA_BEFORE_LOAD=false", "REPLACE_MODE=false");
			fail();
		} catch (ODIHAppException e) {
			assertEquals("The column Colour is not a property of this dimension.", e.getMessage());
		}
		// No member was written, not even South, whose other columns were valid.
		assertEquals(before, appFile("Entity.members"));
	}
}
