package com.zaldetra.sso;

import com.zaldetra.atrium.sso.sdk.SSOToken;

import javax.servlet.http.HttpServletRequest;

import sun.util.logging.rsso.Log;

/**
 * Wrapper class that use SSOClient class as backend class to get execution of
 * SSO Client API methods
 */
public class SSOClientLib
{
    // error messages
    public static final String ERROR_FAILED_TO_GET_IMPL = "Failed to get SSOClient API implementation";

    // SSOClient object is singleton
    private static SSOClient client;

    // clients of this class should not instantiate the objects
    private SSOClientLib()
    {
    }

    /**
     * Verifies if SSO is enabled. If it fails to get implementation of SSOClient than
     * return false.
     * 
     * @return if filter is enabled. If SSO is not installed than it is disabled also.
     */
    public static boolean isFilterEnabled()
    {
        // Every public method checks for a null client like this, so a missing client never causes
        // an exception. Queries return false or null, and setFilterEnabled does nothing.
        SSOClient client = getSSOClient();
        if (client == null)
        {
            Log.error(ERROR_FAILED_TO_GET_IMPL);
            // With no implementation available, SSO is reported as disabled.
            return false;
        }

        return client.isFilterEnabled();
    }

    /**
     * Get token from request After successful SSO filter processing the token should be put into
     * request.
     * 
     * @param request
     *            HTTP request
     * @return SSO token
     */
    public static SSOToken getToken(HttpServletRequest request)
    {
        SSOClient client = getSSOClient();
        if (client == null)
        {
            Log.error(ERROR_FAILED_TO_GET_IMPL);
            return null;
        }

        // A null result can mean that no client was available. Callers cannot tell this apart from
        // a client that returned no token.
        return client.getToken(request);
    }

    /**
     * Retrieves URL of sso-proxy.
     * 
     * @return sso-proxy URL
     */
    public static String getSSOUrl()
    {
        SSOClient client = getSSOClient();
        if (client == null)
        {
            Log.error(ERROR_FAILED_TO_GET_IMPL);
            return null;
        }

        return client.getSSOUrl();
    }

    /**
     * If it is true than SSO filter execute authentication code. The user authentication is
     * executed by Atrium SSO. If not it just delegate the execution to the next "filter".
     * 
     * @param enabled
     *            if sso is enabled
     */
    public static void setFilterEnabled(boolean enabled)
    {
        SSOClient client = getSSOClient();
        if (client == null)
        {
            Log.error(ERROR_FAILED_TO_GET_IMPL);
            return;
        }

        client.setFilterEnabled(enabled);
    }

    /**
     * Retrieves original implementation from configuration.
     * 
     * @return SSOClient object or null
     */
    private static synchronized SSOClient getSSOClient()
    {
        // The client is created once and then reused. A null result is not remembered, so the next
        // call tries to create it again.
        if (client == null)
        {
            // get original implementation of SSOClient object
            client = (SSOClient)SSOConfiguration.newObject(SSOConfiguration.KEY_CLIENT_IMPL);
            if (client == null)
            {
                Log.error(ERROR_FAILED_TO_GET_IMPL);
            }
        }
        return client;
    }

	/**
	 * Retrieves logout URL for the request.
	 */
	public static String getLogoutURL(HttpServletRequest request)
	{
		SSOClient client = getSSOClient();
        if (client == null)
        {
            Log.error(ERROR_FAILED_TO_GET_IMPL);
            return null;
        }

        return client.getLogoutURL(request);
	}
}
