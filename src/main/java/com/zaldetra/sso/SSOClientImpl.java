package com.zaldetra.sso;

import com.zaldetra.atrium.sso.sdk.SSOToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementation of <code>SSOClient</code> named by the "client-impl" configuration key.
 */
public class SSOClientImpl
    implements SSOClient
{

    /**
     * Name of the request attribute in which the filter stores the token.
     */
    public static final String TOKEN_ATTRIBUTE = SSOToken.class.getName();

    // if the filter runs the sign-in
    private volatile boolean enabled = true;

    @Override
    public boolean isFilterEnabled()
    {
        return enabled;
    }

    @Override
    public SSOToken getToken(HttpServletRequest request)
    {
        return (SSOToken)request.getAttribute(TOKEN_ATTRIBUTE);
    }

    @Override
    public String getSSOUrl()
    {
        return SSOConfiguration.getConfiguration(SSOConfiguration.KEY_SSO_URL);
    }

    @Override
    public void setFilterEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public String getLogoutURL(HttpServletRequest request)
    {
        return getSSOUrl() + "/logout?goto=" + encode(request.getRequestURL().toString());
    }

    /**
     * URL-encodes a value as UTF-8.
     */
    public static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
