package com.zaldetra.atrium.sso.common;

/**
 * Generic exception class
 */
public abstract class AtriumSSOException
    extends Exception
{

    private static final long serialVersionUID = 1L;

    /**
     * Returns ID of message. It may be used for translating the message.
     */
    public abstract String getMessageId();

    /**
     * Subclasses inherit this form, so neither the subclass name nor the message ID appears in the
     * string.
     */
    @Override
    public String toString()
    {
        // build string for debug logs
        return "AtriumSSOException [" + getMessage() + "]";
    }
}
