package sun.util.logging.rsso;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Error log of the SSO SDK, written to java.util.logging at level SEVERE.
 */
public final class Log
{
    private static final Logger LOGGER = Logger.getLogger("com.zaldetra.sso");

    // clients of this class should not instantiate the objects
    private Log()
    {
    }

    /**
     * Logs an error. Each {} in the format takes the next argument.
     */
    public static void error(String format, Object... args)
    {
        error(null, format, args);
    }

    /**
     * Logs an error with the throwable that caused it.
     */
    public static void error(Throwable e, String format, Object... args)
    {
        StringBuilder message = new StringBuilder();
        int start = 0;
        for (Object arg : args)
        {
            int at = format.indexOf("{}", start);
            if (at < 0)
            {
                break;
            }
            message.append(format, start, at).append(arg);
            start = at + 2;
        }
        LOGGER.log(Level.SEVERE, message.append(format.substring(start)).toString(), e);
    }
}
