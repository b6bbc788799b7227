/*
 * Runs the SSO server from stubs on port 8090 and Jetty on a free port, with SSOFilter on every
 * path in front of a servlet that prints the principal name, token ID and logout URL, or "no
 * token". Each test sends plain HTTP requests with redirects off and the sso-token cookie set by
 * hand, then checks Location headers, status codes and bodies. The tests share the page URL, the
 * server's tokens and static SSOFilter and SSOConfiguration state, so any test that changes the
 * enabled flag or a property sets it back before ending.
 */
package com.zaldetra.atrium.sso.agents.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.SSOToken;
import com.zaldetra.sso.SSOClientImpl;
import com.zaldetra.sso.SSOConfiguration;
import com.zaldetra.sso.SSOTokenImpl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SSOServer;

/**
 * SSOFilter in Jetty before a page that prints the request's token.
 */
public class SSOFilterTest
{

    /**
     * Must match the port passed at startup and the configured SSO URL, which the last test
     * checks.
     */
    private static final String SSO_URL = "http://localhost:8090";

    // URL of the page behind the filter
    private static String page;

    @BeforeClass
    public static void start() throws Exception
    {
        SSOServer.main(new String[] { "8090" });
        // Port 0 takes a free port, which is read back from the connector once the server has
        // started.
        Server server = new Server(new InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(SSOFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet()
        {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
            {
                try
                {
                    SSOToken token = SSOFilter.getToken(request);
                    // The body is "name tokenID logoutURL" separated by spaces, which the tests
                    // split or trim.
                    response.getWriter().print(token == null ? "no token"
                        : token.getPrincipal().getName() + " " + token.getTokenID() + " " + SSOFilter.getLogoutURL(request));
                }
                catch (AtriumSSOException e)
                {
                    throw new IOException(e);
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        // The query ?x=1 lets the tests check that the filter keeps it in goto.
        page = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/page?x=1";
    }

    @Test
    public void signInAtTheSSOServerGivesTheToken() throws Exception
    {
        String login = SSO_URL + "/login?goto=" + SSOClientImpl.encode(page);
        assertEquals(login, get(page, null).getHeaderField("Location"));
        String tokenID = signIn("alice");
        // Tenant acme comes from signIn; the regex drops the logout URL, leaving the name and ID.
        assertEquals("alice@acme " + tokenID, body(page, tokenID).replaceAll(" http.*", ""));
        // A token the server does not know is refused, so the redirect comes again.
        assertEquals(login, get(page, "unknown").getHeaderField("Location"));
    }

    @Test
    public void disabledFilterHandsOnWithoutSignIn() throws Exception
    {
        SSOFilter.setEnabled(false);
        assertEquals(false, SSOFilter.isEnabled());
        assertEquals("no token", body(page, null));
        // Restored so that later tests see the filter enabled.
        SSOFilter.setEnabled(true);
        assertEquals(302, get(page, null).getResponseCode());
    }

    @Test
    public void logoutURLEndsTheSignIn() throws Exception
    {
        String tokenID = signIn("bob");
        String logout = body(page, tokenID).split(" ")[2];
        // The logout goto lacks ?x=1 because getLogoutURL uses getRequestURL, which omits the
        // query.
        assertEquals(SSO_URL + "/logout?goto=" + SSOClientImpl.encode(page.replace("?x=1", "")), logout);
        assertEquals(302, get(logout, tokenID).getResponseCode());
        // Logout removed the token from the server, so the same cookie now gets a redirect.
        assertEquals(302, get(page, tokenID).getResponseCode());
    }

    @Test
    public void configurationAndTokenValidation() throws Exception
    {
        assertEquals(SSO_URL, SSOFilter.getAtriumSSOUrl());
        assertNull(SSOConfiguration.newObject("no-such-key"));
        assertNull(SSOConfiguration.newObject(SSOConfiguration.KEY_SSO_URL));
        try
        {
            new SSOTokenImpl("unknown").getPrincipal();
            fail();
        }
        catch (AtriumSSOException e)
        {
            assertEquals("invalid-token", e.getMessageId());
        }
        // Reaches the private static props by reflection so the test can change configuration in
        // place.
        Field field = SSOConfiguration.class.getDeclaredField("props");
        field.setAccessible(true);
        Properties props = (Properties)field.get(null);
        // no filter-impl: the filter hands on
        Object filterImpl = props.remove(SSOConfiguration.KEY_FILTER_IMPL);
        SSOFilter filter = new SSOFilter();
        props.put(SSOConfiguration.KEY_FILTER_IMPL, filterImpl);
        boolean[] handedOn = new boolean[1];
        filter.init(null);
        // Expects the chain to be called without the request or response being used, since both
        // are null.
        filter.doFilter(null, null, (request, response) -> handedOn[0] = true);
        filter.destroy();
        assertEquals(true, handedOn[0]);
        props.setProperty(SSOConfiguration.KEY_IGNORE_TENANT, "true");
        // With ignore-tenant true the name is the bare user rather than carol@acme; it is reset
        // afterwards for the other tests.
        assertEquals("carol", new SSOTokenImpl(signIn("carol")).getPrincipal().getName());
        props.setProperty(SSOConfiguration.KEY_IGNORE_TENANT, "false");
    }

    // signs the user in at the stand-in and returns the token ID of its cookie
    private static String signIn(String user) throws IOException
    {
        HttpURLConnection connection = get(SSO_URL + "/login?user=" + user + "&tenant=acme&goto=" + SSOClientImpl.encode(page), null);
        assertEquals(page, connection.getHeaderField("Location"));
        // A header of "sso-token=<id>; Path=/" is reduced to the ID.
        return connection.getHeaderField("Set-Cookie").replaceAll("sso-token=([^;]*).*", "$1");
    }

    private static HttpURLConnection get(String url, String tokenID) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (tokenID != null)
        {
            // Set by hand because HttpURLConnection sends no cookies without an installed
            // CookieHandler.
            connection.setRequestProperty("Cookie", "sso-token=" + tokenID);
        }
        return connection;
    }

    private static String body(String url, String tokenID) throws IOException
    {
        try (Scanner scanner = new Scanner(get(url, tokenID).getInputStream(), "UTF-8"))
        {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
