/*
 * Copies the rows of a JDBC result set into a comma separated file and sends each row holding a
 * null value to the inherited error log. Accepted and rejected rows are counted through the base
 * class's success and error counters. The base class's beginLoad must run before loadData, and
 * endLoad after it, as main does. loadData fills columns, which getErrorFileHeader then returns as
 * the error file's header. main wires a connection, a query and the parsed KEY=VALUE options into
 * that sequence and exits with 1 on a load or SQL failure and 2 on too few arguments.
 */
package com.brinera.odi.example.base;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.AbstractHypAppWriter;
import com.brinera.odi.example.OdiHost;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A writer on AbstractHypAppWriter: writes the rows of a result set to a comma separated target
 * file, the column names first. A row with a null value goes to the error file instead and counts
 * as an error.
 */
public class ExampleJdbcWriter extends AbstractHypAppWriter {
    private final String targetFile;
    /**
     * Stays empty until loadData reads the result set's metadata, so a header asked for before
     * that has no columns.
     */
    private String[] columns = new String[0];

    public ExampleJdbcWriter(String targetFile) {
        this.targetFile = targetFile;
    }

    public ODIStatistics loadData(ResultSet results) throws ODIHAppException {
        logInfo("Loading " + targetFile);
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(targetFile), "UTF-8"))) {
            columns = getResultSetColumns(results);
            out.print(String.join(",", columns) + "\n");
            while (results.next()) {
                String[] values = new String[columns.length];
                // Only the first null column is kept: for A=x, B=null, C=null the reason names B.
                // Every value is still read, so the error record is complete.
                String nullColumn = null;
                for (int i = 0; i < columns.length; i++) {
                    // JDBC columns are numbered from 1, so array index i reads column i + 1.
                    values[i] = results.getString(i + 1);
                    if (values[i] == null && nullColumn == null) {
                        nullColumn = columns[i];
                    }
                }
                if (nullColumn != null) {
                    // The row number counts accepted and rejected rows read so far, so the first
                    // data row is 1 and the header line is not counted.
                    logError("Row " + (successCount + errorCount + 1) + " rejected: no value for " + nullColumn);
                    logErrorRecord(values, "No value for " + nullColumn);
                    // Throws when the error limit is passed.
                    incrementErrorCount();
                    // Skips the write, so the target file holds only rows in which every column
                    // has a value.
                    continue;
                }
                out.print(String.join(",", values) + "\n");
                incrementSuccessCount();
            }
        } catch (SQLException e) {
            throw new ODIHAppException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ODIHAppException(e.getMessage(), e);
        }
        // Built after the try has closed the writer, so the statistics come back only once the
        // target file is flushed and closed.
        ODIStatistics stats = new ODIStatistics();
        stats.successRows = successCount;
        stats.errorRows = errorCount;
        logInfo(stats.toString());
        return stats;
    }

    protected String[] getErrorFileHeader() {
        return columns;
    }

    /**
     * java ... ExampleJdbcWriter jdbc-url query target.csv KEY=VALUE...
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: ExampleJdbcWriter <jdbc-url> <query> <target.csv> KEY=VALUE...");
            System.exit(2);
        }
        ExampleJdbcWriter writer = new ExampleJdbcWriter(args[2]);
        int status = 0;
        try (Connection conn = DriverManager.getConnection(args[0]);
                ResultSet results = conn.createStatement().executeQuery(args[1])) {
            // Options start at the fourth argument, and beginLoad runs inside the try so that a
            // rejected option is printed and gives status 1.
            writer.beginLoad(OdiHost.parseOptions(args, 3));
            System.out.println(writer.loadData(results));
        } catch (ODIHAppException | SQLException e) {
            System.err.println(e.getMessage());
            status = 1;
        } finally {
            writer.endLoad();
        }
        System.exit(status);
    }
}
