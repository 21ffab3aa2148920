package com.brinera.odi.hfm.wrapper;

import com.brinera.odi.hfm.i18n.Messages;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;

/**
 * Reads records from a binary data file whose ints, shorts and doubles follow the byte order given
 * at construction. Each call to read() consumes exactly one multiple-period record, so records
 * must be read in order.
 */
class HFMFlatFileReader
{
    private DataInputStream din;
    /**
     * Used only when no dimension array is given. Otherwise the count comes from dimensions.length
     * and sets how many member labels each record holds.
     */
    private int dimensionCount = HFMConstants.NUM_DIMENSIONS;
    private String sDataFile;
    private String[] dimensions;
    private ScenarioPeriodMap scenarioPeriodMap;
    private ByteOrder byteOrder;
    private boolean isClosed = false;

    private HFMStatementContext context;

    /**
     * CTOR
     * 
     * @param fileName
     *            File to be read
     * @param byteOrder
     *            byte order of the file contents
     * @param dimensions
     *            Array of Dimension
     * @param scenarioPeriodMap
     *            scenario and associated period map
     * @param context
     *            statement context used for logging
     * 
     * @throws HFMException
     */
    public HFMFlatFileReader(String fileName, ByteOrder byteOrder,
            String[] dimensions, ScenarioPeriodMap scenarioPeriodMap,
            HFMStatementContext context) throws HFMException
    {
        try
        {
            this.context = context;
            // The name is stored before the stream is opened so that the file-not-found message
            // below can include it.
            this.sDataFile = fileName;
            this.din = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(sDataFile)));
            this.byteOrder = byteOrder;
            this.dimensions = dimensions;
            this.scenarioPeriodMap = scenarioPeriodMap;

            if (dimensions != null)
            {
                this.dimensionCount = dimensions.length;
            }
            this.context
                    .logDebug("new HFMFlatFileReader() dimensionCount="
                            + dimensionCount);

        }
        catch (FileNotFoundException fne)
        {
            String logMsg = MessageFormat.format(Messages
                    .getMessage(HFMMessageConstants.ERROR_WRAPPER_FILE_NOT_FOUND),
                    new Object[]
                    { sDataFile });
            throw new HFMException(logMsg, fne);

        }
    }

    /**
     * Get associated Data File
     * 
     * @return file name
     */
    public String getDataFile()
    {
        return this.sDataFile;
    }

    /**
     * Read Multiple Period Data Record
     * 
     * @return HFMDataMultiplePeriodRecord record
     */
    public HFMDataMultiplePeriodRecord read() throws IOException, EOFException
    {
        return readMultiplePeriodRecord();
    }

    /**
     * Close Input Stream and delete the data file
     */
    public void close() throws HFMException
    {
        // Repeated calls close the stream only once, but the finally block runs on every call and
        // deletes the file whenever it still exists, even after a failed close.
        try
        {
            if (!isClosed)
            {
                this.din.close();
                isClosed = true;
            }
        }
        catch (IOException ioe)
        {
            String logMsg = MessageFormat.format(Messages
                    .getMessage(HFMMessageConstants.ERROR_WRAPPER_FILE_CLOSE),
                    new Object[]
                    { sDataFile });
            throw new HFMException(logMsg, ioe);
        }
        finally
        {
            File dataFile = new File(this.sDataFile);
            if (dataFile != null && dataFile.exists())
            {
                dataFile.delete();
            }
        }
    }

    /**
     * Read the Member Labels
     */
    private String[] readMemberLabels() throws IOException, EOFException
    {
        String[] memberLabels = new String[dimensionCount];
        // Each of the dimensionCount slots always consumes a length int. A length of zero or less
        // reads no chars and leaves that label null.
        for (int i = 0; i < dimensionCount; i++)
        {
            int memberLen = readInt();

            context.logDebug("\t\t\treadMemberLabels() memberLen="
                    + memberLen);
            if (memberLen > 0)
            {
                memberLabels[i] = readUnicodeString(memberLen);
                context.logDebug("\t\t\treadMemberLabels() memberLabels="
                        + memberLabels[i]);
            }
        }
        return memberLabels;
    }

    /**
     * Read the data Values
     * 
     * @exception EOFException
     */
    private double[] readDataValues(int numPeriods) throws IOException,
            EOFException
    {
        double[] dataValues = new double[numPeriods];

        for (int i = 0; i < numPeriods; i++)
        {
            dataValues[i] = readDouble();
        }
        return dataValues;
    }

    /**
     * Read Data Description
     */
    private String[] readDataDesc(int numPeriods) throws IOException,
            EOFException
    {
        String[] dataDesc = new String[numPeriods];
        // A description of zero or less length leaves its slot null, but the length int is still
        // consumed.
        for (int i = 0; i < numPeriods; i++)
        {
            int dataDescLen = readInt();
            if (dataDescLen > 0)
            {
                dataDesc[i] = readUnicodeString(dataDescLen);
            }
        }
        return dataDesc;
    }

    /**
     * LineItems array is created based on a per-period availability flag.
     * LineItemDesc and LineItemValues are not read.
     */
    private HFMLineItem[] readHFMLineItems(int numPeriods) throws IOException,
            EOFException
    {
        HFMLineItem[] lineItems = new HFMLineItem[numPeriods];
        for (int i = 0; i < numPeriods; i++)
        {
            // The flag byte is signed. Values 0x80 to 0xFF read as negative and leave the slot
            // null, as 0 does. A created item has no values or description set.
            byte lineItemsAvailable = din.readByte();
            if (lineItemsAvailable > 0)
            {
                lineItems[i] = new HFMLineItem();
            }
        }
        return lineItems;
    }

    /**
     * Read a string of len 16-bit chars following the byteOrder; the last
     * char is a terminator and is dropped.
     * 
     * @param len int
     * @return String
     * @throws IOException
     * @throws EOFException
     */
    private String readUnicodeString(int len) throws IOException, EOFException
    {
        // The length counts the terminator, so len must be at least 1. For example, len 4 reads 8
        // bytes and returns 3 chars, and len 1 returns an empty string.
        char[] unicodeChars = new char[len - 1];
        for (int i = 0; i < len; i++)
        {
            char readChar = (char) readShort();
            if(i!=len-1){
            	unicodeChars[i] = readChar;
            }
        }
        return new String(unicodeChars);
    }

    /**
     * readInt Follow the byteOrder
     * 
     * @return int
     * @throws IOException
     * @throws EOFException
     */
    private int readInt() throws IOException, EOFException
    {
        // For example, bytes 01 00 00 00 give 1 in little-endian order and 16777216 in big-endian
        // order.
        byte[] intBytes = readBytes(din, 4);
        ByteBuffer buffer = ByteBuffer.wrap(intBytes);
        buffer.order(byteOrder);
        return buffer.getInt();
    }

    /**
     * readShort Follow the byteOrder
     * 
     * @return int
     * @throws IOException
     * @throws EOFException
     */
    private int readShort() throws IOException
    {
        byte[] shortBytes = readBytes(din, 2);
        ByteBuffer buffer = ByteBuffer.wrap(shortBytes);
        buffer.order(byteOrder);
        return buffer.getShort();
    }

    /**
     * readDouble Follow the byteOrder
     * 
     * @return double
     * @throws IOException
     */
    private double readDouble() throws IOException
    {
        byte[] doubleBytes = readBytes(din, 8);
        ByteBuffer buffer = ByteBuffer.wrap(doubleBytes);
        buffer.order(byteOrder);
        return buffer.getDouble();
    }

    /**
     * Read bytes from the DataInputStream
     * 
     * @param din DataInputStream
     * @param len int
     * @return byte[]
     * @throws IOException , EOFException
     */
    private byte[] readBytes(DataInputStream din, int len) throws IOException,
            EOFException
    {
        byte[] data = new byte[len];
        int bytesRead = din.read(data, 0, len);
        // End of stream becomes an EOFException, which is how callers of read() learn that no
        // records remain. A short read is completed, and a stream that ends within the value
        // throws EOFException too.
        if (bytesRead < 0)
        {
            throw new EOFException("End of file has reached");

        }
        if (bytesRead < len)
        {
            din.readFully(data, bytesRead, len - bytesRead);
        }
        return data;
    }

    /**
     * Read Multiple Period Data Record
     * 
     * @return HFMDataMultiplePeriodRecord DataMinimumRecord
     * @throws EOFException
     * @throws IOException
     */
    private HFMDataMultiplePeriodRecord readMultiplePeriodRecord()
            throws IOException, EOFException
    {
        context.logDebug("\t\treadMultiplePeriodRecord() started");

        // The field order below must match the file exactly: parent label, member labels, one
        // byte, period count, then values, descriptions and line-item flags per period. With 12
        // dimensions, 3 periods and all lengths 0, a record is 4+48+1+4+24+12+3 = 96 bytes.
        int parentLabelLen = readInt();
        context.logDebug("\t\treadMultiplePeriodRecord() parentLabelLen()="
                + parentLabelLen);

        String parentLabel = null;
        if (parentLabelLen > 0)
        {
            parentLabel = readUnicodeString(parentLabelLen);
        }
        context.logDebug("\t\treadMultiplePeriodRecord() parentLabel="+parentLabel);

        String[] memLabels = readMemberLabels();

        // one byte is skipped before the period count
        din.readByte();
        
        int numPeriods = readInt();
        context.logDebug("\t\treadMultiplePeriodRecord() numPeriods="
                + numPeriods);

        double[] dataValues = readDataValues(numPeriods);
        String[] dataValueDesc = readDataDesc(numPeriods);
        HFMLineItem[] lineItems = readHFMLineItems(numPeriods);

        HFMDataMultiplePeriodRecord multiplePeriodrecord = new HFMDataMultiplePeriodRecord(
                dimensions, scenarioPeriodMap);
        multiplePeriodrecord.setDataValues(dataValues);
        multiplePeriodrecord.setMemberLabels(memLabels);
        multiplePeriodrecord.setDataValueDesc(dataValueDesc);
        multiplePeriodrecord.setNumOfPeriods(numPeriods);
        multiplePeriodrecord.setLineItems(lineItems);

        return multiplePeriodrecord;

    }

}
