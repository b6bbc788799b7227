/*
 * Wraps a servlet filter whose real implementation is created from configuration when this filter
 * is constructed, and forwards init, doFilter and destroy to it. When no implementation is
 * available, requests pass straight down the chain and the lifecycle calls do nothing. The static
 * helpers do not use this instance; they go through SSOClientLib's shared, lazily created client.
 */
package com.zaldetra.atrium.sso.agents.web;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.SSOToken;
import com.zaldetra.sso.SSOClientLib;
import com.zaldetra.sso.SSOConfiguration;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import sun.util.logging.rsso.Log;

/**
 * Implementation of <code>Filter</code> API interface.
 */
public class SSOFilter
    implements Filter
{

    private Filter impl;

    /**
     * Constructor
     */
    public SSOFilter()
    {
        // A missing property or a failed instantiation yields null here instead of throwing, so
        // that case must be handled later rather than in the constructor.
        impl = createFilterImpl();
        if (impl == null)
        {
            Log.error("Failed to get Filter API implementation");
        }
    }


    private Filter createFilterImpl()
    {
        return (Filter)SSOConfiguration.newObject(SSOConfiguration.KEY_FILTER_IMPL);
    }

    @Override
    public void destroy()
    {
        if (impl != null)
        {
            impl.destroy();
        }
    }


    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        if (impl == null)
        {
            // SSO is off without an implementation
            chain.doFilter(request, response);
            return;
        }
        impl.doFilter(request, response, chain);
    }

    @Override
    public void init(FilterConfig config) throws ServletException
    {
        if (impl != null)
        {
            impl.init(config);
        }
    }

    /**
     * Reports the shared client's state, not this filter's, and returns false when no client can
     * be created.
     */
    public static boolean isEnabled()
    {
        return SSOClientLib.isFilterEnabled();
    }

    public static SSOToken getToken(HttpServletRequest request) throws AtriumSSOException {
        // Returns null when no client can be created.
        return SSOClientLib.getToken(request);
    }

    public static String getAtriumSSOUrl() {
    	return SSOClientLib.getSSOUrl();
    }

    public static void setEnabled(boolean enabled)
    {
        SSOClientLib.setFilterEnabled(enabled);
    }

	public static String getLogoutURL(HttpServletRequest request)
	{
		return SSOClientLib.getLogoutURL(request);
	}

}
