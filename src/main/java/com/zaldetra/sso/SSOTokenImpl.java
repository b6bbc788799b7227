/*
 * Holds a token ID and resolves it to a principal by a GET to the SSO server's /validate, on the
 * first request only. The result is cached, and the method is synchronized so concurrent callers
 * share one lookup. A non-200 answer throws SSOValidationException with ID invalid-token, and an
 * I/O failure throws one with sso-unreachable; after either, the principal stays null, so the next
 * call asks the server again.
 */
package com.zaldetra.sso;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.common.SSOValidationException;
import com.zaldetra.atrium.sso.sdk.SSOPrincipal;
import com.zaldetra.atrium.sso.sdk.SSOToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Token made from a token ID, validated at the SSO server when its principal is first asked for.
 */
public class SSOTokenImpl
    implements SSOToken
{

    private final String tokenID;

    // principal given by the SSO server, kept after the first validation
    private SSOPrincipal principal;

    public SSOTokenImpl(String tokenID)
    {
        this.tokenID = tokenID;
    }

    @Override
    public synchronized SSOPrincipal getPrincipal()
        throws AtriumSSOException
    {
        if (principal == null)
        {
            // The ID is used as given and is URL-encoded only here.
            String url = SSOClientLib.getSSOUrl() + "/validate?token=" + SSOClientImpl.encode(tokenID);
            try
            {
                HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK)
                {
                    // Checked before the body is read, so a refused token never reaches the
                    // parsing below.
                    throw new SSOValidationException("invalid-token", "SSO server refused the token, status " + status);
                }
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)))
                {
                    // first line: user, second line: tenant
                    String user = reader.readLine();
                    String tenant = reader.readLine();
                    // A body of "alice\nacme" gives "alice@acme"; with the ignore-tenant key set
                    // to "true" (in any case) it gives "alice", and a missing key counts as false.
                    String name = Boolean.parseBoolean(SSOConfiguration.getConfiguration(SSOConfiguration.KEY_IGNORE_TENANT))
                        ? user : user + "@" + tenant;
                    principal = () -> name;
                }
            }
            catch (IOException e)
            {
                throw new SSOValidationException("sso-unreachable", "SSO server cannot be reached: " + e);
            }
        }
        return principal;
    }

    @Override
    public String getTokenID()
    {
        return tokenID;
    }
}
