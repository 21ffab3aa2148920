/*
 * Drives ExampleFileReader through beginExtract, extract and endExtract in the host's order. It
 * checks the statistics, the error file and the log produced for a comma separated source whose
 * numeric column sometimes holds text. The options and read helpers are package-visible and static
 * so that ExampleJdbcWriterTest can build the same option map and read files the same way. This
 * lets the reader and the writer be held to one set of logging, error-limit and delimiter rules.
 */
package com.brinera.odi.example.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.i18n.CommonMessages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExampleFileReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File source(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * maxErrors is stored as given, so null leaves the limit unset. Delimiters go in the escaped
     * forms the reader decodes, such as \n, \t or hex pairs like 0x0d0x0a.
     */
    static Map<String, Object> options(File log, File err, Object maxErrors, String col, String row,
            String text, boolean header) {
        Map<String, Object> o = new HashMap<String, Object>();
        o.put("LOG_ENABLED", Boolean.TRUE);
        o.put("LOG_FILE_NAME", log.getPath());
        o.put("LOG_ERRORS", Boolean.TRUE);
        o.put("ERROR_LOG_FILENAME", err.getPath());
        o.put("MAXIMUM_ERRORS_ALLOWED", maxErrors);
        o.put("ERR_COL_DELIMITER", col);
        o.put("ERR_ROW_DELIMITER", row);
        o.put("ERR_TEXT_DELIMITER", text);
        o.put("ERR_LOG_HEADER_ROW", Boolean.valueOf(header));
        return o;
    }

    /** Runs the reader as the host does; returns the statistics or the error message. */
    private static String run(File source, Map<String, Object> options) throws Exception {
        ExampleFileReader reader = new ExampleFileReader(source.getPath());
        try {
            reader.beginExtract(options);
            return reader.extract().toString();
        } catch (ODIHAppException e) {
            return e.getMessage();
        } finally {
            // endExtract runs even when beginExtract or extract throws, as the host would call it.
            reader.endExtract();
        }
    }

    @Test
    public void errorFileLogAndStopAtLimit() throws Exception {
        File src = source("ACCOUNT,PERIOD,AMOUNT\nSales,Jan,100\nCost,Jan,abc\nSales,Feb,\nCost,Feb,-20.5\nTax,Feb,n/a\n");
        File log = new File(tmp.getRoot(), "reader.log");
        File err = new File(tmp.getRoot(), "reader.err");
        String header = "ACCOUNT,PERIOD,AMOUNT,Error_Reason\n";
        String rows = "Cost,Jan,abc,Not a number: abc\nSales,Feb,,Not a number: \n";

        // With no limit all five data lines are read: 100 and -20.5 pass, while abc, the empty
        // value and n/a fail, giving 2 and 3.
        assertEquals("Successful rows: 2, error rows: 3", run(src, options(log, err, null, ",", "\\n", "", true)));
        assertEquals(header + rows + "Tax,Feb,n/a,Not a number: n/a\n", read(err));
        // The level is padded to five characters before the bracketed thread name, so "INFO " plus
        // " [" and "ERROR" plus " [" line up.
        String thread = " [" + Thread.currentThread().getName() + "]: ";
        assertTrue(read(log).contains("INFO " + thread + "Line 2: Sales,Jan,100"));
        assertTrue(read(log).contains("ERROR" + thread + "Line 3 rejected: not a number: abc"));

        // The second error reaches the limit of 2: the extract stops there.
        assertEquals(CommonMessages.getMessage("MAX_ERRORS_REACHED"),
                run(src, options(log, err, Integer.valueOf(2), ",", "\\n", "", true)));
        // The second run rewrote the error file instead of appending to it: only the header and
        // the two rows before the stop remain.
        assertEquals(header + rows, read(err));
    }

    @Test
    public void delimiters() throws Exception {
        File src = source("A,B\nx,y\n");
        File log = new File(tmp.getRoot(), "reader.log");
        File err = new File(tmp.getRoot(), "reader.err");

        // Tab columns, CR LF rows and a double quote text delimiter: every field is quoted, and
        // with the header option off the file holds only the rejected line.
        run(src, options(log, err, null, "\\t", "0x0d0x0a", "\"", false));
        assertEquals("\"x\"\t\"y\"\t\"Not a number: y\"\r\n", read(err));

        assertEquals(CommonMessages.getMessage("INVALID_COLUMN_DELIMITER"),
                run(src, options(log, err, null, "\\x", "\\n", "", false)));
        assertEquals(CommonMessages.getMessage("INVALID_ROW_DELIMITER"),
                run(src, options(log, err, null, ",", "0xZZ", "", false)));
        // A tab given as \t and as hex 0x09 is the same character, so delimiters are compared
        // after decoding.
        assertEquals(CommonMessages.getMessage("ROW_COLUMN_DELIMITER_SAME"),
                run(src, options(log, err, null, "\\t", "0x09", "", false)));
    }
}
