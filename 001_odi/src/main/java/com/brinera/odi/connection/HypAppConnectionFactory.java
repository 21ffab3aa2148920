/*
 * Maps an application type code to a connection, reader or writer. The mapping first goes through
 * a factory class named in a classpath properties file, which is loaded once when the class is
 * loaded. Each public method picks a property key by type. It then instantiates that factory by
 * reflection and delegates the request, passing the options map through unchanged.
 */
package com.brinera.odi.connection;

import com.brinera.odi.common.ODIHAppException;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The HypAppConnectionFactory provides the ability to obtain an IHypAppConnection
 * object tailored to the specific type of application.
 */
public class HypAppConnectionFactory 
{
    /**
     * These codes select which property key, and so which configured factory class, serves a
     * request.
     */
    public static final int APP_PLANNING = 0;
    public static final int APP_HFM = 1;
    public static final int APP_ESSBASE = 2;

    private static final String PLANNING_FACTORY = "app.planning.factory.class";
    private static final String HFM_FACTORY = "app.hfm.factory.class";
    private static final String ESSBASE_FACTORY = "app.essbase.factory.class";
    
    private static final String PROPS_FILE = "Mapping.properties";
    /**
     * Shared by all calls and filled only by the static block; it stays empty if loading fails.
     */
    private static Properties classNames = new Properties();
    
    static
    {
        // Any failure while loading, including a missing resource, is swallowed here and only
        // surfaces later, when getFactory cannot resolve a class name.
        try (InputStream in = HypAppConnectionFactory.class.getClassLoader().getResourceAsStream(PROPS_FILE))
        {
			classNames.load(in);
        }
        catch (Exception e)
        {
        }
    }
    
    public static IHypAppWriter getAppWriter(int appType, Map options) throws ODIHAppException
    {
        IHypAppWriter writer = null;
        
        // An unrecognised type code matches no case, so the method returns null rather than
        // throwing; the other two public methods behave the same way.
        switch (appType)
        {
            case APP_PLANNING:
                writer = getWriter(PLANNING_FACTORY, options);
                break;
             
            case APP_HFM:
                writer = getWriter(HFM_FACTORY, options);
                break;
                
            case APP_ESSBASE:
                writer = getWriter(ESSBASE_FACTORY, options);
                break;
        }
        
        return writer;
    }

    public static IHypAppConnection getAppConnection(int appType, Map options) throws ODIHAppException
    {
        IHypAppConnection connection = null;
        
        switch (appType)
        {
            case APP_PLANNING:
                connection = getConnection(PLANNING_FACTORY, options);
                break;
                
            case APP_HFM:
                connection = getConnection(HFM_FACTORY, options);
                break;
                
            case APP_ESSBASE:
                connection = getConnection(ESSBASE_FACTORY, options);
                break;
        }
        
        return connection;
    }

    public static IHypAppReader getAppReader(int appType, Map options) throws ODIHAppException
    {
        IHypAppReader reader = null;
        
        switch (appType)
        {
            case APP_PLANNING:
                reader = getReader(PLANNING_FACTORY, options);
                break;
                
            case APP_HFM:
                reader = getReader(HFM_FACTORY, options);
                break;
                
            case APP_ESSBASE:
                reader = getReader(ESSBASE_FACTORY, options);
                break;
        }
        
        return reader;
    }
    
    private static IHypAppConnection getConnection(String factoryName, Map options) throws ODIHAppException
    {
        // Each call builds a new factory instance; no factory is cached between requests.
        IHypAppConnectionFactory factory = getFactory(factoryName);
        return factory.getAppConnection(options);
    }

    private static IHypAppReader getReader(String factoryName, Map options) throws ODIHAppException
    {
        IHypAppConnectionFactory factory = getFactory(factoryName);
        return factory.getAppReader(options);
    }

    private static IHypAppWriter getWriter(String factoryName, Map options) throws ODIHAppException
    {
        IHypAppConnectionFactory factory = getFactory(factoryName);
        return factory.getAppWriter(options);
    }

    /**
     * Instantiates the factory class configured under the given property key.
     */
    private static IHypAppConnectionFactory getFactory(String factoryName) throws ODIHAppException
    {
        IHypAppConnectionFactory factory = null;
        
        try
        {
            // The property value must be a fully qualified class name with a public no-argument
            // constructor that implements IHypAppConnectionFactory.
            factory = (IHypAppConnectionFactory) Class.forName(
                (String) classNames.get(factoryName)).newInstance();
        }
        catch (Exception e)
        {
            // Any lookup, loading, instantiation or cast failure is wrapped, and the message
            // includes the whole loaded property set so the configured class names can be checked.
            throw new ODIHAppException(e.getMessage() + classNames, e);
        }
        
        return factory;
    }

	
}
