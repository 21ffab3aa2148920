/*
 * Base for readers that pull records out of an application and report rejected ones. beginExtract
 * reads an options map and sets up an optional log4j file log and an optional delimited error
 * file, parsing the error file's delimiters from escape or hex notation. The subclass's extract
 * then has hooks for counting successes and failures (failures stop the run at a limit) and for
 * writing rejected rows through logErrorRecord. endExtract detaches the log appenders and flushes
 * and closes the error file, so it must follow beginExtract.
 */
package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.common.i18n.CommonMessages;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Subclasses supply extract and the error file's column names; the state set in beginExtract is
 * shared by every logging and counting method below.
 */
public abstract class AbstractHypAppReader implements IHypAppReader
{
    // For logging
    public static final int FATAL = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    protected Logger logger = null;
    protected PrintWriter errorWriter = null;
    /**
     * Zero means no limit; a positive value is the error count at which incrementErrorCount
     * throws.
     */
    protected long maxErrorCount = 0;
    protected boolean logErrors = false;
    protected String errorFileName = null;
    protected String colDelimiter = ",";
    protected String rowDelimiter = "\r\n";
    protected String textDelimiter = "";
    /**
     * Set only when the parsed text delimiter is non-empty; logErrorRecord then wraps each
     * non-null field and the reason in it.
     */
    protected boolean appendTextDelimter = false;
    protected final String ERROR_REASON = "Error_Reason";
    /**
     * Ensures the header row is written at most once per instance, before the first error record.
     */
    protected boolean headerLogged = false;
    protected boolean logHeader = false;
    protected boolean logEnabled = false;
    private String logPattern = "%d %-5p [%t]: %m%n";

    // Statistics
    protected long successCount = 0;
    protected long errorCount = 0;

    // Marks an unsupported escape sequence
    private static final char ERROR_CHAR = '\uffff';

    @SuppressWarnings("deprecation")
    public void beginExtract(Map options) throws ODIHAppException
    {

        // The value is unboxed straight from the map, unlike the optional keys below that are
        // null-checked first.
        logEnabled = (Boolean) options.get("LOG_ENABLED");
        String logFileName = (String) options.get("LOG_FILE_NAME");

        // Get the max error count, if specified
        if (options.get("MAXIMUM_ERRORS_ALLOWED") != null)
        {
            // With a value of 3, the third failed record makes incrementErrorCount throw.
            maxErrorCount = ((Integer) options.get("MAXIMUM_ERRORS_ALLOWED")).intValue();
        }

        if (options.get("LOG_ERRORS") != null)
        {
            logErrors = ((Boolean) options.get("LOG_ERRORS")).booleanValue();
        }

        errorFileName = (String) options.get("ERROR_LOG_FILENAME");

        try
        {
            if (logEnabled)
            {
                // The true flag appends to an existing log file rather than truncating it.
                FileAppender appender = new FileAppender(new PatternLayout(logPattern), logFileName, true);
                appender.activateOptions();

                // The logger is named after the log file path, so readers given the same path
                // share one log4j logger and its appenders.
                logger = Logger.getLogger(logFileName);
                logger.addAppender(appender);
            }

            // Error logging configurations
            if (logErrors)
            {
                // set if the error file header needs to be logged.
                logHeader = ((Boolean) options.get("ERR_LOG_HEADER_ROW")).booleanValue();

                if (errorFileName != null && !errorFileName.equals(""))
                {
                    // FileWriter without an append flag replaces any earlier error file of the
                    // same name.
                    errorWriter = new PrintWriter(new FileWriter(errorFileName));
                }

                // The column and row delimiters must both parse before the check that they differ,
                // since a null from parseDelimiter would otherwise reach equals.
                colDelimiter = parseDelimiter((String) options.get("ERR_COL_DELIMITER"));
                if (colDelimiter == null)
                {
                    throw new ODIHAppException(CommonMessages.getMessage("INVALID_COLUMN_DELIMITER"));
                }

                rowDelimiter = parseDelimiter((String) options.get("ERR_ROW_DELIMITER"));
                if (rowDelimiter == null)
                {
                    throw new ODIHAppException(CommonMessages.getMessage("INVALID_ROW_DELIMITER"));
                }

                // check that the row and column delimiters are not the same.
                if (colDelimiter.equals(rowDelimiter))
                {
                    throw new ODIHAppException(CommonMessages.getMessage("ROW_COLUMN_DELIMITER_SAME"));
                }

                // A missing or empty text delimiter just turns quoting off rather than failing,
                // unlike the column and row delimiters.
                textDelimiter = parseDelimiter((String) options.get("ERR_TEXT_DELIMITER"));
                if (textDelimiter == null || textDelimiter.equals(""))
                {
                    appendTextDelimter = false;
                }
                else
                {
                    appendTextDelimter = true;
                }
            }
        }
        catch (IOException e)
        {
            // IOExceptions from opening the log or error file are rethrown with only their
            // message.
            throw new ODIHAppException(e.getMessage());
        }
    }

    abstract public ODIStatistics extract() throws ODIHAppException;

    @SuppressWarnings("deprecation")
    public void endExtract() throws ODIHAppException
    {
        // removeAllAppenders detaches the file appender added in beginExtract from the shared,
        // path-named logger.
        if (logger != null)
        {
            logger.removeAllAppenders();
        }

        if (errorWriter != null)
        {
            errorWriter.flush();
            errorWriter.close();
        }
    }

    /**
     * Logs at ERROR level, with the cause's string form appended to the message and the cause
     * itself passed for its stack trace.
     */
    public void log(String message, Throwable cause)
    {
        logError(message + " " + cause, cause);
    }

    public void logInfo(String message)
    {
        log(INFO, message, null);
    }

    public void logError(String message)
    {
        log(ERROR, message, null);
    }

    public void logError(String message, Throwable cause)
    {
        log(ERROR, message, cause);
    }

    public void logWarning(String message)
    {
        log(WARNING, message, null);
    }

    public void logDebug(String message)
    {
        log(DEBUG, message, null);
    }

    public void logFatal(String message)
    {
        log(FATAL, message, null);
    }

    public void logFatal(String message, Throwable cause)
    {
        log(FATAL, message, cause);
    }

    @SuppressWarnings("deprecation")
    private void log(int logLevel, String message, Throwable cause)
    {
        // Every public log method ends here, so with logging disabled or no logger they all do
        // nothing.
        if (!logEnabled || logger == null)
        {
            return;
        }

        switch (logLevel)
        {
            case INFO:
                logger.info(message);
                break;

            case DEBUG:
                logger.debug(message);
                break;

            case FATAL:
                if (cause == null)
                {
                    logger.fatal(message);
                }
                else
                {
                    logger.fatal(message, cause);
                }
                break;

            case ERROR:
                if (cause == null)
                {
                    logger.error(message);
                }
                else
                {
                    logger.error(message, cause);
                }
                break;

            case WARNING:
                logger.warn(message);
                break;
        }
    }

    /**
     * Returns the column names written as the header of the error file.
     * 
     * @return String[] An array of strings with the column names.
     */
    abstract protected String[] getErrorFileHeader();

    /**
     * Increments the number of successful extracted records
     */
    protected void incrementSuccessCount()
    {
        successCount++;
    }

    /**
     * Increments the number of unsuccessful extracted records and checks if the
     * maxErrorCount has been reached if set.
     * 
     * @throws ODIHAppException
     *             If maxErrorCount is reached.
     */
    public void incrementErrorCount() throws ODIHAppException
    {
        // The counter is incremented before the check, so the record that reaches the limit is
        // counted before the exception is thrown.
        errorCount++;

        // Check if errorCount >= maxErrorCount
        if (maxErrorCount > 0 && errorCount >= maxErrorCount)
        {
            throw new ODIHAppException(CommonMessages.getMessage("MAX_ERRORS_REACHED"));
        }
    }

    public void logErrorRecord(Object[] data, String errReason)
    {
        if (!logErrors)
        {
            return;
        }

        // The header is the subclass's column names, each followed by the column delimiter, then
        // Error_Reason and the row delimiter.
        if (logHeader && !headerLogged && errorWriter != null)
        {
            String[] columns = getErrorFileHeader();
            StringBuffer header = new StringBuffer();

            for (int col = 0; col < columns.length; col++)
            {
                header.append(columns[col]);
                header.append(colDelimiter);
            }

            header.append(ERROR_REASON).append(rowDelimiter);
            errorWriter.print(header.toString());
            errorWriter.flush();
            headerLogged = true;
        }

        if (errorWriter != null)
        {
            StringBuffer output = new StringBuffer(1024);
            // A null field still gets its column delimiter, so positions stay aligned. With data
            // {"a", null}, reason "bad", a comma, a double-quote text delimiter and CR LF, the
            // line is "a",,"bad" followed by CR LF.
            for (int i = 0; i < data.length; i++)
            {
                if (data[i] != null)
                {
                    if (appendTextDelimter)
                    {
                        output.append(textDelimiter);
                    }
                    output.append(data[i]);
                    if (appendTextDelimter)
                    {
                        output.append(textDelimiter);
                    }
                }
                output.append(colDelimiter);
            }

            // append error reason
            if (appendTextDelimter)
            {
                output.append(textDelimiter);
            }
            output.append(errReason);

            if (appendTextDelimter)
            {
                output.append(textDelimiter);
            }
            output.append(rowDelimiter);
            errorWriter.print(output.toString());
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
    private String parseDelimiter(String input)
    {
        if (input == null)
        {
            return null;
        }

        // A leading 0x sends the whole value down the hex path, so a literal delimiter that starts
        // with those two characters can't be given directly.
        if (input.startsWith("0x"))
        {
            // Deal with hex values
            return getHexDelimiter(input);
        }

        char[] inChars = input.toCharArray();
        int inputLength = inChars.length;

        // Empty or single-character input is used unchanged, so an empty string yields an empty
        // delimiter rather than null.
        if (inputLength < 2)
        {
            return input;
        }

        // Exactly two characters: a backslash pair such as \t becomes one tab, an unsupported
        // escape such as \q gives null, and any other pair is used as it is.
        if (inputLength == 2)
        {
            // should only be - \n \t \r \\ etc.
            if (inChars[0] == '\\')
            {
                char escapeCharacter = getEscapeChar(inChars[1]);

                if (escapeCharacter != ERROR_CHAR)
                {
                    return String.valueOf(escapeCharacter);
                }
                else
                {
                    // error out
                    return null;
                }
            }
            else
            {
                // just return as it is
                return input;
            }
        }
        else if (inputLength > 2)
        {
            // Walks the input, dropping each escaping backslash and decoding the next character.
            // For a\tb the result is a, tab, b; for \\x the second backslash is literal, because
            // prevCharWasEscape resets after it is consumed.
            boolean prevCharWasEscape = false;
            StringBuffer parsedString = new StringBuffer(inputLength);

            for (int i = 0; i < inputLength; i++)
            {
                // A backslash followed by an unsupported character rejects the whole delimiter.
                if (prevCharWasEscape)
                {
                    char escapedChar = getEscapeChar(inChars[i]);

                    if (escapedChar == ERROR_CHAR)
                    {
                        // error out. It was a \ as a separator, which is
                        // invalid.
                        return null;
                    }
                    else
                    {
                        parsedString.append(escapedChar);
                    }
                }
                else
                {
                    // not dealing with escape char
                    if (inChars[i] != '\\')
                    {
                        parsedString.append(inChars[i]);
                    }
                }

                // preserve previous
                prevCharWasEscape = (inChars[i] == '\\' && !prevCharWasEscape);
            }

            // If true then error. It was a \ as a separator, which is invalid.
            if (prevCharWasEscape)
            {
                // A trailing unpaired backslash, as in ab\, also rejects the delimiter.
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
    private char getEscapeChar(char c)
    {
        // Starts as the sentinel, so any character not matched below reports an unsupported
        // escape; no supported escape maps to the sentinel value.
        char result = ERROR_CHAR;
        switch (c)
        {
            case '\'': // 0x27
                result = '\'';
                break;

            case '"': // 0x22
                result = '"';
                break;

            case '0': // 0x00
                result = (char) 0;
                break;

            case '\\': // 0x5c
                result = '\\';
                break;

            case 'n': // 0x0a
                result = '\n';
                break;

            case 'r': // 0x0d
                result = '\r';
                break;

            case 't': // 0x09
                result = '\t';
                break;
        }

        return result;
    }

    private String getHexDelimiter(String input)
    {
        // Vars
        int index = 0;
        // Splits the input at each 0x and parses each piece between markers as one hexadecimal
        // character code. For 0x0D0x0A the pieces are 0D and 0A, giving a CR LF delimiter.
        int lastIndex = input.indexOf("0x");
        String hexChar = "";
        String delim = "";
        char parsedChar;

        // hex No. -characters prefixed by 0x
        while (index != -1)
        {
            // The search starts two past the previous marker so the same 0x is not found again.
            index = input.indexOf("0x", lastIndex + 2);
            if (index == -1)
            {
                hexChar = input.substring(lastIndex + 2);
            }
            else
            {
                // 0x.0x OR .0x
                hexChar = input.substring(lastIndex + 2, index);
                lastIndex = index;
            }

            try
            {
                // Any piece that is not valid hex, including an empty one as in a bare 0x or text
                // between codes, rejects the whole delimiter.
                parsedChar = (char) Integer.parseInt(hexChar, 16);
                delim += parsedChar;
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }

        // An empty result is reported as null, the same signal parseDelimiter uses for invalid
        // input.
        if (!delim.equals(""))
        {
            return delim;
        }
        else
        {
            return null;
        }
    }

}
