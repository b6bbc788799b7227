package com.zaldetra.atrium.sso.common;

/**
 * Thrown when the SSO server refuses a token or cannot be reached.
 */
public class SSOValidationException
    extends AtriumSSOException
{

    private static final long serialVersionUID = 1L;

    // ID of the message, e.g. invalid-token or sso-unreachable
    private final String messageId;

    // readable message
    private final String message;

    public SSOValidationException(String messageId, String message)
    {
        this.messageId = messageId;
        this.message = message;
    }

    @Override
    public String getMessageId()
    {
        return messageId;
    }

    @Override
    public String getMessage()
    {
        return message;
    }
}
