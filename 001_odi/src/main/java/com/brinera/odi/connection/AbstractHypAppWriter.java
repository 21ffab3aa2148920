package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.common.i18n.CommonMessages;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Base for writers. beginLoad reads the logging and error-file options from the map, subclasses
 * implement loadData and report each row through incrementSuccessCount, incrementErrorCount and
 * logErrorRecord, and endLoad releases the log appender and the error file.
 */
public abstract class AbstractHypAppWriter implements IHypAppWriter {

    // For logging
    public static final int FATAL = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;

    protected Logger logger = null;
    protected PrintWriter errorWriter = null;
    /**
     * Without MAXIMUM_ERRORS_ALLOWED the limit is 1, so the second rejected row stops the load.
     */
    protected long maxErrorCount = 1;
    protected boolean logErrors = false;
    protected String errorFileName = null;
    protected String colDelimiter = ",";
    protected String rowDelimiter = "\r\n";
    protected String textDelimiter = "";
    protected boolean appendTextDelimter = false;
    protected final String ERROR_REASON = "Error_Reason";
    protected boolean headerLogged = false;
    protected boolean logHeader = false;
    protected final String ENCODING = "UTF-8";
    protected boolean logEnabled = false;
    private String logPattern = "%d %-5p [%t]: %m%n";

    // Statistics
    protected long successCount = 0;
    protected long errorCount = 0;

    // Marks an unsupported escape sequence
    private static final char ERROR_CHAR = '\uffff';

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.brinera.odi.connection.IHypAppWriter#beginLoad(java.util.Map)
     */
    @SuppressWarnings("deprecation")
    public void beginLoad(Map options) throws ODIHAppException {

        // LOG_ENABLED must be present as a Boolean; it is unboxed without a null check.
        logEnabled = (Boolean) options.get("LOG_ENABLED");
        String logFileName = (String) options.get("LOG_FILE_NAME");
        if (options.get("LOG_ERRORS") != null) {
            logErrors = ((Boolean) options.get("LOG_ERRORS")).booleanValue();
        }
        
        errorFileName = (String) options.get("ERROR_LOG_FILENAME");

        try {

            // The logger is set up before the error limit is read so that the warnings about an
            // invalid limit can be logged.
            if (logEnabled) {
                FileAppender appender = new FileAppender(new PatternLayout(
                        logPattern), logFileName, true);
                appender.activateOptions();

                // The logger is named after the file path, so loads sharing a log file share one
                // logger until endLoad removes its appenders.
                logger = Logger.getLogger(logFileName);
                logger.addAppender(appender);
            }

            // Get the max error count, if specified. set default to 1 if value
            // is not valid.
            if (options.get("MAXIMUM_ERRORS_ALLOWED") != null) {
                Object maxErrors = options.get("MAXIMUM_ERRORS_ALLOWED");
                // Must be an Integer; any other type fails the cast.
                maxErrorCount = ((Integer)maxErrors).intValue();
                // Only negative values are replaced; zero is kept and disables the limit.
                if (maxErrorCount < 0) {
                    maxErrorCount = 1;
                    // The rejected value and the option name are passed as the message arguments.
                    logWarning(MessageFormat.format(CommonMessages
                            .getMessage("INVALID_LOAD_OPTION"), new String[] {
                            maxErrors.toString(), "MAXIMUM_ERRORS_ALLOWED" }));

                    logWarning(MessageFormat.format(CommonMessages
                            .getMessage("USING_DEFAULT_LOAD_OPTION"),
                            new String[] { "MAXIMUM_ERRORS_ALLOWED",
                                    "" + maxErrorCount }));
                }
            }

            // Error logging configurations
            if (logErrors) {
                // set if the error file header needs to be logged.
                logHeader = ((Boolean) options.get("ERR_LOG_HEADER_ROW"))
                        .booleanValue();

                if (errorFileName != null && !errorFileName.equals("")) {
                    // The error file is always overwritten and written in UTF-8, whatever the
                    // platform default is.
                    FileOutputStream fileStream = new FileOutputStream(errorFileName, false);
                    OutputStreamWriter outWriter = new OutputStreamWriter(fileStream,
                            ENCODING);
                    errorWriter = new PrintWriter(outWriter);
                }

                // A missing option or an unsupported escape parses to null and aborts the load
                // before any row is written.
                colDelimiter = parseDelimiter((String) options
                        .get("ERR_COL_DELIMITER"));
                if (colDelimiter == null) {
                    throw new ODIHAppException(CommonMessages
                            .getMessage("INVALID_COLUMN_DELIMITER"));
                }

                rowDelimiter = parseDelimiter((String) options
                        .get("ERR_ROW_DELIMITER"));
                if (rowDelimiter == null) {
                    throw new ODIHAppException(CommonMessages
                            .getMessage("INVALID_ROW_DELIMITER"));
                }

                // check row & col delimiters are not the same.
                if (colDelimiter.equals(rowDelimiter)) {
                    // The comparison is on the parsed values, so "\n" and "0x0a" count as the same
                    // delimiter.
                    throw new ODIHAppException(CommonMessages
                            .getMessage("ROW_COLUMN_DELIMITER_SAME"));
                }

                textDelimiter = parseDelimiter((String) options
                        .get("ERR_TEXT_DELIMITER"));
                // A missing or invalid text delimiter only turns off quoting; unlike the column
                // and row delimiters it never fails.
                if (textDelimiter == null || textDelimiter.equals("")) {
                    appendTextDelimter = false;
                } else {
                    appendTextDelimter = true;
                }

            }
        } catch (IOException e) {
            // Only the message of the I/O failure is kept.
            throw new ODIHAppException(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brinera.odi.connection.IHypAppWriter#loadData(java.sql.ResultSet)
     */
    public abstract ODIStatistics loadData(ResultSet results)
            throws ODIHAppException;

    /*
     * (non-Javadoc)
     * 
     * @see com.brinera.odi.connection.IHypAppWriter#endLoad()
     */
    @SuppressWarnings("deprecation")
    public void endLoad() throws ODIHAppException {
        if (logger != null) {
            // Removes the appender added in beginLoad, so a later load on the same log file does
            // not write every line twice.
            logger.removeAllAppenders();
        }

        if (errorWriter != null) {
            errorWriter.flush();
            errorWriter.close();
        }

    }

    /**
     * Returns the column names written as the header of the error file.
     * 
     * @return String[] An array of strings with the column names.
     */
    abstract protected String[] getErrorFileHeader();

    /**
     * Returns the column names of the given result set.
     */
    protected String[] getResultSetColumns(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        int count = rsmd.getColumnCount();
        String[] columns = new String[count];

        for (int i = 0; i < count; i++) {
            // JDBC columns are numbered from 1 while the array starts at 0.
            columns[i] = rsmd.getColumnName(i + 1);
        }

        return columns;
    }

    /**
     * Increments the number of successfully loaded records
     */
    protected void incrementSuccessCount() {
        successCount++;
    }

    /**
     * Increments the number of unsuccessfully loaded records and checks if the
     * maxErrorCount has been exceeded if set.
     * 
     * @throws ODIHAppException
     *             If maxErrorCount is exceeded.
     */
    protected void incrementErrorCount() throws ODIHAppException {
        errorCount++;

        // Check if errorCount > maxErrorCount
        if (maxErrorCount > 0 && errorCount > maxErrorCount) {
            throw new ODIHAppException(CommonMessages
                    .getMessage("MAX_ERRORS_REACHED"));
        }
    }

    /**
     * Logs the message and the exception to the logger.
     * 
     * @param message
     *            String The message to log.
     * @param cause
     *            Throwable The Exception to log.
     */
    protected void log(String message, Throwable cause) {
        logError(message + " " + cause, cause);
    }

    protected void logInfo(String message) {
        log(INFO, message, null);
    }

    protected void logError(String message) {
        log(ERROR, message, null);
    }

    protected void logError(String message, Throwable cause) {
        log(ERROR, message, cause);
    }

    protected void logWarning(String message) {
        log(WARNING, message, null);
    }

    protected void logDebug(String message) {
        log(DEBUG, message, null);
    }

    protected void logFatal(String message) {
        log(FATAL, message, null);
    }

    protected void logFatal(String message, Throwable cause) {
        log(FATAL, message, cause);
    }

    @SuppressWarnings("deprecation")
    private void log(int logLevel, String message, Throwable cause) {
        // Logging does nothing until beginLoad has enabled it and created the logger.
        if (!logEnabled || logger == null) {
            return;
        } else {
            // Only FATAL and ERROR pass the throwable on; an unknown level is ignored.
            switch (logLevel) {
            case INFO:
                logger.info(message);
                break;

            case DEBUG:
                logger.debug(message);
                break;

            case FATAL:
                if (cause == null) {
                    logger.fatal(message);
                } else {
                    logger.fatal(message, cause);
                }
                break;

            case ERROR:
                if (cause == null) {
                    logger.error(message);
                } else {
                    logger.error(message, cause);
                }
                break;

            case WARNING:
                logger.warn(message);
                break;
            }
        }
    }

    /**
     * Logs the input string array data to a file. Used the data logged is where
     * a location is unable to write the data successfully to the target.
     * 
     * @param data
     *            String[] The input data that must be logged.
     */
    protected void logErrorRecord(String[] data, String errReason) {
        if (!logErrors) {
            return;
        }

        // print the header if specified to log headers.
        if (logHeader && !headerLogged && errorWriter != null) {
            // The header is written once per load, just before the first error row, and only when
            // an error file is open.
            String[] columns = getErrorFileHeader();
            StringBuffer header = new StringBuffer();

            for (int col = 0; col < columns.length; col++) {
                header.append(columns[col]);
                header.append(colDelimiter);
            }
            // With header {"A","B"}, "," and "\r\n" this gives "A,B,Error_Reason\r\n".
            header.append(ERROR_REASON).append(rowDelimiter);
            errorWriter.print(header.toString());
            errorWriter.flush();
            headerLogged = true;
        }

        if (errorWriter != null) {
            StringBuffer output = new StringBuffer(1024);
            for (int i = 0; i < data.length; i++) {
                // A null value leaves an empty, unquoted field, but it still takes its column
                // delimiter so later columns stay aligned.
                if (data[i] != null) {
                    if (appendTextDelimter) {
                        output.append(textDelimiter);
                    }
                    output.append(data[i]);
                    if (appendTextDelimter) {
                        output.append(textDelimiter);
                    }
                }
                output.append(colDelimiter);
            }

            // The reason is quoted the same way as the data values.
            if (appendTextDelimter) {
                output.append(textDelimiter);
            }
            output.append(errReason);

            if (appendTextDelimter) {
                output.append(textDelimiter);
            }
            output.append(rowDelimiter);
            errorWriter.print(output.toString());
            // Flushing each row keeps the rows already written in the file even when the load is
            // stopped by the error limit.
            errorWriter.flush();
        }
    }

    /**
     * Translate user input delimiters into usable String objects
     * 
     * @param input
     *            delimiter from the KM
     * @return an usable delimiter String or null if an unsupported escaped char
     *         was used.
     */
    private String parseDelimiter(String input) {
        if (input == null)
            return null;

        // With a leading "0x" the whole input is read as hex codes and backslash escapes are not
        // applied.
        if (input.startsWith("0x")) {
            // Deal with hex values
            return getHexDelimiter(input);
        }

        char[] inChars = input.toCharArray();
        int inputLength = inChars.length;

        // Empty and one-character inputs are kept as given, so a lone backslash is a literal
        // delimiter.
        if (inputLength < 2) {
            return input;
        } else if (inputLength == 2) {
            // should only be - \n \t \r \\ etc.
            if (inChars[0] == '\\') {
                char escapeCharacter = getEscapeChar(inChars[1]);

                if (escapeCharacter != ERROR_CHAR) {
                    return String.valueOf(escapeCharacter);
                } else {
                    // error out
                    return null;
                }
            } else {
                // just return as it is
                return input;
            }
        } else if (inputLength > 2) {
            // The escape state toggles, so \\ yields one backslash and the character after it is
            // literal; a, \, n, b parses to a, line feed, b.
            boolean prevCharWasEscape = false;
            StringBuffer parsedString = new StringBuffer(inputLength);

            for (int i = 0; i < inputLength; i++) {
                if (prevCharWasEscape) {
                    char escapedChar = getEscapeChar(inChars[i]);

                    if (escapedChar == ERROR_CHAR) {
                        // error out. It was a \ as a separator, which is
                        // invalid.
                        return null;
                    } else {
                        parsedString.append(escapedChar);
                    }

                } else {
                    // not dealing with escape char
                    if (inChars[i] != '\\') {
                        parsedString.append(inChars[i]);
                    }
                }
                // preserve previous
                prevCharWasEscape = (inChars[i] == '\\' && !prevCharWasEscape);
            }

            // If true then error. It was a \ as a separator, which is invalid.
            if (prevCharWasEscape) {
                // A trailing unpaired backslash makes the delimiter invalid.
                return null;
            }

            return parsedString.toString();

        }
        return null;
    }

    /**
     * Maps the character following a backslash to the escaped character, or
     * ERROR_CHAR if the escape is not supported.
     */
    private char getEscapeChar(char c) {
        // Any character without a case keeps ERROR_CHAR, which makes parseDelimiter reject the
        // delimiter.
        char result = ERROR_CHAR;
        switch (c) {
        // single quote byte position 0x27
        case '\'':
            result = '\'';
            break;

        // double quote byte position 0x22
        case '"':
            result = '"';
            break;

        case '0': // null character byte position 0x00
            result = 0;
            break;

        case '\\': // backslash byte position 0x5c
            result = '\\';
            break;

        case 'n': // line feed - new line byte position 0x0a
            result = '\n';
            break;

        case 'r': // carriage return byte position 0x0d
            result = '\r';
            break;

        case 't': // horizontal tab byte position 0x09
            result = '\t';
            break;
        }

        return result;
    }

    /**
     * Builds a delimiter from a sequence of 0x-prefixed hex character codes,
     * or returns null if a code is invalid.
     */
    private String getHexDelimiter(String input) {
        // Vars
        int index = 0;
        int lastIndex = input.indexOf("0x");
        String hexChar = "";
        String delim = "";
        char parsedChar;

        // hex No. -characters prefixed by 0x
        while (index != -1) {
            // Each code runs from just after its "0x" to the next "0x" or the end; "0x0d0x0a"
            // gives "\r\n".
            index = input.indexOf("0x", lastIndex + 2);
            if (index == -1) {
                hexChar = input.substring(lastIndex + 2);
            } else {
                // 0x.0x OR .0x
                hexChar = input.substring(lastIndex + 2, index);
                lastIndex = index;
            }

            try {
                // An empty or non-hex code rejects the whole delimiter; codes above 0xFFFF keep
                // only their low 16 bits in the char cast.
                parsedChar = (char) Integer.parseInt(hexChar, 16);
                delim += parsedChar;
            } catch (NumberFormatException e) {
                return null;
            }

        }

        if (!delim.equals("")) {
            return delim;
        }
        return null;

    }
    
    
}
