package com.brinera.odi.example.base;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.AbstractHypAppReader;
import com.brinera.odi.example.OdiHost;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A reader on AbstractHypAppReader: reads the records of a comma separated file whose first line
 * names the columns and whose last column is an amount. Each record is reported to the log; a
 * record whose amount is not a number goes to the error file and counts as an error.
 */
public class ExampleFileReader extends AbstractHypAppReader {
    private final String sourceFile;
    private String[] columns = new String[0];

    public ExampleFileReader(String sourceFile) {
        this.sourceFile = sourceFile;
    }

    public ODIStatistics extract() throws ODIHAppException {
        logInfo("Extracting " + sourceFile);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(sourceFile), "UTF-8"))) {
            String line = in.readLine();
            if (line != null) {
                columns = line.split(",", -1);
            }
            int lineNo = 1;
            while ((line = in.readLine()) != null) {
                lineNo++;
                String[] values = line.split(",", -1);
                String amount = values[values.length - 1].trim();
                try {
                    Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    logError("Line " + lineNo + " rejected: not a number: " + amount);
                    logErrorRecord(values, "Not a number: " + amount);
                    // Throws when the error limit is reached.
                    incrementErrorCount();
                    continue;
                }
                logInfo("Line " + lineNo + ": " + line);
                incrementSuccessCount();
            }
        } catch (IOException e) {
            throw new ODIHAppException(e.getMessage(), e);
        }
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
     * java ... ExampleFileReader source.csv KEY=VALUE...
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ExampleFileReader <source.csv> KEY=VALUE...");
            System.exit(2);
        }
        ExampleFileReader reader = new ExampleFileReader(args[0]);
        int status = 0;
        try {
            reader.beginExtract(OdiHost.parseOptions(args, 1));
            System.out.println(reader.extract());
        } catch (ODIHAppException e) {
            System.err.println(e.getMessage());
            status = 1;
        } finally {
            reader.endExtract();
        }
        System.exit(status);
    }
}
