<%@ page import="com.zaldetra.atrium.sso.agents.web.SSOFilter, com.zaldetra.atrium.sso.sdk.SSOToken" %>
<%
    if (request.getParameter("enabled") != null)
    {
        SSOFilter.setEnabled(Boolean.parseBoolean(request.getParameter("enabled")));
    }
    SSOToken token = SSOFilter.getToken(request);
%>
<html><body>
<p>SSO enabled: <%= SSOFilter.isEnabled() %>, SSO server: <%= SSOFilter.getAtriumSSOUrl() %></p>
<% if (token != null) { %>
<p>User: <%= token.getPrincipal().getName() %>, token ID: <%= token.getTokenID() %></p>
<% } %>
<p><a href="<%= SSOFilter.getLogoutURL(request) %>">Log out</a>
 | <a href="?enabled=<%= !SSOFilter.isEnabled() %>">Switch SSO <%= SSOFilter.isEnabled() ? "off" : "on" %></a></p>
</body></html>
