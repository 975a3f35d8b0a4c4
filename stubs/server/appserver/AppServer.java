// Stand-in for KidsLocker's server, written with the JDK alone. It registers each device's trusted
// friend, makes a random unlock code per device and "sends" it to that friend, verifies a code
// once, and "mails" a forgotten PIN. Sending a mail is one line in its log.
// Start: java stubs/server/appserver/AppServer.java [port]   (default 8765, res/values/config.xml)
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    private final Map<String, String[]> friends = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final PrintStream log;
    private final HttpServer server;

    public AppServer(int port, PrintStream log) throws IOException {
        this.log = log;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new AppServer(port, System.out).start();
        System.out.println("KidsLocker server stand-in listening on http://localhost:" + port + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String device = form.getOrDefault("device_id", "");
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/registerFriend":
                friends.put(device, new String[]{form.get("name"), form.get("email")});
                answer = reply(1, "Trusted friend saved");
                break;
            case "/generatePassCode":
                String[] friend = friends.get(device);
                if (friend == null) {
                    answer = reply(0, "No trusted friend is registered for this phone");
                    break;
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(device, code);
                log.println("MAIL to " + friend[1] + ": unlock code " + code + " for device " + device);
                answer = reply(1, "Code sent to " + friend[0]);
                break;
            case "/verifyPassCode":
                String expected = codes.get(device);
                if (expected != null && expected.equals(form.get("code"))) {
                    codes.remove(device);
                    answer = reply(1, "Code verified");
                } else {
                    answer = reply(0, "Wrong code");
                }
                break;
            case "/forgotPassword":
                log.println("MAIL to " + form.get("email") + ": your KidsLocker PIN is " + form.get("password"));
                answer = reply(1, "Your PIN was sent to " + form.get("email"));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String reply(int status, String msg) {
        return "{\"status\":" + status + ",\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }
}
