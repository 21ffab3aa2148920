/*
 * Runs ExampleJdbcWriter against an in-memory H2 database, using queries built from VALUES lists,
 * and checks the target file, the error file and the log. It reuses ExampleFileReaderTest's option
 * map and file reader. The run helper keeps the host's order of beginLoad, loadData and endLoad
 * and turns an ODIHAppException into its message. Each assertion therefore compares either the
 * statistics text or one of the CommonMessages texts.
 */
package com.brinera.odi.example.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.i18n.CommonMessages;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExampleJdbcWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Loads the rows of the query as the host does; returns the statistics or the error message. */
    private static String run(String query, File target, Map<String, Object> options) throws Exception {
        ExampleJdbcWriter writer = new ExampleJdbcWriter(target.getPath());
        // An unnamed H2 in-memory URL opens a database private to this connection, so runs share
        // no tables.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:")) {
            writer.beginLoad(options);
            return writer.loadData(conn.createStatement().executeQuery(query)).toString();
        } catch (ODIHAppException e) {
            return e.getMessage();
        } finally {
            writer.endLoad();
        }
    }

    @Test
    public void errorFileLogAndStopPastLimit() throws Exception {
        // Rows 2, 3 and 5 each hold one null, in PERIOD, AMOUNT and ACCOUNT respectively, so three
        // rows are rejected and two pass.
        String query = "SELECT * FROM (VALUES ('Sales', 'Jan', 100), ('Cost', NULL, 5), ('Sales', 'Feb', NULL),"
                + " ('Cost', 'Feb', -20), (NULL, 'Mar', 7)) AS T(ACCOUNT, PERIOD, AMOUNT)";
        File target = new File(tmp.getRoot(), "target.csv");
        File log = new File(tmp.getRoot(), "writer.log");
        File err = new File(tmp.getRoot(), "writer.err");
        String errors = "ACCOUNT,PERIOD,AMOUNT,Error_Reason\nCost,,5,No value for PERIOD\n"
                + "Sales,Feb,,No value for AMOUNT\n,Mar,7,No value for ACCOUNT\n";

        // A limit of 0 means none.
        assertEquals("Successful rows: 2, error rows: 3",
                run(query, target, ExampleFileReaderTest.options(log, err, Integer.valueOf(0), ",", "\\n", "", true)));
        // The target keeps the header line and only rows 1 and 4, with the integers read back
        // through getString as 100 and -20.
        assertEquals("ACCOUNT,PERIOD,AMOUNT\nSales,Jan,100\nCost,Feb,-20\n", ExampleFileReaderTest.read(target));
        assertEquals(errors, ExampleFileReaderTest.read(err));
        // The row number starts at the first data row, so the null PERIOD in the second VALUES
        // entry is reported as Row 2.
        assertTrue(ExampleFileReaderTest.read(log).contains("ERROR [" + Thread.currentThread().getName()
                + "]: Row 2 rejected: no value for PERIOD"));

        // Only the third error passes the limit of 2; it is still written before the load stops.
        assertEquals(CommonMessages.getMessage("MAX_ERRORS_REACHED"),
                run(query, target, ExampleFileReaderTest.options(log, err, Integer.valueOf(2), ",", "\\n", "", true)));
        // The same three error rows as in the unlimited run, and the earlier file's content is
        // replaced rather than added to.
        assertEquals(errors, ExampleFileReaderTest.read(err));
    }

    @Test
    public void delimiters() throws Exception {
        String query = "SELECT * FROM (VALUES ('x', CAST(NULL AS VARCHAR))) AS T(A, B)";
        File target = new File(tmp.getRoot(), "target.csv");
        File log = new File(tmp.getRoot(), "writer.log");
        File err = new File(tmp.getRoot(), "writer.err");

        // A null value is left empty and unquoted.
        run(query, target, ExampleFileReaderTest.options(log, err, null, "\\t", "0x0d0x0a", "\"", false));
        // Three fields: the quoted x, the empty B value between two tabs, then the quoted reason,
        // ended by CR LF and with no header row.
        assertEquals("\"x\"\t\t\"No value for B\"\r\n", ExampleFileReaderTest.read(err));

        // The writer refuses the same invalid delimiters with the same messages as the reader.
        assertEquals(CommonMessages.getMessage("INVALID_COLUMN_DELIMITER"),
                run(query, target, ExampleFileReaderTest.options(log, err, null, "\\x", "\\n", "", false)));
        assertEquals(CommonMessages.getMessage("INVALID_ROW_DELIMITER"),
                run(query, target, ExampleFileReaderTest.options(log, err, null, ",", "0xZZ", "", false)));
        assertEquals(CommonMessages.getMessage("ROW_COLUMN_DELIMITER_SAME"),
                run(query, target, ExampleFileReaderTest.options(log, err, null, "\\t", "0x09", "", false)));
    }
}
