package com.zaldetra.sso;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import sun.util.logging.rsso.Log;

/**
 * Reads the configuration from properties.
 * 
 * If you want to use other implementation for the SSO API interface than you just need to:
 * <ul>
 * <li>create new class that implement SSO API interface;</li>
 * <li>edit property file and specify name of new class for proper API interface key;</li>
 * </ul>
 */
public class SSOConfiguration
{
    private static final String SSO_CONFIGURATON_FILE = "sso-sdk.properties";

    /**
     * The values for these implementation keys are fully qualified class names.
     */
    public static final String KEY_CLIENT_IMPL = "client-impl";
    public static final String KEY_FILTER_IMPL = "filter-impl";
    public static final String KEY_IGNORE_TENANT = "ignore-tenant";
    public static final String KEY_SSO_URL = "sso-url";

    // properties object won't be recreated for following invocations
    private static Properties props;

    // clients of this class should not instantiate the objects
    private SSOConfiguration()
    {
    }

    /**
     * Load properties value
     */
    private static Properties loadProperties(String propFileName)
    {
        Properties prop = new Properties();

        // The file is found through the class loader of SSOConfiguration, so it must be on that
        // loader's classpath. If the file is absent, this returns null rather than throwing.
        InputStream inputStream = SSOConfiguration.class.getClassLoader().getResourceAsStream(propFileName);
        if (inputStream != null)
        {
            try (InputStream stream = inputStream)
            {
                prop.load(stream);
                return prop;
            }
            catch (IOException e)
            {
                Log.error(e, "Error when reading '{}'. Error: {}", propFileName, e.getMessage());
                // This returns null rather than partly loaded properties. getConfiguration then
                // returns null for every key, and the next lookup tries to load the file again.
                return null;
            }
        }
        else
        {
            Log.error("Properties file {} is not found in classpath", propFileName);
            return null;
        }
    }

    /**
     * Get new instance of the class specified in the properties.
     * 
     * @param key
     *            name of the implementation class
     * @return instance of wanted class
     */
    public static Object newObject(String key)
    {
        Object instance = null;

        String className = getConfiguration(key);
        // If the value is missing or empty, this returns null without logging.
        if (className != null && !className.isEmpty())
        {
            try
            {
                // create new instance of specified class
                Class<?> c = Class.forName(className);
                // The class needs an accessible no-argument constructor. Any failure, such as an
                // unknown class, is logged and gives null. Class.forName uses this class's loader.
                instance = c.newInstance();
            }
            catch (Exception e)
            {
                Log.error(e, "Error when creating new instance of class '{}'. Error: {}", className,
                        e.getMessage());
            }
        }
        return instance;
    }

    /**
     * Get value of configured key.
     * 
     * @param key
     *            name for value. eg. client-impl
     * @return value found for key
     */
    public static String getConfiguration(String key)
    {
        // The properties are loaded on first use. Only a successful load is kept.
        if (props == null)
        {
            // load properties
            props = loadProperties(SSO_CONFIGURATON_FILE);
        }

        if (props != null)
        {
            return props.getProperty(key);
        }
        return null;
    }
}
