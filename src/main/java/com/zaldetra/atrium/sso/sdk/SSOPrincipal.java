package com.zaldetra.atrium.sso.sdk;

import java.security.Principal;

/**
 * Interface for <code>Principal</code> API interface
 */
public interface SSOPrincipal
    extends Principal
{
}
