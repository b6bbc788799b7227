package sun.util.logging.rsso;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Error log of the SSO SDK, written to java.util.logging at level SEVERE.
 */
public final class Log
{
    private static final Logger LOGGER = Logger.getLogger("com.zaldetra.sso");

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
        LOGGER.log(Level.SEVERE, String.format(format.replace("{}", "%s"), args), e);
    }
}
