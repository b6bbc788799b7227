/*
 * Lets a request reach the chain only with an SSO token the server accepts, while the filter is
 * enabled. An accepted sso-token cookie becomes a request attribute under
 * SSOClientImpl.TOKEN_ATTRIBUTE, the key SSOClientImpl.getToken reads; otherwise the browser is
 * redirected to the server's /login with the requested URL as goto. When disabled, requests pass
 * through with no attribute set.
 */
package com.zaldetra.atrium.sso.agents.web;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.SSOToken;
import com.zaldetra.sso.SSOClientImpl;
import com.zaldetra.sso.SSOClientLib;
import com.zaldetra.sso.SSOTokenImpl;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sun.util.logging.rsso.Log;

/**
 * Implementation of <code>Filter</code> named by the "filter-impl" configuration key.
 */
public class SSOFilterImpl
    implements Filter
{

    // name of the cookie that holds the token ID
    private static final String TOKEN_COOKIE = "sso-token";

    @Override
    public void init(FilterConfig config)
    {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        if (SSOClientLib.isFilterEnabled())
        {
            HttpServletRequest httpRequest = (HttpServletRequest)request;
            SSOToken token = getValidToken(httpRequest);
            if (token == null)
            {
                // sign in at the SSO server, which sends the user back to the requested URL
                String query = httpRequest.getQueryString();
                // getRequestURL omits the query, so it is appended here: a request for /page?x=1
                // keeps ?x=1 in goto, and encoding keeps its ? and & out of the login URL's own
                // query.
                String url = httpRequest.getRequestURL() + (query == null ? "" : "?" + query);
                ((HttpServletResponse)response).sendRedirect(SSOClientLib.getSSOUrl() + "/login?goto=" + SSOClientImpl.encode(url));
                // Returns without calling the chain, so the requested page is not served.
                return;
            }
            request.setAttribute(SSOClientImpl.TOKEN_ATTRIBUTE, token);
        }
        chain.doFilter(request, response);
    }

    /**
     * Returns the token of the request's cookie if the SSO server accepts it, else null.
     */
    private static SSOToken getValidToken(HttpServletRequest request)
    {
        Cookie[] cookies = request.getCookies();
        // getCookies gives null when the request has none; a refused sso-token cookie is logged
        // and the loop goes on to any later cookie with the same name.
        for (int i = 0; cookies != null && i < cookies.length; i++)
        {
            if (TOKEN_COOKIE.equals(cookies[i].getName()))
            {
                SSOToken token = new SSOTokenImpl(cookies[i].getValue());
                try
                {
                    // Called only to make the server validate the token; the token caches the
                    // principal, so later calls make no new request.
                    token.getPrincipal();
                    return token;
                }
                catch (AtriumSSOException e)
                {
                    Log.error("Token is not accepted: {}", e);
                }
            }
        }
        return null;
    }

    @Override
    public void destroy()
    {
    }
}
