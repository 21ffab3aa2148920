/*
 * Writes delimited text records to a file through a buffered character writer; the separator
 * character and line terminator are fixed at construction. Rows can come from an IResultSet (all
 * remaining rows, or only the current row, with columns chosen by index), from string arrays, from
 * raw lines, or from another file copied line by line. Callers choose whether a trailing separator
 * and a line end follow each record, so one output line can be built across several calls. Output
 * stays buffered until flush or close.
 */
package com.brinera.odi.hfm.wrapper.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.SQLException;

/**
 *
 * This class encapsulates Record File Writing Logic.
 *
 */
public class RecordFileWriter {
    private final Writer writer;
    private final char separator;
    private final String lineEnd;

    public RecordFileWriter(File file, char separator, String lineEnd,
    String encoding) throws UnsupportedEncodingException, FileNotFoundException {
        // A null encoding falls back to the platform default charset.
        if (encoding != null) {
            FileOutputStream out = new FileOutputStream(file);
            try {
                writer = new BufferedWriter(new OutputStreamWriter(out, encoding));
            } catch (UnsupportedEncodingException ex) {
                // The file is already open when the encoding name is rejected. It is closed here
                // before rethrowing so the handle is not left open, and any close error is ignored
                // so the original exception surfaces.
                try { out.close(); } catch (IOException closeEx) { }
                throw ex;
            }
        }
        else {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
        }

        this.separator = separator;
        this.lineEnd = lineEnd;
    }

    public void close() throws IOException {
        writer.close();
    }

    public void flush() throws IOException {
        writer.flush();
    }

    public void writeResultSet(IResultSet rs, int[] selIdx) throws SQLException, IOException {
        int cnt = selIdx.length;
        // Consumes the result set from its current position to the end. A null field writes
        // nothing, so with separator ',' the row (a, null, c) becomes "a,,c" followed by lineEnd.
        while (rs.next()) {
            for (int i = 0; i < cnt; i++) {
                String strField = rs.getString(selIdx[i]);
                if (strField != null) {
                    writer.write(strField);
                }
                if (i+1 < cnt) {
                    writer.write(separator);
                }
            }
            writer.write(lineEnd);
        }
    }

    /**
     * Reads only the current row and never calls next, so the caller must have positioned the
     * cursor first.
     */
    public void writeResultSetRecord(IResultSet rs, int[] selIdx, boolean isEndSeparatorWritten, boolean isLineEndWritten) 
    	throws SQLException, IOException 
	{
        int cnt = selIdx.length;
        for (int i = 0; i < cnt; i++) {
        	String strField = rs.getString(selIdx[i]);
        	if (strField != null) {
        		writer.write(strField);
        	}
        	if (i+1 < cnt) {
        		writer.write(separator);
        	}
        	else if (isEndSeparatorWritten) {
        		// After the last field a separator is added only on request. For example, fields a
        		// and b give "a,b,", so more fields can follow in a later call.
        		writer.write(separator);
        	}
        }
        
        if (isLineEndWritten) {
        	writer.write(lineEnd);
        }
    }

    public void writeRecord(String[] record, boolean isEndSeparatorWritten, 
    		boolean isLineEndWritten)  throws SQLException, IOException 
	{
    	// An empty array writes no fields and no separator, only lineEnd if asked.
    	int cnt = record.length;
    	for (int i = 0; i < cnt; i++) {
    		if (record[i] != null) {
    			writer.write(record[i]);
			}
			if (i+1 < cnt) {
				writer.write(separator);
			}
			else if (isEndSeparatorWritten) {
				writer.write(separator);
			}
    	}
    	
    	if (isLineEndWritten) {
    		writer.write(lineEnd);
    	}
    }

    /**
     * Every line is followed by lineEnd, including the last.
     */
    public void writeLines(String[] lines) throws SQLException, IOException {
        for (int i = 0; i < lines.length; i++) {
            writer.write(lines[i]);
            writer.write(lineEnd);
        }
    }

    public void writeSeparator() throws IOException {
        writer.write(separator);
    }

    public void writeLineEnd() throws IOException {
        writer.write(lineEnd);
    }

    public void write(String str) throws IOException {
        writer.write(str);
    }

    public void appendFile(File file, String encoding) throws IOException {
        BufferedReader br = null;
        try {
	    if (encoding != null) {
		    br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
	    }
	    else {
		    br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	    }

	    String strLine;
	    // readLine strips the source file's own terminators, so every copied line is re-terminated
	    // with this writer's lineEnd. A last line without a terminator still gets one.
	    while((strLine = br.readLine()) != null) {
	        writer.write(strLine);
	        writer.write(lineEnd);
	    }
        }
        finally {
            // Only the reader is closed here. This writer stays open for more output.
            if (br != null) {
                br.close();
            }
        }
    }

    protected void finalize() throws Throwable {
        // Closing the BufferedWriter flushes any pending output to the file.
        close();
    }
}
