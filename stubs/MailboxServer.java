// Stand-in for the mailbox server, which is not available here: a small in-memory server over
// JDK 17's com.sun.net.httpserver, written from the app's mailbox client (MailboxClient.kt).
// Each inbox is named by a routing token and holds the payloads posted to it, keyed by message id,
// in arrival order, until they are acknowledged. Nothing is kept across restarts.
//   PUT  /inbox/<token>/<msgId>  store the JSON body (a mailbox payload) under <token>
//   GET  /inbox/<token>          a JSON array of the payloads stored under <token>
//   POST /inbox/<token>/ack      remove the ids named in the body (a JSON array of strings)
// Run: java stubs/MailboxServer.java <port>   (0 picks a free port; the port is printed)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MailboxServer {
    private static final Pattern QUOTED = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Map<String, LinkedHashMap<String, String>> inboxes = new ConcurrentHashMap<>();

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        MailboxServer mailboxes = new MailboxServer();
        server.createContext("/inbox/", mailboxes::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Mailbox server listening on port " + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] parts = exchange.getRequestURI().getRawPath().substring("/inbox/".length()).split("/");
            String token = decode(parts[0]);
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            LinkedHashMap<String, String> inbox = inboxes.computeIfAbsent(token, t -> new LinkedHashMap<>());
            synchronized (inbox) {
                if (parts.length == 1 && method.equals("GET")) {
                    respond(exchange, 200, "[" + String.join(",", inbox.values()) + "]");
                } else if (parts.length == 2 && parts[1].equals("ack") && method.equals("POST")) {
                    Matcher ids = QUOTED.matcher(body);
                    while (ids.find()) inbox.remove(ids.group(1));
                    respond(exchange, 204, null);
                } else if (parts.length == 2 && method.equals("PUT")) {
                    inbox.put(decode(parts[1]), body);
                    respond(exchange, 204, null);
                } else {
                    respond(exchange, 404, null);
                }
            }
        }
    }

    /** Decodes a path segment; unlike a form value, a '+' in a path stays a '+'. */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
