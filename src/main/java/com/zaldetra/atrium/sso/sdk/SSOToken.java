package com.zaldetra.atrium.sso.sdk;

import com.zaldetra.atrium.sso.common.AtriumSSOException;

/**
 * Interface for <code>Token</code> API interface
 */
public interface SSOToken
{

    /**
     * Returns principal that user is authenticated as.
     */
    SSOPrincipal getPrincipal()
        throws AtriumSSOException;

    /**
     * Returns token ID. It is used to convert token to string. For instance to save token in http
     * session for the future usage.
     */
    String getTokenID();
}
