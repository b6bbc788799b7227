package com.zaldetra.sso;

import com.zaldetra.atrium.sso.sdk.SSOToken;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface of backend SSOClient.
 */
public interface SSOClient
{

    // check if sso is enabled
    boolean isFilterEnabled();

    // get token from request
    SSOToken getToken(HttpServletRequest request);

    // get URL of ssoproxyserver
    String getSSOUrl();

    // enable/disable sso
    void setFilterEnabled(boolean enabled);

    // get logout URL for request
	String getLogoutURL(HttpServletRequest request);

}
