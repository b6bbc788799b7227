/*
 * Stand-in for the SSO server, not the real one, on localhost:8090 (or the port in args[0]): it signs
 * in any user and tenant with no password, keeps its tokens in memory and answers /login, /validate
 * and /logout for the SDK and its tests.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SSOServer
{

    // token ID -> user and tenant on two lines
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/login", SSOServer::login);
        server.createContext("/validate", SSOServer::validate);
        server.createContext("/logout", SSOServer::logout);
        server.start();
    }

    /**
     * Without a user, the sign-in form; with one, a new token in a cookie and back to goto.
     */
    private static void login(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = query(exchange);
        String user = query.getOrDefault("user", "");
        String goTo = query.getOrDefault("goto", "/");
        if (user.isEmpty())
        {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            respond(exchange, 200, "<form>User <input name=user> Tenant <input name=tenant> "
                + "<input type=hidden name=goto value=\"" + goTo + "\"> <button>Sign in</button></form>");
            return;
        }
        String tokenID = UUID.randomUUID().toString();
        TOKENS.put(tokenID, user + "\n" + query.getOrDefault("tenant", ""));
        exchange.getResponseHeaders().add("Set-Cookie", "sso-token=" + tokenID + "; Path=/");
        redirect(exchange, goTo);
    }

    /**
     * User and tenant of a known token, else 401.
     */
    private static void validate(HttpExchange exchange) throws IOException
    {
        String found = TOKENS.get(query(exchange).getOrDefault("token", ""));
        respond(exchange, found == null ? 401 : 200, found == null ? "" : found + "\n");
    }

    /**
     * Forgets the token of the request's cookie, expires the cookie and goes back to goto.
     */
    private static void logout(HttpExchange exchange) throws IOException
    {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : (cookies == null ? "" : cookies).split("; *"))
        {
            TOKENS.remove(cookie.replaceFirst("^sso-token=", ""));
        }
        exchange.getResponseHeaders().add("Set-Cookie", "sso-token=; Path=/; Max-Age=0");
        redirect(exchange, query(exchange).getOrDefault("goto", "/"));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&"))
        {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2)
            {
                query.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return query;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException
    {
        exchange.getResponseHeaders().set("Location", location);
        respond(exchange, 302, "");
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
