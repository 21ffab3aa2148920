package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.connection.IHypAppConnection;
import com.brinera.odi.connection.IHypAppConnectionFactory;
import com.brinera.odi.connection.IHypAppReader;
import com.brinera.odi.connection.IHypAppWriter;

import java.util.Map;

/**
 * Every call builds a new object. The reverser and reader check the connection map in their
 * constructors, so a map missing a required key fails at the factory call.
 */
public class HFMConnectionFactory implements IHypAppConnectionFactory {
    /** 
     * Default constructor 
     */
    public HFMConnectionFactory() {
    }

    /**
     * Fetch a HFM App Connection for the HFMRKM to reverse the model.
     * 
     * @param connProps props to connect to HFM Server
     * @see com.brinera.odi.connection.IHypAppConnectionFactory#getAppConnection(Map)
     * @return Returns a HFM Connection
     */
    public IHypAppConnection getAppConnection(Map connProps) throws ODIHAppException {
        // No HFM session is opened here. The reverser connects only when connect() is called.
        return new ODIHFMAppReverser(connProps);
    }

    /**
     * Fetch a HFM App Connection for the HFMKM to load a model
     * 
     * @param connProps props to connect to HFM Server
     * @see com.brinera.odi.connection.IHypAppConnectionFactory#getAppWriter(Map)
     * @return Returns a HFM Connection
     */
    public IHypAppWriter getAppWriter(Map connProps) throws ODIHAppException {
        return new ODIHFMAppWriter(connProps);
    }

    /**
     * Fetch a HFM App Connection for the HFMKM to extract from a model
     * 
     * @param connProps props to connect to HFM Server
     * @see com.brinera.odi.connection.IHypAppConnectionFactory#getAppReader(Map)
     * @return Returns a HFM Connection
     */
    public IHypAppReader getAppReader(Map connProps) throws ODIHAppException {
        // The reader connects only inside extract(). beginExtract() must run first to set up the
        // options, table info and log.
        return new ODIHFMAppReader(connProps);
    }

}
