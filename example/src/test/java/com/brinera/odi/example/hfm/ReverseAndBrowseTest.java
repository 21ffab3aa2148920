/*
 * Tests the "reverse" step and HFMServer's browsing calls against the sample application copied in
 * setup. Reverse writes table definitions to SNP_REV_TABLE and column definitions to SNP_REV_COL,
 * so createRepository must build those tables in H2 first. Each run is tagged by its MODEL_ID,
 * which is read back as I_MOD. The connection test checks that a failed sign-on throws
 * ODIHAppException and writes nothing.
 */
package com.brinera.odi.example.hfm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.hfm.wrapper.HFMServer;

import java.io.InputStreamReader;
import java.util.Arrays;

import org.h2.tools.RunScript;
import org.junit.Test;

/**
 * Jobs 1 and 8: reversing the sample application into the work repository, and browsing the
 * server.
 */
public class ReverseAndBrowseTest extends HFMTestSupport {

	private void createRepository() throws Exception {
		// The schema script is read from the class path as UTF-8 and run on the same connection
		// the step writes to.
		RunScript.execute(db, new InputStreamReader(
				getClass().getClassLoader().getResourceAsStream("snp_rev_schema.sql"), "UTF-8"));
	}

	@Test
	public void reverseWithAndWithoutOptions() throws Exception {
		createRepository();
		// No RKM option: the three-argument importer, no multiple-period table.
		run("reverse", "MODEL_ID=1");
		// Model 2 adds the multiple-period table with a period count of 3.
		run("reverse", "MODEL_ID=2", "CREATE_HFMDATA_MULTIPLEPERIODS=true", "MULTIPERIOD_COUNT=3");

		assertEquals(Arrays.asList("Account", "Currency", "Custom1", "Custom2", "Custom3",
				"Custom4", "Entity", "EnumMemberList", "HFMData", "Scenario"),
				rows("select TABLE_NAME from SNP_REV_TABLE where I_MOD=1 order by 1"));
		// Model 2's tables must be model 1's ten tables plus HFMData_MultiplePeriod.
		assertEquals(rows("select TABLE_NAME from SNP_REV_TABLE where I_MOD=1 or TABLE_NAME='HFMData_MultiplePeriod' order by 1"),
				rows("select TABLE_NAME from SNP_REV_TABLE where I_MOD=2 order by 1"));
		// A count of 3 gives three Period, three DataValue and three Description columns, grouped
		// by kind, after the eleven dimension columns.
		assertEquals(Arrays.asList("Scenario", "Year", "View", "Entity", "Value", "Account", "ICP",
				"Custom1", "Custom2", "Custom3", "Custom4", "Period1", "Period2", "Period3",
				"DataValue1", "DataValue2", "DataValue3", "Description1", "Description2", "Description3"),
				rows("select COL_NAME from SNP_REV_COL where I_MOD=2 and TABLE_NAME='HFMData_MultiplePeriod' order by POS"));
		// POS above 11 selects the columns after the eleven dimensions; DataValue is the only
		// numeric one.
		assertEquals(Arrays.asList("Period|String", "DataValue|Numeric", "Description|String"),
				rows("select COL_NAME, DT_DRIVER from SNP_REV_COL where I_MOD=1 and TABLE_NAME='HFMData' and POS>11 order by POS"));
		assertEquals(Arrays.asList("EnumMemberList|Members"),
				rows("select TABLE_NAME, COL_NAME from SNP_REV_COL where I_MOD=1 and TABLE_NAME='EnumMemberList'"));
	}

	@Test
	public void wrongPasswordAndUnknownApplication() throws Exception {
		createRepository();
		// Each wrong value is passed after the default connection options.
		for (String wrong : new String[] { "PASSWORD=wrong", "APPLICATION_NAME=NoSuchApp" }) {
			try {
				run("reverse", wrong);
				fail(wrong);
			} catch (ODIHAppException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Could not connect to the HFM application"));
			}
		}
		// Neither failed connection wrote a table row.
		assertEquals(Arrays.asList("0"), rows("select count(*) from SNP_REV_TABLE"));
	}

	@Test
	public void browse() throws Exception {
		// The server lists what it finds in the sample folder copied in setup.
		HFMServer server = new HFMServer();
		assertArrayEquals(new String[] { "SampleCluster" }, server.getClusterList());
		assertArrayEquals(new String[] { "SampleApp" }, server.getApplicationList("SampleCluster"));
		assertTrue(server.isConnectable("SampleCluster", "admin", "password"));
		assertFalse(server.isConnectable("SampleCluster", "admin", "wrong"));
	}
}
